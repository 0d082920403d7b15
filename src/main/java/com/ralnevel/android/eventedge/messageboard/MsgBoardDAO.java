package com.ralnevel.android.eventedge.messageboard;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local storage and server upload for the message board entries of the current event.
 */
public class MsgBoardDAO {

    private static final String USER_ID = "3";
    private static final String MESSAGE_SEARCH_LIKE = " AND (message_text LIKE ? ) ";
    private static final String MESSAGE_STATUS = " event_chat_messages.fk_event_id=? AND event_chat_messages.status = 'A' ";
    /**
     * With the LEFT JOIN, a message without a matching app_user row has a NULL connection_id and
     * passes only when is_private = 0.
     */
    public static final String EVENT_MESSAGE_STATUS = " AND (app_user.connection_id IS NOT NULL OR is_private = 0) ";
    private static final String MESSAGE_SCHEDULE_ON = " AND scheduled_on <= ? ";
    private static final String MESSAGE_ORDER_BY = " ORDER BY post_time DESC ";
    public static final String JOIN_MESSAGE_APP_USER = " LEFT JOIN app_user ON app_user.record_id = event_chat_messages.message_id " +
            "AND app_user.status  = 'A'  AND app_user.feature_id = 9 ";


    private static final String INSERPOSTQUERY = "INSERT INTO event_chat_messages (message_id,nick_name,udid,"
            + "post_time,message_text,modified,user_id,source,sync, fk_event_id) values (?,?,?,?,?,?,?,?,0, ?)";


    /**
     * Activates the message and resets its post time. Rows with status 'D' stay unchanged.
     */
    private static final String UPDATE_GEOFENCE_MESSAGE = "UPDATE event_chat_messages SET status = 'A', post_time = ? WHERE message_id = ? AND fk_event_id = ? AND status != 'D'";

    /**
     * message_id is exposed as _id because Android cursor adapters require that column. DISTINCT
     * folds the duplicate rows the join produces when several app_user rows match one message.
     */
    private static final String GET_MESSAGE_LIST = "SELECT DISTINCT message_id AS _id, TRIM(nick_name) AS nick_name," +
            " post_time,TRIM(message_text) AS message_text,source,sync,read,img FROM event_chat_messages " +
            " LEFT JOIN app_user ON app_user.record_id = event_chat_messages.message_id AND app_user.status  = 'A'  AND app_user.feature_id = 9 " +
            " WHERE ";

    /**
     * COUNT(DISTINCT ...) counts a message once even if the join yields several rows for it.
     */
    private static final String GET_UNREAD_COUNT = "SELECT COUNT(DISTINCT message_id) AS cnt FROM event_chat_messages  LEFT JOIN app_user ON app_user.record_id = event_chat_messages.message_id " +
            "AND app_user.status  = 'A'  AND app_user.feature_id = 9  WHERE event_chat_messages.fk_event_id = ? AND read = 0 AND event_chat_messages.status = 'A' AND source NOT IN('B','G') AND scheduled_on <= ? " + EVENT_MESSAGE_STATUS;

    private static final String MARK_MESSAGE_AS_READ = "UPDATE event_chat_messages set read = 1 WHERE read = 0 AND fk_event_id=? AND scheduled_on <= ?";


    /**
     * Bind order must follow clause order: event id, then the optional search pattern, then the
     * current event time. The time is always last because MESSAGE_SCHEDULE_ON is appended after
     * the search clause.
     */
    static SQLiteCursorLoader getMsgList(Context context, Bundle b) {
        String filter = "";
        if (b != null && b.containsKey("key_search")) {
            filter = b.getString("key_search");
        }
        String[] whereArgs;
        StringBuilder stringBuffer = new StringBuilder();

        stringBuffer.append(GET_MESSAGE_LIST).append(MESSAGE_STATUS).append(EVENT_MESSAGE_STATUS);
        if (!TextUtils.isEmpty(filter)) {
            // Wraps the term for a substring match. A % or _ typed by the user also acts as a
            // wildcard.
            filter = "%" + filter + "%";
            stringBuffer.append(MESSAGE_SEARCH_LIKE);
            whereArgs = new String[]{EventEdgeApplication.EVENT_ID, filter, ScheduleDAO.getEventCurrentTime()};
        } else {
            whereArgs = new String[]{EventEdgeApplication.EVENT_ID, ScheduleDAO.getEventCurrentTime()};
        }
        stringBuffer.append(MESSAGE_SCHEDULE_ON);
        stringBuffer.append(MESSAGE_ORDER_BY);
        return new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(),
                stringBuffer.toString(), whereArgs);
    }

    /**
     * Message post
     *
     * @param context  context
     * @param nickName nicknamw
     * @param msgtxt   text
     * @return boolean
     */

    static boolean postMessage(Context context, String nickName, String msgtxt) {

        SQLiteDatabase database = null;
        SQLiteStatement insertStatement = null;
        try {
            database = DatabaseUtil.getDatabaseInstance();
            String postTime = ScheduleDAO.getServerCurrentTime();
            // Seconds serve as a temporary message_id and device_id until the server assigns one.
            // For example, 1234567890123 ms gives 1234567890.
            final long randomID = System.currentTimeMillis() / 1000;

            // The row is inserted with sync 0. updateID later swaps in the server id and sets sync
            // to 1.
            insertStatement = database.compileStatement(INSERPOSTQUERY);
            insertStatement.bindLong(1, randomID);
            insertStatement.bindString(2, nickName);
            insertStatement.bindString(3, DeviceUtil.getUDID(context));
            insertStatement.bindString(4, postTime);
            insertStatement.bindString(5, msgtxt);
            insertStatement.bindString(6, postTime);
            insertStatement.bindString(7, USER_ID);
            insertStatement.bindString(8, "D");
            insertStatement.bindString(9, EventEdgeApplication.EVENT_ID);
            insertStatement.executeInsert();
            try {
                final JSONObject obj = AccountsAPI.getEERequestJSONObject();
                obj.put("msg_txt", msgtxt)
                        .put("nname", nickName)
                        .put("pst_time", postTime)
                        .put("source", "D")
                        .put("device_id", randomID + "");
                // The upload runs on its own thread, so this method returns before the server
                // answers.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadMessage(obj, context, randomID + "");
                    }
                }).start();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // true means only that the local insert succeeded. A JSONException just skips the
            // upload, and a failed upload is not reported here.
            return true;
        } catch (DbException e) {
            return false;
        } finally {
            DatabaseUtil.closeResource(insertStatement, null);
        }
    }


    /**
     * static synchronized, so uploads run one at a time. Any exception is swallowed, leaving the
     * row with its temporary id and sync 0.
     */
    private static synchronized void uploadMessage(JSONObject messageObject, Context context, String ID) {
        try {

            if (messageObject != null && messageObject.length() > 0) {
                Object responseObject = getJSONRPCClient().call(
                        "postMessage", messageObject);
                if (responseObject != null) {
                    // The call's result is taken as the server's message id.
                    String messageID = responseObject.toString();
                    updateID(ID, messageID);
                    if (context != null) {
                        // The broadcast goes out only after the id update, so listeners reload
                        // rows that already carry the server id.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.ralnevel.android.eventedge.SyncUpdates"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static JSONRPCClient getJSONRPCClient() {
        return getJSONRPCClient(UrlUtil.EE_BASE_URL
                + "webservices/post/index.php");
    }

    /**
     * This method is used to get RPC client.
     *
     * @param url URL.
     * @return RPC client.
     */
    private static JSONRPCClient getJSONRPCClient(String url) {

        JSONRPCClient client = JSONRPCClient.create(url, JSONRPCParams.Versions.VERSION_2);
        client.setDebug(EventEdgeApplication.isInDebug);
        // The connection timeout is in milliseconds: 15000 is 15 seconds.
        client.setConnectionTimeout(15000);
        return client;
    }

    /**
     * Rewrites every row whose message_id equals deviceID. Errors are printed and ignored.
     */
    public static void updateID(String deviceID, String serverID) {

        try {
            SQLiteDatabase database = DatabaseUtil.getDatabaseInstance();
            ContentValues updateValue = new ContentValues();
            updateValue.put("message_id", serverID);
            updateValue.put("sync", "1");
            database.update("event_chat_messages", updateValue,
                    "message_id = ?", new String[]{deviceID});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks all unread messages of the current event as read, considering only messages already scheduled.
     */
    static void markMessageAsRead() {
        try {
            SQLiteDatabase database = DatabaseUtil.getDatabaseInstance();
            database.execSQL(MARK_MESSAGE_AS_READ, new String[]{EventEdgeApplication.EVENT_ID, ScheduleDAO.getEventCurrentTime()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is use to get unread message count.
     *
     * @param eventID event ID
     * @return unread message count
     */
    public static int getUnreadCount(String eventID) {
        // Stays 0 when the query fails or returns no row.
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseUtil.getDatabaseInstance();
            cursor = database
                    .rawQuery(
                            GET_UNREAD_COUNT,
                            new String[]{eventID, ScheduleDAO.getEventCurrentTime()});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return count;
    }


    public static void updateGeofecneMessage(String messageID, String postTime) {
        try {
            SQLiteDatabase database = DatabaseUtil.getDatabaseInstance();
            database.execSQL(UPDATE_GEOFENCE_MESSAGE, new String[]{postTime, messageID, EventEdgeApplication.EVENT_ID});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void updateGeofecneMessage(JSONArray geofenceMessages) {
        if (geofenceMessages != null && geofenceMessages.length() > 0) {
            try {
                for (int index = 0; index < geofenceMessages.length(); index++) {
                    // optJSONObject returns null for a non-object entry. The resulting exception
                    // is caught outside the loop, so later entries are skipped.
                    updateGeofecneMessage(geofenceMessages.optJSONObject(index).optString("message_id"),
                            geofenceMessages.optJSONObject(index).optString("post_time"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearMessages(String eventID) {
        try {
            SQLiteDatabase database = DatabaseUtil.getDatabaseInstance();
            database.delete("event_chat_messages", "fk_event_id=?", new String[]{eventID});
            // Runs only if the delete did not throw.
            CommonsDAO.resetLastModified("event_chat_messages", eventID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
