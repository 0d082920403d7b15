package com.ralnevel.android.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * Callbacks the app gives DatabaseUtil.init. onCreate runs after the bundled schema is applied to a
 * new database file; onUpgrade runs when the version given to init is higher than the file's.
 */
public interface DatabaseConfig {

    void onCreate(SQLiteDatabase db) throws Exception;

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) throws Exception;
}
