package com.ralnevel.android.eventedge.pod;

import android.database.Cursor;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.storage.DatabaseUtil;

/**
 * Pods are the attendee groups of an event; my_attendee_groups holds the groups of the logged-in
 * profile.
 */
public class PodDAO {

    private static final String GET_MY_ATTENDEE = "SELECT profile_id, first_name, last_name, company, designation, picture, fk_group_id "
            + "FROM acnt_profiles JOIN my_attendee_groups ON my_attendee_groups.fk_event_id = acnt_profiles.fk_event_id "
            + "AND my_attendee_groups.status = 'A' WHERE profile_id = ? AND acnt_profiles.fk_event_id = ? "
            + "ORDER BY my_attendee_groups.app_group_user_id LIMIT 1";

    /**
     * My profile with my pod, or null when I have no profile or belong to no pod.
     */
    public static PodDetailsListFragment.PodAttendeeVO getMyAttendeeVO() {
        Cursor cursor = null;
        try {
            cursor = DatabaseUtil.getDatabaseInstance().rawQuery(GET_MY_ATTENDEE,
                    new String[]{EventEdgeApplication.PROFILE_ID, EventEdgeApplication.EVENT_ID});
            if (cursor.moveToFirst()) {
                return new PodDetailsListFragment.PodAttendeeVO(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return null;
    }
}
