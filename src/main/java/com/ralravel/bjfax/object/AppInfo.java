/*
 * Holds app-wide constants read from resources and the build config, plus a lazily created
 * singleton whose helpers all use the application context: the media save folder, its removal,
 * hiding the soft keyboard and a timestamp string. The static fields call
 * BJFaxApplication.getAppContext() when the class first loads, so that context must exist before
 * any member of this class is touched.
 */
package com.ralravel.bjfax.object;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.ralravel.bjfax.BJFaxApplication;
import com.ralravel.bjfax.BuildConfig;
import com.ralravel.bjfax.R;
import com.ralravel.bjfax.service.define.LibConfig;
import com.ralravel.bjfax.tools.ToolsManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppInfo {
    /** 設定變數 **/
    // 共用變數名稱
    public static final String DEF_SHARED_PREFERENCES_NAME = "AppInfo";
    // 除錯模式
    public static final Boolean DEF_DEVELOPER_MODE = false;
    // Login
    public static final Boolean DEF_IGNORE_LOGIN = false; // 設定是否忽略登入

    public static final String DEF_APP_NAME = BJFaxApplication.getAppContext().getString(R.string.string_gradle_app_name);

    /**
     * True only for the build flavor named global; any other flavor gives false.
     */
    public static final boolean mBIsGlobal = "global".equals(BuildConfig.FLAVOR);

    public static final String LOG_TAG = "[" + DEF_APP_NAME + "]";

    public static final String DEF_DEFAULT_THEME_COLOR = BJFaxApplication.getAppContext().getString(R.string.Color_PrimaryDark);
    /** --- **/

    private static AppInfo mInstance = null;
    private static Context mContext = null;

    /**
     * 一定要使用這個來獲得變數
     */
    public static AppInfo getInstance() {

        // initial() must run before any instance helper is used, because every helper dereferences
        // mContext, which initial() sets.
        if (mInstance == null) {
            // 產生實體
            mInstance = new AppInfo();
            // 設定
            mInstance.initial();
        }

        return mInstance;
    }

    private void initial() {
        mContext = BJFaxApplication.getAppContext();
    }

    /**
     * 儲存多媒體內容的檔案路徑
     */
    public String getSavePicturePath() {
        // Resolves to the app's internal files directory plus /record, which is the same folder
        // removeSavePictures deletes.
        return mContext.getFilesDir().getAbsolutePath() + "/" + "record";
    }

    /**
     * 刪除儲存的多媒體內容的檔案
     */
    public void removeSavePictures() {
        String strPath = AppInfo.getInstance().getSavePicturePath();
        // 將已經存在的檔案都先移除
        ToolsManager.deleteDirectory(new File(strPath));
    }

    /**
     * 隱藏鍵盤用
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Takes the decor view token of the activity held by LibConfig, so an activity must be set
        // there before this is called.
        inputMethodManager.hideSoftInputFromWindow(
                LibConfig.get().getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 取得結果手機的時間用的
     */
    public String getCurrentTime() {
        // Locale.US keeps ASCII digits whatever the device locale. The result is always 19
        // characters on a 24-hour clock, the same pattern as
        // DBScanItem.AUTO_DELETE_DATE_TIME_FORMAT.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return sDateFormat.format(new Date());
    }

}
