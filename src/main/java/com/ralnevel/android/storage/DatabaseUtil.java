package com.ralnevel.android.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.ralnevel.android.http.HttpURLConnectionUtility;

import java.io.IOException;

/**
 * Holds the app's single SQLite database. Whenever the database file is created (first start, or
 * after deleteDatabase on logout) the tables from the asset SCHEMA_ASSET are created before the
 * DatabaseConfig's onCreate runs.
 */
public class DatabaseUtil {

    /** DDL shipped in src/main/assets; statements end with ';', lines starting with "--" are comments. */
    public static final String SCHEMA_ASSET = "schema.sql";

    private static Context appContext;
    private static String dbName;
    private static SQLiteOpenHelper mOpenHelper;

    public static synchronized void init(Context context, String name, int version, final DatabaseConfig config) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        dbName = name;
        if (mOpenHelper != null) {
            mOpenHelper.close();
        }
        mOpenHelper = new SQLiteOpenHelper(appContext, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                applySchema(db);
                try {
                    config.onCreate(db);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Tables added to the schema since the old version; existing ones are kept.
                applySchema(db);
                try {
                    config.onUpgrade(db, oldVersion, newVersion);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    private static void applySchema(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        try {
            String schema = new String(HttpURLConnectionUtility.read(appContext.getAssets().open(SCHEMA_ASSET)), "UTF-8");
            for (String line : schema.split("\n")) {
                if (!line.trim().startsWith("--")) {
                    sql.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + SCHEMA_ASSET, e);
        }
        for (String statement : sql.toString().split(";")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }

    /**
     * @throws DbException when init has not run or the database cannot be opened
     */
    public static SQLiteDatabase getDatabaseInstance() throws DbException {
        SQLiteOpenHelper helper = mOpenHelper;
        if (helper == null) {
            throw new DbException("Database is not initialised");
        }
        try {
            return helper.getWritableDatabase();
        } catch (RuntimeException e) {
            throw new DbException("Cannot open database " + dbName + ": " + e.getMessage());
        }
    }

    public static SQLiteOpenHelper getmOpenHelper() {
        return mOpenHelper;
    }

    /**
     * Closes the database and deletes its file. The next use creates it again from the schema.
     */
    public static synchronized void deleteDatabase() {
        if (mOpenHelper != null) {
            mOpenHelper.close();
        }
        if (appContext != null && dbName != null) {
            appContext.deleteDatabase(dbName);
        }
    }

    /**
     * Closes either or both; null is skipped and close errors are ignored.
     */
    public static void closeResource(SQLiteStatement statement, Cursor cursor) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (Exception e) {
        }
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
    }
}
