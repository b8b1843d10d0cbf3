/*
 * Stores friends, scan results and per-scan auto-delete times in SQLite tables whose column names
 * and order are fixed by the string arrays. The constructor opens the database through MyDBHelper
 * and creates the scan and auto-delete tables when they are missing; the friends table exists only
 * after createTable is called for it. A scan row gets an autoincrement SequenceId from
 * insertScanItem, and insertAutoDeleteItem stores that same number as ScanId. getScanList joins
 * the two tables on that number, and deleteScanItemAndAutoDeleteItem removes both rows by it.
 * Every database step synchronizes on one static monitor shared by all instances.
 */
package com.ralravel.bjfax.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralravel.bjfax.service.define.FriendItem;
import com.ralravel.bjfax.utils.Scan.ScanItem;
import com.ralravel.bjfax.utils.Scan.ScanResponseItem;

import java.util.ArrayList;
import java.util.List;

public class BJFaxDB {

    // table content Name
    public static final String TABLE_NAME_FRIENDS = "Friends";

    public static final String TABLE_NAME_SCAN = "ScanList";

    public static final String TABLE_NAME_AUTO_DELETE = "AutoDelete";

    // item arrays
    public static final String[] TABLE_ITEM_FRIEND = {
            "Id",
            "UserId",
            "FriendName",
            "FriendType",
            "FavoriteFriend",
            "Print",
            "AliasName"
    };

    /**
     * Positions matter: createScanTable declares the columns in this order and getScanRecord reads
     * them back by index 0 to 10, so inserting or reordering names shifts every read.
     * insertScanItem never puts FileData or SequenceId, which leaves FileData NULL and SequenceId
     * for SQLite to assign.
     */
    public static final String[] TABLE_ITEM_SCAN = {
            "SequenceId",
            "DataTime",
            "FileData",
            "FileName",
            "ReceiveAccount",
            "SendAccount",
            "RespId",
            "RespFileName",
            "RespResultType",
            "RespMessage",
            "RespPoint"
    };

    /**
     * ScanId is the primary key, so each scan has at most one auto-delete row. A second insert for
     * the same id fails, and db.insert returns -1.
     */
    public static final String[] TABLE_ITEM_AUTO_DELETE = {
            "ScanId",
            "DeleteDataTime"
    };

    /**
     * Zero-length array used only as a monitor. Java locks are reentrant, so clearTable can call
     * CheckTableIsExisted while holding it.
     */
    private static final Byte[] DB_LOCK = new Byte[0];

    /**
     * Hands out the static monitor. Holding it blocks every synchronized block in this class on
     * any instance, since they all lock this same object.
     */
    public Byte[] GetDbLock() {
        return DB_LOCK;
    }

    private SQLiteDatabase db;

    /**
     * Runs checkDatabaseTable right away, so a new instance always has the scan and auto-delete
     * tables, though not necessarily the friends table.
     */
    public BJFaxDB(Context context) {
        db = MyDBHelper.getDatabase(context);
        checkDatabaseTable();
    }

    private void checkDatabaseTable() {
        // 檢查資料表是否存在
        if (!CheckTableIsExisted(TABLE_NAME_SCAN))
            createScanTable();
        if (!CheckTableIsExisted(TABLE_NAME_AUTO_DELETE))
            createAutoDeleteTable();
    }

    /**
     * 建立指定的資料表
     * @param tableName 資料表名稱
     */
    public void createTable(String tableName) {
        // Unknown names do nothing. For an existing table, clearTable empties it and the following
        // CREATE TABLE throws inside its own catch, so the table keeps its schema and has no rows.
        switch (tableName) {
            case TABLE_NAME_FRIENDS:
                clearTable(TABLE_NAME_FRIENDS);
                createFriendsTable();
                break;
            case TABLE_NAME_SCAN:
                clearTable(TABLE_NAME_SCAN);
                createScanTable();
                break;
            case TABLE_NAME_AUTO_DELETE:
                clearTable(TABLE_NAME_AUTO_DELETE);
                createAutoDeleteTable();
                break;
        }
    }

    /**
     * 清除資料表內所有資料
     * @param tableName 資料表名稱
     */
    public void clearTable(String tableName){
        // The existence check avoids a "no such table" error from DELETE. The name is concatenated
        // into the SQL text, so only the table-name constants belong here.
        synchronized (DB_LOCK) {
            // 刪除資料表內所有資料的SQL命令
            if (CheckTableIsExisted(tableName))
                db.execSQL("delete from " + tableName);
        }
    }

    /**
     * 建立好友列表資料表
     */
    private void createFriendsTable() {
        // Id is INTEGER PRIMARY KEY without autoincrement, so each row keeps the value given by
        // FriendItem.getId(). SQLite gives the columns declared Boolean numeric affinity.
        synchronized (DB_LOCK) {
            // 建立資料表的SQL命令
            // 指定第一個欄位欄位名稱為編號(PRIMARY KEY)
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE ");
            sql.append(TABLE_NAME_FRIENDS);
            sql.append("(");
            sql.append(TABLE_ITEM_FRIEND[0] + " INTEGER PRIMARY KEY");
            sql.append(", " + TABLE_ITEM_FRIEND[1] + " INTEGER ");
            sql.append(", " + TABLE_ITEM_FRIEND[2] + " TEXT");
            sql.append(", " + TABLE_ITEM_FRIEND[3] + " TEXT");
            sql.append(", " + TABLE_ITEM_FRIEND[4] + " Boolean");
            sql.append(", " + TABLE_ITEM_FRIEND[5] + " Boolean");
            sql.append(", " + TABLE_ITEM_FRIEND[6] + " TEXT");
            sql.append(");");

            try {
                // Throws when the table already exists; the exception is caught and printed, and
                // the existing table is left untouched.
                db.execSQL(sql.toString());
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 新增好友列表項目
     * @param friend
     */
    public long insertFriendItem(FriendItem friend) {
        // Returns the new row id, which equals the supplied Id. A duplicate Id or a missing
        // Friends table makes db.insert return -1 instead of throwing.
        synchronized (DB_LOCK) {
            // 建立準備新增資料的ContentValues物件
            ContentValues cv = new ContentValues();

            // 加入ContentValues物件包裝的新增資料
            // 第一個參數是欄位名稱， 第二個參數是欄位的資料
            cv.put(TABLE_ITEM_FRIEND[0], friend.getId());
            cv.put(TABLE_ITEM_FRIEND[1], friend.getUserId());
            cv.put(TABLE_ITEM_FRIEND[2], friend.getFriendName());
            cv.put(TABLE_ITEM_FRIEND[3], friend.getFriendType());
            cv.put(TABLE_ITEM_FRIEND[4], friend.getIsFavorite());
            cv.put(TABLE_ITEM_FRIEND[5], friend.getIsPrint());
            cv.put(TABLE_ITEM_FRIEND[6], friend.getAliasName());

            // 執行新增資料
            return db.insert(TABLE_NAME_FRIENDS, null, cv);
        }
    }

    /**
     * 建立自動刪除列表
     */
    private void createAutoDeleteTable() {
        synchronized (DB_LOCK) {
            // 建立資料表的SQL命令
            // 指定第一個欄位欄位名稱為編號(PRIMARY KEY)
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE ");
            sql.append(TABLE_NAME_AUTO_DELETE);
            sql.append("(");
            // Declared autoincrement, yet insertAutoDeleteItem always supplies ScanId, so the
            // scan's SequenceId is what ends up here.
            sql.append(TABLE_ITEM_AUTO_DELETE[0] + " INTEGER PRIMARY KEY autoincrement");
            // DATE gets numeric affinity. A yyyy-MM-dd HH:mm:ss string does not read as a number,
            // so SQLite keeps it as text.
            sql.append(", " + TABLE_ITEM_AUTO_DELETE[1] + " DATE");
            sql.append(");");

            try {
                db.execSQL(sql.toString());
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 新增自動刪除列表項目
     */
    public long insertAutoDeleteItem(long scanItemId, String deleteDateTimeStr){
        // The id is cast to int before storing, so only values up to 2147483647 keep their value.
        // For scan id 42, the row becomes ScanId 42 with the given date string.
        synchronized (DB_LOCK) {
            // 建立準備新增資料的ContentValues物件
            ContentValues cv = new ContentValues();

            // 加入ContentValues物件包裝的新增資料
            // 第一個參數是欄位名稱， 第二個參數是欄位的資料
            cv.put(TABLE_ITEM_AUTO_DELETE[0], (int)scanItemId);
            cv.put(TABLE_ITEM_AUTO_DELETE[1], deleteDateTimeStr);

            // 執行新增資料
            return db.insert(TABLE_NAME_AUTO_DELETE, null, cv);
        }
    }

    /**
     * 建立掃描列表資料表
     */
    private void createScanTable() {
        synchronized (DB_LOCK) {
            // 建立資料表的SQL命令
            // 指定第一個欄位欄位名稱為編號(PRIMARY KEY)
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE ");
            sql.append(TABLE_NAME_SCAN);
            sql.append("(");
            // insertScanItem leaves this column out, so SQLite assigns the next id and db.insert
            // returns it. For example, if the largest id ever used is 6, the new row gets 7, and
            // that is the id to pass to insertAutoDeleteItem.
            sql.append(TABLE_ITEM_SCAN[0] + " INTEGER PRIMARY KEY autoincrement");
            sql.append(", " + TABLE_ITEM_SCAN[1] + " TEXT ");
            sql.append(", " + TABLE_ITEM_SCAN[2] + " TEXT");
            sql.append(", " + TABLE_ITEM_SCAN[3] + " TEXT");
            sql.append(", " + TABLE_ITEM_SCAN[4] + " TEXT");
            sql.append(", " + TABLE_ITEM_SCAN[5] + " TEXT");
            sql.append(", " + TABLE_ITEM_SCAN[6] + " INTEGER");
            sql.append(", " + TABLE_ITEM_SCAN[7] + " TEXT");
            sql.append(", " + TABLE_ITEM_SCAN[8] + " TEXT");
            sql.append(", " + TABLE_ITEM_SCAN[9] + " TEXT");
            sql.append(", " + TABLE_ITEM_SCAN[10] + " INTEGER");
            sql.append(");");

            try {
                db.execSQL(sql.toString());
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 新增掃描列表項目
     * @param scan
     */
    public long insertScanItem(ScanItem scan, ScanResponseItem scanResp) {
        // Returns the assigned SequenceId, or -1 if the insert fails.
        synchronized (DB_LOCK) {
            // 建立準備新增資料的ContentValues物件
            ContentValues cv = new ContentValues();

            // 加入ContentValues物件包裝的新增資料
            // 第一個參數是欄位名稱， 第二個參數是欄位的資料
            cv.put(TABLE_ITEM_SCAN[1], scan.getDataTime());
            cv.put(TABLE_ITEM_SCAN[3], scan.getFileName());
            cv.put(TABLE_ITEM_SCAN[4], scan.getReceiveAccount());
            cv.put(TABLE_ITEM_SCAN[5], scan.getSendAccount());
            cv.put(TABLE_ITEM_SCAN[6], scanResp.getId());
            cv.put(TABLE_ITEM_SCAN[7], scanResp.getFileName());
            cv.put(TABLE_ITEM_SCAN[8], scanResp.getResultType());
            cv.put(TABLE_ITEM_SCAN[9], scanResp.getMessage());
            cv.put(TABLE_ITEM_SCAN[10], scanResp.getPoint());

            // 執行新增資料
            return db.insert(TABLE_NAME_SCAN, null, cv);
        }
    }

    /**
     * 刪除指定編號的資料
     * @param scanItemId
     */
    public void deleteScanItemAndAutoDeleteItem(long scanItemId) {
        // Both deletes key on the same number: id 42 becomes the clauses SequenceId=42 and
        // ScanId=42. An id with no rows in either table changes nothing.
        synchronized (DB_LOCK) {
            // 刪除掃描資訊
            db.delete(TABLE_NAME_SCAN, String.format("%s=%d", TABLE_ITEM_SCAN[0], scanItemId), null);
            // 刪除自動刪除資訊
            db.delete(TABLE_NAME_AUTO_DELETE, String.format("%s=%d", TABLE_ITEM_AUTO_DELETE[0], scanItemId), null);
        }
    }

    /**
     * 讀取所有掃描資料
     * @return List<DBScanItem>
     */
    public List<DBScanItem> getScanList() {
        synchronized (DB_LOCK) {
            List<DBScanItem> ScanList = new ArrayList<>();

            // SELECT * over the join returns the eleven scan columns first and then ScanId and
            // DeleteDataTime, which keeps indexes 0 to 10 aligned with TABLE_ITEM_SCAN. The LEFT
            // JOIN keeps scans without a schedule, with NULL in those last two columns.
            Cursor cursor = db.rawQuery("SELECT DISTINCT * FROM " + TABLE_NAME_SCAN + " as TNS " +
                    "LEFT JOIN " + TABLE_NAME_AUTO_DELETE + " as TNAD " +
                    String.format("ON TNS.%s=TNAD.%s", TABLE_ITEM_SCAN[0], TABLE_ITEM_AUTO_DELETE[0]), null);

            while (cursor.moveToNext()) {
                ScanList.add(getScanRecord(cursor));
            }

            cursor.close();

            return ScanList;
        }
    }

    /**
     * 讀取一筆資料
     * @param cursor
     * @return DBScanItem
     */
    private DBScanItem getScanRecord(Cursor cursor) {
        // 準備回傳的結果
        DBScanItem dbScanItem = new DBScanItem();

        // Reads by position and relies on the column order produced by the query in getScanList.
        dbScanItem.SequenceId = cursor.getLong(0);
        dbScanItem.DataTime = cursor.getString(1);
        dbScanItem.FileData = cursor.getString(2);
        dbScanItem.FileName = cursor.getString(3);
        dbScanItem.ReceiveAccount = cursor.getString(4);
        dbScanItem.SendAccount = cursor.getString(5);
        dbScanItem.RespId = cursor.getLong(6);
        dbScanItem.RespFileName = cursor.getString(7);
        dbScanItem.RespResultType = cursor.getString(8);
        dbScanItem.RespMessage = cursor.getString(9);
        dbScanItem.RespPoint = cursor.getInt(10);

        try {
            // Looked up by name, since DeleteDataTime appears only in the auto-delete table. For a
            // scan with no schedule the column is NULL, and the cursor's value for NULL replaces
            // the empty default.
            int index = cursor.getColumnIndexOrThrow(TABLE_ITEM_AUTO_DELETE[1]);
            dbScanItem.autoDeleteDateTimeStr = cursor.getString(index);
        } catch(IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        // 回傳結果
        return dbScanItem;
    }

    /**
     * 判斷資料表是否存在
     * @param strTable 判斷的資料表
     * @return true:存在 false:不存在
     */
    public Boolean CheckTableIsExisted(String strTable) {
        // Locks the same monitor as the other methods, through GetDbLock.
        synchronized (GetDbLock()) {

            Cursor cursor = null;
            String sqlString = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            Boolean bResult = false;
            try {
                // The name is trimmed before matching against sqlite_master. A null name throws
                // inside the try and falls to the catch, which gives false.
                cursor = db.rawQuery(sqlString, new String[]{strTable.trim()});
                if (cursor != null) {
                    // count(*) yields exactly one row, so the loop reads at most once.
                    while (cursor.moveToNext()) {
                        int count = cursor.getInt(0);
                        if (count > 0) {
                            bResult = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // 查詢失敗視為不存在
                bResult = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return bResult;
        }
    }
}
