package com.ralravel.bjfax;

import android.app.Application;
import android.content.Context;

import com.ralravel.bjfax.service.define.LibConfig;

/**
 * The app's start: keeps the application context for AppInfo, LibDefine and the base screens, and
 * sets up LibConfig (preferences, web-service address, database).
 */
public class BJFaxApplication extends Application {

    private static Context mContext = null;

    public static Context getAppContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        LibConfig.get().initialConfig(this);
    }
}
