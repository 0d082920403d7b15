package com.ralnevel.android.syncutility;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncDAO {
    private static SQLiteDatabase db;

    /**
     * Method to initialise the DAO for sync service and begin a transaction
     *
     * @throws DbException if the database could not be opened
     */
    public static void initSync() throws DbException {
        try {
            db = DatabaseUtil.getDatabaseInstance();
            if (db != null) {
                db.beginTransaction();
            } else {
                throw new DbException(
                        "Error in InitSync(): Fail to open database.");
            }
        } catch (DbException dbExp) {
            throw dbExp;
        }
    }
    public static void finishSync()  {
        if(db!=null) {
            db.setTransactionSuccessful();
            db.endTransaction();
            db=null;
        }
    }

    static void executeQuery(String query)  {

        SQLiteStatement sqLiteStatement=null;
        try {
            sqLiteStatement=db.compileStatement(query);
            sqLiteStatement.executeInsert();
        } finally {
            DatabaseUtil.closeResource(sqLiteStatement, null);
        }
    }

    /**
     * Runs the statements in order and returns the log id of the last one applied. The first one
     * that fails ends the run, so it and the rest come again with the next sync.
     */
    public static String saveData(JSONArray response) {
        String latestLogId = null;
        for (int responseCount = 0; responseCount < response.length(); responseCount++) {
            try {
                JSONObject currentJson = (JSONObject) response.get(responseCount);
                String query = currentJson.getString("query");

                executeQuery(query);
                latestLogId = currentJson.getString("log_id");

            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return latestLogId;
    }
    public static void finishInstall(String latestLogId, String eventID) {
        finishSync();
        if (!TextUtils.isEmpty(latestLogId))
            EventPreferenceUtil.savePreference("log_id", latestLogId,eventID);
        CommonsDAO.getModified("graphics_settings");
    }
}
