/*
 * Handles a fired delete alarm. It reads the file name and scan item id from the intent extras and
 * deletes that entry under the picture save folder if it exists there. It then removes the scan
 * item and its auto-delete record from the database and broadcasts a list reload so the record
 * screen refreshes. The database removal and the reload run even when no file was found or
 * deleted.
 */
package com.ralravel.bjfax.AutoDeleteScanItem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralravel.bjfax.object.AppInfo;
import com.ralravel.bjfax.service.define.LibConfig;
import com.ralravel.bjfax.tools.FileUtils;
import com.ralravel.bjfax.ui.fragment.record.RecordFragment;

import java.io.File;
import java.io.IOException;

/**
 * <p>
 * 廣播-接受 到期時刪除掃描檔案與資料庫紀錄
 * </p>
 */

public class AutoDeleteScanItemReceiever extends BroadcastReceiver {
    private final String TAG = "ADSIReceiever";

    /**
     * These are the extra keys the sender must use. The id is read with Bundle.getLong, so a
     * missing or non-long value yields 0.
     */
    public static final String ADSIR_FILE_NAME_EXTRA = "fileName";
    public static final String ADSIR_SCAN_ITEM_ID_EXTRA = "scanItemId";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String fileName = bundle.getString(ADSIR_FILE_NAME_EXTRA);
        String basePath = AppInfo.getInstance().getSavePicturePath() + File.separator;
        String filePath = AppInfo.getInstance().getSavePicturePath() + File.separator + fileName;
        long scanItemId = bundle.getLong(ADSIR_SCAN_ITEM_ID_EXTRA);

        if (isInsideFolder(basePath, filePath) && FileUtils.checkFileExists(filePath)) {
            //    將照片刪除
            FileUtils.deleteDirectory(new File(filePath));
            Log.d(TAG, "嘗試刪除：" + FileUtils.checkFileExists(filePath));
        }

        //    將ScanItem以及AutoScanItem的資訊都刪除
        LibConfig.get().getDB().deleteScanItemAndAutoDeleteItem(scanItemId);
        //    重新整理ListView
        Intent listViewRefresh = new Intent();
        listViewRefresh.setAction(RecordFragment.BROADCAST_RELOAD_LIST);
        context.sendBroadcast(listViewRefresh);
    }

    /**
     * Canonical resolution collapses ".." segments and symlinks before comparing, so a file name
     * such as "../x" cannot reach outside the save folder. Any IOException returns false, and then
     * no file is deleted.
     */
    private static boolean isInsideFolder(String basePath, String filePath) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // Without the trailing separator, a base of "/pics" would wrongly accept "/pics2/a".
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
