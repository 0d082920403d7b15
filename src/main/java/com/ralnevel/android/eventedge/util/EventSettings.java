/*
 * Reads per-event configuration from the event_settings SQLite table by event id and setting name,
 * and nothing here writes to it; the typed getters are built on getString. Missing rows, empty
 * values and query errors all resolve to the caller's default.
 */
package com.ralnevel.android.eventedge.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ralnevel.android.storage.DatabaseUtil;

public abstract class EventSettings {
	
	private static final String GET_PREFERENCES = "SELECT setting_value FROM event_settings WHERE fk_event_id=? AND setting_name=?";

	public static String getString(String name, String eventId) {
		return getString(name, eventId, null);
	}

	public static String getString(String name, String eventId,String defaultValue) {
		Cursor cursor = null;
		String val=null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GET_PREFERENCES, new String[] { eventId, name });
			if (cursor.moveToFirst()) {
				val =  cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		// Empty text counts as unset, so a stored empty string never reaches callers when a
		// default is given.
		if(TextUtils.isEmpty(val)){
			val = defaultValue;
		}
		return val;
	}
	public static boolean getBoolean(String name, String eventId) {
		return getBoolean(name, eventId, false);
	}

	/**
	 * Booleans here follow two text conventions: getBoolean treats only 1 as true and
	 * getBooleanYorN treats only Y as true, and any other non-empty value is false in both.
	 */
	public static boolean getBoolean(String name, String eventId, boolean defaultValue) {
		String val = getString(name, eventId);
		if (!TextUtils.isEmpty(val)) {
			return val.equals("1") ? true : false; // 0 and 1 are standrad so
													// Boolean.parseBoolean
													// cant be used here.
		} else {
			return defaultValue;
		}
	}
	public static boolean getBooleanYorN(String name, String eventId) {
		return EventSettings.getBooleanYorN(name, eventId, false);
	}

	public static boolean getBooleanYorN(String name, String eventId, boolean defaultValue) {
		String val = EventSettings.getString(name, eventId);
		if(!TextUtils.isEmpty(val)) {
			return val.equals("Y") ? true : false;
		} else {
			return defaultValue;
		}
	}
	
	public static int getInt(String name, String eventId) {
		return getInt(name, eventId, 0);
	}

	public static int getInt(String name, String eventId,int defaultValue) {
		String val = getString(name, eventId);
		if (!TextUtils.isEmpty(val)) {
			try {
				// An unparseable number is printed, and the default is returned.
				defaultValue = Integer.parseInt(val);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}
}
