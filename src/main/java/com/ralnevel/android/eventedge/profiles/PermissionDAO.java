/*
 * Reads, from the local acnt_profile_permissions table, the status of a permission the logged-in
 * profile set for another attendee. ProfileDetailActivity uses it to decide whether to show the
 * Chat button.
 */
package com.ralnevel.android.eventedge.profiles;

import android.database.Cursor;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.storage.DatabaseUtil;

/**
 * The permissions I set for other attendees (acnt_profile_permissions, status 1 = blocked).
 */
public class PermissionDAO {

    private static final String GET_PERMISSION = "SELECT status FROM acnt_profile_permissions "
            + "WHERE fk_permission_id = ? AND from_profile_id = ? AND for_profile_id = ?";

    /**
     * True when I have blocked chat (permission 3) with this attendee.
     */
    public static boolean isChatBlockForAttendee(String attendeeId) {
        Cursor cursor = null;
        try {
            cursor = DatabaseUtil.getDatabaseInstance().rawQuery(GET_PERMISSION,
                    new String[]{"3", EventEdgeApplication.PROFILE_ID, attendeeId});
            // No row, or any status other than "1", counts as not blocked, and a failed query also
            // returns false.
            return cursor.moveToFirst() && "1".equals(cursor.getString(0));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
    }
}
