/*
 * Opens one SQLite file and hands every caller the same writable handle from a static field. It
 * creates no tables itself, and AppTestBase closes the handle and clears the field after each
 * test.
 */
package com.ralravel.bjfax.service.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's one shared database; BJFaxDB creates its own tables in it.
 */
public class MyDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bjfax.db";
    private static final int VERSION = 1;

    private static SQLiteDatabase database;

    public MyDBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * Only the first call's context is used to open the file; later calls return the cached handle
     * whatever context they pass.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        if (database == null) {
            database = new MyDBHelper(context).getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
