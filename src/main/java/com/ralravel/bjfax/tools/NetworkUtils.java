/*
 * Reports whether the device has a usable network connection by querying ConnectivityManager for
 * the active network and logging each outcome through AppLog.
 */
package com.ralravel.bjfax.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * 檢查網路可以通訊功能
     * @param context Activity
     * @return 網路是否可以通訊
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean bRet = false;

        // Any Context works here because only getSystemService is used; a null context would
        // throw.
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connMgr.getActiveNetworkInfo();
        // Returns true only when an active network exists, reports itself connected, and also
        // reports itself available; every other case leaves bRet false.
        if(info != null && info.isConnected()) {

            if (!info.isAvailable()) {
                bRet = false;
                AppLog.d("[NetworkUtils][isNetworkAvailable] 無網路狀態");
            } else {
                bRet = true;
                AppLog.d("[NetworkUtils][isNetworkAvailable] 可用網路狀態");
            }
        } else {
            AppLog.d("[NetworkUtils][isNetworkAvailable] Internet info == null || !info.isConnected()");
        }

        return bRet;
    }
}
