/*
 * Stores outgoing JSON-RPC requests in the t_http_request_queue table until DispatcherService has
 * sent them. addToQueue inserts a row holding the payload, source table, insert time and method
 * name. getQueuedData returns every row as a JSONArray of objects with req_id, data and method.
 * removeFromQueue deletes a row by its pk_id, which is the value returned as req_id.
 */
package com.ralnevel.android.eventedge.dispatcher;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ralnevel.android.storage.DatabaseUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueueDAO {
    private static final String insertToDispatcher = "INSERT OR REPLACE INTO t_http_request_queue (data,table_name,rtime,method) VALUES (?,?,?,?)";
    private static final String getqueueddata = "SELECT pk_id ,data, method FROM t_http_request_queue";
    private static final String removeFromQueue = "DELETE FROM t_http_request_queue WHERE pk_id=?";

    /*
     * Get queued data , to be send to server as JSONArray
     */

    synchronized static JSONArray getQueuedData() {
        // Stays null when the table is empty or the query fails, so callers must check for null as
        // well as for an empty array.
        JSONArray obj = null;
        Cursor cur = null;
        try {
            cur = DatabaseUtil.getDatabaseInstance().rawQuery(getqueueddata, null);
            if (cur.moveToFirst()) {
                obj = new JSONArray();
                do {
                    try {
                        JSONObject objdata = new JSONObject();
                        objdata.put("req_id", cur.getString(0));
                        objdata.put("data", cur.getString(1));
                        objdata.put("method", cur.getString(2));
                        obj.put(objdata);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A row that cannot be converted stops the read, but the rows gathered
                        // before it are still returned.
                        break;
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return obj;
    }

    /*
     * Remove a request from the queue
     */

    static boolean removeFromQueue(String req_id) {
        // True means the statement ran without throwing, even if no row had that pk_id.
        boolean status = false;
        try {
            SQLiteDatabase dbInstance = DatabaseUtil.getDatabaseInstance();
            dbInstance.execSQL(removeFromQueue, new Object[]{req_id});
            status = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return status;
    }

    /*
     * Add data to queue
     */

    public static void addToQueue(Context context, JSONObject data, String table_name, String method_name) {
        SQLiteStatement stmt = null;
        try {
            stmt = DatabaseUtil.getDatabaseInstance().compileStatement(insertToDispatcher);
            String enc_str = new String((data.toString().getBytes()), "UTF8");
            stmt.bindString(1, enc_str);
            stmt.bindString(2, table_name);
            // rtime holds the insert time in epoch milliseconds, written as text.
            stmt.bindString(3, "" + System.currentTimeMillis());
            stmt.bindString(4, method_name);
            stmt.execute();
            // Reached only when the insert succeeded; a failed insert is logged and nothing
            // further happens.
            DispatcherHelper.checkNow(context);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(stmt, null);
        }
    }
}
