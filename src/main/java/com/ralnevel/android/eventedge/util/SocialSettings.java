/*
 * Reads per-event settings from the social_settings table and returns them as string, boolean or
 * int values. Every typed getter goes through getString, which runs one parameterised query for
 * active rows. The typed overloads then parse the text and use their own default only when no
 * value comes back.
 */
package com.ralnevel.android.eventedge.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ralnevel.android.storage.DatabaseUtil;

public class SocialSettings {

    public static String getString(String settingName, String eventId){
        return getString(settingName, eventId, null);
    }

    /**
     * Uses only the first matching row. A query error, no row, or a null or empty value all return
     * defaultValue, which is null for the two-argument form.
     */
    public static String getString(String settingName, String eventId, String defaultValue){
        String retVal = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_SOCIAL_DATA, new String[]{eventId, settingName});
            if (cursor.moveToFirst()) {
                retVal = cursor.getString(0);
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        if (TextUtils.isEmpty(retVal)) {
            retVal = defaultValue;
        }
        return retVal;
    }

    public static boolean getBoolean(String settingName, String eventId){
        return getBoolean(settingName, eventId, false);
    }

    public static boolean getBoolean(String settingName, String eventId, boolean defaultValue){
        String val = getString(settingName, eventId);
        if (!TextUtils.isEmpty(val)) {
            // Only exactly "1" is true. Any other non-empty text, such as "true" or "0", gives
            // false rather than the default.
            return val.equals("1");
        }
        return defaultValue;
    }

    public static boolean getBooleanYorN(String settingName, String eventId){
        return getBooleanYorN(settingName, eventId, false);
    }

    public static boolean getBooleanYorN(String settingName, String eventId, boolean defaultValue){
        String val = getString(settingName, eventId);
        if (!TextUtils.isEmpty(val)) {
            // Same rule with "Y": "y" or "N" both give false.
            return val.equals("Y");
        }
        return defaultValue;
    }

    public static int getInt(String settingName, String eventId){
        return getInt(settingName, eventId, 0);
    }

    public static int getInt(String settingName, String eventId, int defaultValue){
        String val = getString(settingName, eventId);
        if (!TextUtils.isEmpty(val)) {
            try {
                // Non-numeric text such as "abc" is caught here and the default is returned.
                return Integer.parseInt(val);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    private static final String GET_SOCIAL_DATA = "SELECT setting_value FROM social_settings where fk_event_id = ? AND status = 'A' AND setting_name=?";
}
