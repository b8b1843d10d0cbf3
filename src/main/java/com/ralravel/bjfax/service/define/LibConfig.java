/*
 * Holds app-wide configuration and session state in one lazily created instance, and forwards
 * service requests to ServiceApi. initialConfig binds the "LibConfig" SharedPreferences, stores
 * the built-in web service address, opens the BJFaxDB once and keeps the Context. The session
 * getters and setters then use those preferences, falling back to defaults while none are bound.
 * getWebServiceSite refreshes its base address from a registration server at most every five
 * minutes. It uses the preferences, the Context and, on a change, the Activity from setActivity,
 * so initialConfig and setActivity must run before it.
 */
package com.ralravel.bjfax.service.define;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.ralravel.bjfax.service.database.BJFaxDB;
import com.ralravel.bjfax.service.json.ServiceApi;
import com.ralravel.bjfax.service.listener.OnServiceResponse;
import com.ralravel.bjfax.tools.AppLog;
import com.ralravel.bjfax.tools.Base64Utils;
import com.ralravel.bjfax.tools.MD5;
import com.ralravel.bjfax.tools.NetworkUtils;
import com.ralravel.bjfax.utils.Scan.ScanItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import static com.ralravel.bjfax.service.define.LibDefine.DEF_SP_NAME_LIBCONFIG;
import static com.ralravel.bjfax.service.define.LibDefine.DEF_SP_TAG_REGSRV_SITE;
import static com.ralravel.bjfax.service.define.LibDefine.DEF_SP_TAG_WEB_SITE;
import static com.ralravel.bjfax.service.define.LibDefine.DEF_SP_USER_ACCOUNT_TAG;
import static com.ralravel.bjfax.service.define.LibDefine.DEF_SP_USER_AUTO_DELETE_TAG;
import static com.ralravel.bjfax.service.define.LibDefine.DEF_SP_USER_ID_TAG;
import static com.ralravel.bjfax.service.define.LibDefine.DEF_SP_USER_KEY_TAG;
import static com.ralravel.bjfax.service.define.LibDefine.DEF_SP_USER_POINT_TAG;
import static com.ralravel.bjfax.service.define.LibDefine.DEF_SP_USER_TOKEN_TAG;
import static com.ralravel.bjfax.service.define.LibDefine.DEF_WEB_SITE;
import static com.ralravel.bjfax.service.define.LibDefine.INT_IS_NULL;

public class LibConfig {

    /**
     * Local aliases of the LibDefine preference keys; changing a key in LibDefine leaves values
     * already stored under the old key unread.
     */
    private static final String SP_USER_ACCOUNT_TAG = DEF_SP_USER_ACCOUNT_TAG;
    private static final String SP_USER_ID_TAG = DEF_SP_USER_ID_TAG;
    private static final String SP_USER_KEY_TAG = DEF_SP_USER_KEY_TAG;
    private static final String SP_USER_TOKEN_TAG = DEF_SP_USER_TOKEN_TAG;
    private static final String SP_USER_POINT_TAG = DEF_SP_USER_POINT_TAG;

    // 毫秒數
    private static final String SP_USER_AUTO_DELETE_TAG = DEF_SP_USER_AUTO_DELETE_TAG;

    /**
     * Single shared instance, created on the first call to get().
     */
    private static LibConfig mInstance = null;

    /**
     * Bound by initialConfig; until then the session setters store nothing and the session getters
     * return their defaults.
     */
    private SharedPreferences mSharedPreferences = null;

    /**
     * In-memory base address that request URLs are built on; getWebServiceSite reloads it from
     * preferences and the registration server when it is empty or stale.
     */
    private String mStrWebServiceSite = null;

    // 目前現行的Activity
    private Activity mCurrentActivity = null;

    /**
     * Stored last in initialConfig; getWebServiceSite uses it to check connectivity and to show
     * the server-change toast.
     */
    private Context mContext;

    /**
     * 目前的 BJFaxDB
     */
    private BJFaxDB mDB = null;
    /* Sync Lock*/
    private final static Byte[] DB_LOCK = new Byte[0];
    /**
     * Static time of the last registration-server lookup; starting at the epoch makes the first
     * getWebServiceSite call with a network available always refresh.
     */
    private static Date refreshDate = new Date(0);

    private LibConfig() {
    }

    /**
     * <p>Title : get</p>
     * <p>Description : LibConfig's 實體</p>
     *
     * @return LibConfig
     */
    public static LibConfig get() {
        // Created on first use; every later call returns the same object, so state set through one
        // reference is seen by all callers.
        if (mInstance == null) {
            mInstance = new LibConfig();
        }
        return mInstance;
    }

    /**
     * <p>Title : initialConfig</p>
     * <p>Description : Lib初始化</p>
     *
     * @param context Context
     */
    public void initialConfig(Context context) {
        get().setSharedPreferences(
                context.getSharedPreferences(DEF_SP_NAME_LIBCONFIG,
                        Context.MODE_PRIVATE));

        // 設定 Webservice 位置
        get().setWebServiceSite(DEF_WEB_SITE);

        // The stored web address has just been reset to DEF_WEB_SITE, so an address learned from
        // the registration server lasts only until the next initialConfig.
        initialDataBase(context);

        mContext = context;
    }

    /**
     * <p>Title : initialDataBase</p>
     * <p>Description : 初使話資料庫</p>
     *
     * @param context Context
     */
    private void initialDataBase(Context context) {
        // DB_LOCK serialises the null check and the creation, so only one BJFaxDB is made even if
        // initialisation runs on two threads; later calls keep the existing instance.
        synchronized (DB_LOCK) {
            if (mDB == null) {
                mDB = new BJFaxDB(context);
            }
        }
    }

    /**
     * <p>Title : getDB</p>
     * <p>Description : 取得資料庫</p>
     *
     * @return BJFaxDB
     */
    public BJFaxDB getDB() {
        // Null until initialConfig has run.
        return mDB;
    }

    //<-----------------------------------Share Preference
    // Settings---------------------------------->

    /**
     * <p>Title : setSharedPreferences</p>
     * <p>Description : set sp</p>
     *
     * @param sp sp
     */
    public void setSharedPreferences(SharedPreferences sp) {
        this.mSharedPreferences = sp;
    }

    /**
     * <p>Title : getSharedPreferences</p>
     * <p>Description : get sp</p>
     *
     * @return sp
     */
    public SharedPreferences getSharedPreferences() {
        return this.mSharedPreferences;
    }

    /**
     * <p>Title : setRegsrvSite</p>
     * <p>Description : 儲存Regsrv網址</p>
     *
     * @param strURL Regsrv's URL
     */
    public void setRegsrvSite(String strURL) {
        // Skipped silently while preferences are unbound, so the address is then not kept.
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString(DEF_SP_TAG_REGSRV_SITE, strURL)
                    .apply();
        }
    }

    /**
     * <p>Title : getRegsrvSite</p>
     * <p>Description : 取得Regsrv's URL</p>
     *
     * @return regsrv's URL
     */
    public String getRegsrvSite() {
        // Built-in default, returned when preferences are unbound or hold no registration-server
        // address; a verified "R:" entry from a lookup replaces it.
        String strResult = "http://regsrv.example/RegSrv";
        if (mSharedPreferences != null)
            strResult = mSharedPreferences.getString(DEF_SP_TAG_REGSRV_SITE, strResult);
        return strResult;
    }

    /**
     * <p>Title : setWebServiceSite</p>
     * <p>Description : 設定網址</p>
     *
     * @param strURL URL
     */
    public void setWebServiceSite(String strURL) {
        // The field is updated even while preferences are unbound; only the persisted copy depends
        // on initialConfig.
        this.mStrWebServiceSite = strURL;
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString(DEF_SP_TAG_WEB_SITE, strURL)
                    .apply();
        }
    }

    /**
     * <p>Title : getWebServiceSite</p>
     * <p>Description : 取得個別URL網址</p>
     *
     * @param strFuncTag 功能標籤
     * @return 個別URL網址
     */
    public String getWebServiceSite(final String strFuncTag) {
        // A refresh runs when the in-memory base is null or empty, or when more than 5 × 60 × 1000
        // = 300000 ms have passed since refreshDate; otherwise the cached base is used without any
        // I/O.
        Date now = new Date();
        // 如果沒東西或超過時間 重啟
        if (mStrWebServiceSite == null
                || mStrWebServiceSite.length() <= 0
                || (now.getTime()-refreshDate.getTime())>(60*1000*5) // 大於5分鐘
                ) {
            // The stored address replaces the in-memory one before the lookup, with "" when none
            // was stored.
            mStrWebServiceSite = mSharedPreferences.getString(DEF_SP_TAG_WEB_SITE, "");
            // Captured after the reload from preferences, so only a change made by an "A:" entry
            // in this lookup triggers the re-login prompt below.
            String oldSite = mStrWebServiceSite;
            // Without connectivity the lookup is skipped and refreshDate stays unchanged, so every
            // later call tries the refresh again.
            if (NetworkUtils.isNetworkAvailable(mContext)) {//網路有開才能檢查Regsrv
                Log.d("regsrv", "regsrv_check");
                HttpURLConnection urlConnection = null;
                try {
                    // The lookup blocks the calling thread while it connects and reads the whole
                    // response.
                    URL url = new URL(getRegsrvSite());
                    StringBuffer stringBuffer = new StringBuffer();
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();
                    InputStreamReader inputStreamReader = new InputStreamReader((InputStream) urlConnection.getContent());
                    BufferedReader bufferedIn = new BufferedReader(inputStreamReader);

                    String line = bufferedIn.readLine();
                    while (line != null) {
                        stringBuffer.append(line);
                        line = bufferedIn.readLine();
                    }
                    // Lines are joined without separators, so line breaks in the response do not
                    // split entries; only commas do.
                    String strResponse = stringBuffer.toString();
                    // 每筆格式為 "R:" 或 "A:" 加上 MD5 + "+" + Base64 網址
                    for (String rtnData : strResponse.split(",")) {
                        Log.d("regsrv", rtnData);
                        // The prefix check ignores case, so "r:" also matches; entries without '+'
                        // or with another prefix are ignored.
                        if (rtnData.toUpperCase().startsWith("R:") && rtnData.contains("+")) {
                            // For "R:ab+Zg==", data is "ab+Zg==", flagIdx is 2, ck is "ab" and
                            // base64Uri is "Zg==".
                            String data = rtnData.substring(2);
                            int flagIdx = data.indexOf('+');
                            String ck = data.substring(0, flagIdx);
                            String base64Uri = data.substring(flagIdx + 1);
                            // An entry is accepted only when its checksum equals the MD5 of the
                            // Base64 text, compared ignoring case; a mismatch drops the entry
                            // without any message.
                            if (ck.equalsIgnoreCase(MD5.getMD5(base64Uri))) {
                                // The decoded address gets a trailing "/"; the new
                                // registration-server address is used from the next refresh on.
                                String regsrv = new String(Base64Utils.getDecoder().decode(base64Uri), "UTF-8") + "/";
                                setRegsrvSite(regsrv);
                                Log.d("regsrv", "R更新成功");
                            }
                        } else if (rtnData.toUpperCase().startsWith("A:") && rtnData.contains("+")) {
                            String data = rtnData.substring(2);
                            int flagIdx = data.indexOf('+');
                            String ck = data.substring(0, flagIdx);
                            String base64Uri = data.substring(flagIdx + 1);
                            if (ck.equalsIgnoreCase(MD5.getMD5(base64Uri))) {
                                // Updates both the in-memory base and its persisted copy; when
                                // several valid "A:" entries arrive, the last one wins.
                                mStrWebServiceSite = new String(Base64Utils.getDecoder().decode(base64Uri), "UTF-8") + "/";
                                setWebServiceSite(mStrWebServiceSite);
                                Log.d("regsrv", "A更新成功");
                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    // Failures are printed and swallowed; the base keeps whatever value it was
                    // reloaded or updated to before the failure.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the connection and its stream, whether the read succeeded or not.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                // Set even when the lookup failed, so a failed lookup is not retried for five
                // minutes.
                refreshDate = now;
            }
            // A changed base points the session at another server, so after a toast asking the
            // user to log in again the current Activity is finished on the UI thread.
            if (!oldSite.equals(mStrWebServiceSite)) {
                mCurrentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "伺服器更新，請重新登入", Toast.LENGTH_LONG).show();
                        mCurrentActivity.finish();
                    }
                });
            }
        }

        // The result is base plus tag; for example, base "S/" with DEF_WS_GET_FRIEND gives
        // "S/Friend/GetAll".
        return mStrWebServiceSite + strFuncTag;
    }

    public void setUserAccount(String strAccount) {
        AppLog.d("[LibConfig][setUserAccount] strAccount=" + strAccount);
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putString(SP_USER_ACCOUNT_TAG, strAccount).apply();
        }
    }

    public String getUserAccount() {
        String strAccount = "";
        if (getSharedPreferences() != null) {
            strAccount = getSharedPreferences().getString(SP_USER_ACCOUNT_TAG, "");
            AppLog.d("[LibConfig][getUserAccount] strAccount=" + strAccount);
        }
        return strAccount;
    }

    /**
     * Session values live in preferences rather than fields, so they outlast the process; this
     * setter does nothing before initialConfig.
     */
    public void setUserId(int iId) {
        AppLog.d("[LibConfig][setUserId] iId=" + iId);
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putInt(SP_USER_ID_TAG, iId).apply();
        }
    }

    /**
     * Returns INT_IS_NULL (-1) when no id is stored or preferences are unbound.
     */
    public int getUserId() {
        int iId = INT_IS_NULL;
        if (getSharedPreferences() != null) {
            iId = getSharedPreferences().getInt(SP_USER_ID_TAG,
                    INT_IS_NULL);
            AppLog.d("[LibConfig][getUserId] iId=" + iId);
        }
        return iId;
    }

    public void setUserKey(String key) {
        AppLog.d("[LibConfig][setUserKey]");
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putString(SP_USER_KEY_TAG, key).apply();
        }
    }

    public String getUserKey() {
        String key = "";
        if (getSharedPreferences() != null) {
            key = getSharedPreferences().getString(SP_USER_KEY_TAG, "");
            AppLog.d("[LibConfig][getUserKey]");
        }
        return key;
    }

    public void setUserToken(String token) {
        AppLog.d("[LibConfig][setUserToken]");
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putString(SP_USER_TOKEN_TAG, token).apply();
        }
    }

    public String getUserToken() {
        String token = "";
        if (getSharedPreferences() != null) {
            token = getSharedPreferences().getString(SP_USER_TOKEN_TAG, "");
            AppLog.d("[LibConfig][getUserToken]");
        }
        return token;
    }

    public void setUserPoint(int point) {
        if (getSharedPreferences() != null) {
            // commit() writes synchronously on the calling thread, unlike the apply() used by the
            // account, id, key and token setters.
            getSharedPreferences().edit().putInt(SP_USER_POINT_TAG, point).commit();
            AppLog.d("[LibConfig][setUserPoint] iPoint=" + point);
        }
    }

    public int getUserPoint() {
        int iPoint = 0;
        if (getSharedPreferences() != null) {
            iPoint = getSharedPreferences().getInt(SP_USER_POINT_TAG, 0);
            AppLog.d("[LibConfig][getUserPoint] iPoint=" + iPoint);
        }
        return iPoint;
    }

    public void setUserAutoDeleteTime(long millis) {
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putLong(SP_USER_AUTO_DELETE_TAG, millis).commit();
            AppLog.d("[LibConfig][setUserAutoDeleteTime] millis=" + millis);
        }
    }

    public long getUserAutoDeleteTime() {
        long millis = 0;
        if (getSharedPreferences() != null) {
            millis = getSharedPreferences().getLong(SP_USER_AUTO_DELETE_TAG, 0);
            AppLog.d("[LibConfig][getUserAutoDeleteTime] millis=" + millis);
        }
        return millis;
    }

    /**
     * Clears the id, key and token but keeps the account, point and auto-delete values; each
     * removal is a separate edit.
     */
    public void removeUserInfo() {
        getSharedPreferences().edit().remove(SP_USER_ID_TAG).apply();
        getSharedPreferences().edit().remove(SP_USER_KEY_TAG).apply();
        getSharedPreferences().edit().remove(SP_USER_TOKEN_TAG).apply();
    }

    /**
     * Must be set before getWebServiceSite can finish the current screen after a server change.
     */
    public void setActivity(Activity activity) {
        this.mCurrentActivity = activity;
    }

    public Activity getActivity() {
        return mCurrentActivity;
    }

    // <-----------------------------------Web Service------------------------>

    /**
     * 提供給OnServiceResponse註冊
     *
     * @param listener OnServiceResponse
     */
    public void registerServiceListener(OnServiceResponse listener) {
        AppLog.d("[LibConfig][registerServiceListener] Controller中間層 向底層註冊");
        // Forwards to ServiceApi's shared instance, so the listener is registered there and not
        // kept by LibConfig.
        ServiceApi.getApi().addServiceListener(listener);
    }

    /**
     * 提供給OnServiceResponse解除註冊
     *
     * @param listener OnServiceResponse
     */
    public void uiUnRegisterWebServiceListener(OnServiceResponse listener) {
        AppLog.d("[LibConfig][removeServiceListener] Controller中間層 向底層反註冊");
        ServiceApi.getApi().removeServiceListener(listener);
    }

    /**
     * 透過網路登入
     *
     * @param context     Context
     * @param strAccount  帳號
     * @param strPassword 密碼
     */
    public void doLoginWithAccountFromWS(Context context, String strAccount, String strPassword) {
        AppLog.d("[LibConfig][doLoginWithAccountFromWS] Controller中間層 向底層請求 登入");
        ServiceApi.getApi().doLoginWithAccount(context, strAccount, strPassword);
    }

    /**
     * 透過網路發送Scan
     *
     * @param context  Context
     * @param scanItem ScanItem
     */
    public void doScanWithAccountFromWS(Context context, ScanItem scanItem) {
        AppLog.d("[LibConfig][doScanWithAccountFromWS] Controller中間層 向底層請求 發送Scan");
        ServiceApi.getApi().doScanWithAccount(context, scanItem);
    }

    /**
     * <p>Title : getAllFriendFromWS</p>
     * <p>Description : 取得所有的好友</p>
     *
     * @param context Context
     * @param iUserId 使用者ID
     */
    public void getAllFriendFromWS(Context context, int iUserId) {
        AppLog.d("[LibConfig][getAllFriendFromWS] Controller中間層 向底層請求 取得好友列表");
        ServiceApi.getApi().getAllFriend(context, iUserId);
    }

    /**
     * <p>Title : getPointsFromWS</p>
     * <p>Description : 取得使用者點數</p>
     *
     * @param context Context
     * @param iUserId 使用者ID
     */
    public void getPointsFromWS(Context context, int iUserId) {
        AppLog.d("[LibConfig][getPointsFromWS] Controller中間層 向底層請求 取得使用者點數");
        ServiceApi.getApi().getPoints(context, iUserId);
    }

    /**
     * Only logs and delegates to ServiceApi, as the other web service methods here do.
     */
    public void modifyPassword(Context context, String oldPwd, String newPwd) {
        AppLog.d("[LibConfig][modifyPassword] Controller中間層 向底層請求 修改使用者密碼");
        ServiceApi.getApi().modifyPassword(context, oldPwd, newPwd);
    }
}
