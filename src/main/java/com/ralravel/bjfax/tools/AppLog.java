/*
 * Thin wrappers over android.util.Log that write only while AppInfo.DEF_DEVELOPER_MODE is true, so
 * turning that flag off silences every call here; all but dev tag their output with
 * AppInfo.LOG_TAG.
 */
package com.ralravel.bjfax.tools;

import android.util.Log;

import com.ralravel.bjfax.object.AppInfo;

public class AppLog {
    public static void v(String msg) {
        if(true == AppInfo.DEF_DEVELOPER_MODE) {
            Log.v(AppInfo.LOG_TAG, msg);
        }
    }

    public static void w(String msg) {
        if(true == AppInfo.DEF_DEVELOPER_MODE) {
            Log.w(AppInfo.LOG_TAG, msg);
        }
    }

    public static void e(String msg) {
        if(true == AppInfo.DEF_DEVELOPER_MODE) {
            Log.e(AppInfo.LOG_TAG, msg);
        }
    }

    public static void d(String msg) {
        if(true == AppInfo.DEF_DEVELOPER_MODE) {
            Log.d(AppInfo.LOG_TAG, msg);
        }
    }

    public static void i(String msg) {
        if(true == AppInfo.DEF_DEVELOPER_MODE) {
            Log.i(AppInfo.LOG_TAG, msg);
        }
    }

    /**
     * Unlike the other methods, this one tags output with the literal "wai" instead of
     * AppInfo.LOG_TAG, so logcat needs a separate filter to see it.
     */
    public static void dev(String msg) {
        if(true == AppInfo.DEF_DEVELOPER_MODE) {
            Log.d("wai", msg);
        }
    }
}
