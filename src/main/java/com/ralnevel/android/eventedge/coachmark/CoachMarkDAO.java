package com.ralnevel.android.eventedge.coachmark;

import android.database.Cursor;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;

/**
 * Coach-mark (tutorial) images of the current event. They are graphics settings named
 * coach_mark_1, coach_mark_2, ... whose value is the image file name; the number gives the order.
 */
public class CoachMarkDAO {

    private static final String GET_COACH_MARKS = "SELECT setting_value FROM graphics_settings WHERE fk_event_id = ? "
            + "AND setting_name LIKE 'coach_mark_%' AND setting_value <> '' ORDER BY LENGTH(setting_name), setting_name";

    public static boolean hasCoachMarkImages() {
        return !getCoachMarkImages().isEmpty();
    }

    public static ArrayList<String> getCoachMarkImages() {
        ArrayList<String> images = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = DatabaseUtil.getDatabaseInstance().rawQuery(GET_COACH_MARKS, new String[]{EventEdgeApplication.EVENT_ID});
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return images;
    }
}
