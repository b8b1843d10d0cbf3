/*
 * Re-registers the delete alarms from stored scan records whenever this broadcast arrives. It
 * reads every scan item from the database and parses each non-empty auto-delete time with the
 * item's date format. For each parsed time it passes the file name, that time and the sequence id
 * to ServiceApi.addDeleteFileAlarmManager. Items with a null or empty time get no alarm.
 */
package com.ralravel.bjfax.AutoDeleteScanItem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralravel.bjfax.service.database.DBScanItem;
import com.ralravel.bjfax.service.define.LibConfig;
import com.ralravel.bjfax.service.json.ServiceApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * 廣播-接受 依資料庫中的自動刪除時間重新設定刪除排程
 * </p>
 */

public class AlarmInitReceiver extends BroadcastReceiver {
    private final String TAG = "AlarmInitReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, TAG + " onReceive");
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat(DBScanItem.AUTO_DELETE_DATE_TIME_FORMAT);
        List<DBScanItem> dbList = LibConfig.get().getDB().getScanList();

        for (DBScanItem dbItem : dbList ){
            if (null != dbItem.autoDeleteDateTimeStr && !dbItem.autoDeleteDateTimeStr.isEmpty()){
                //  將刪除時間設定成Alarm
                try {
                    // A time string that fails to parse is only logged. That item gets no alarm,
                    // and the loop goes on to the next record.
                    date = df.parse(dbItem.autoDeleteDateTimeStr);
                    Log.d(TAG, " addAlarmForScanItem:" + dbItem.SequenceId + ", date: " + date.toString());
                    ServiceApi.addDeleteFileAlarmManager(context, dbItem.FileName, date, dbItem.SequenceId);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
