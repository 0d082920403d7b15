package com.ralnevel.android.eventedge.profiles;

import android.database.Cursor;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.storage.DatabaseUtil;

/**
 * Attendee connections of the logged-in profile.
 */
public class ProfileListsDAO {

    /**
     * Rows added by hand (ProfileDAO.updateMyConnections) carry no event, so they match too.
     */
    private static final String GET_CONNECTION = "SELECT status, response_needed FROM acnt_my_connections "
            + "WHERE fk_friend_id = ? AND (fk_event_id = ? OR fk_event_id IS NULL)";

    /**
     * P pending, C connected, N declined; null when there is no connection.
     */
    public static String getConnectionStatus(String friendProfileId) {
        return getConnection(friendProfileId, 0);
    }

    /**
     * True when the attendee's own request waits for our answer (given in Notifications).
     */
    public static boolean isResponseNeeded(String friendProfileId) {
        return "1".equals(getConnection(friendProfileId, 1));
    }

    private static String getConnection(String friendProfileId, int column) {
        Cursor cursor = null;
        try {
            cursor = DatabaseUtil.getDatabaseInstance().rawQuery(GET_CONNECTION,
                    new String[]{friendProfileId, EventEdgeApplication.EVENT_ID});
            return cursor.moveToFirst() ? cursor.getString(column) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
    }
}
