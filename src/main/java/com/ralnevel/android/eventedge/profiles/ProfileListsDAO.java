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
    private static final String GET_CONNECTION_STATUS = "SELECT status FROM acnt_my_connections "
            + "WHERE fk_friend_id = ? AND (fk_event_id = ? OR fk_event_id IS NULL)";

    /**
     * P pending, C connected, N declined; null when there is no connection.
     */
    public static String getConnectionStatus(String friendProfileId) {
        Cursor cursor = null;
        try {
            cursor = DatabaseUtil.getDatabaseInstance().rawQuery(GET_CONNECTION_STATUS,
                    new String[]{friendProfileId, EventEdgeApplication.EVENT_ID});
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
    }
}
