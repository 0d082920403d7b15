/*
 * Stores per-event string preferences in the event_preferences SQLite table, keyed by event id and
 * preference name, with typed wrappers that convert booleans and ints to and from text. Every read
 * goes through getPreference, so a missing row, an empty value and a database error look the same
 * to callers and produce the supplied default. Failures are printed and swallowed, never thrown.
 */
package com.ralnevel.android.eventedge.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.storage.DatabaseUtil;

public class EventPreferenceUtil {

	private static final String GET_PREFERENCES = "SELECT pref_value FROM event_preferences WHERE fk_event_id = ? AND pref_name = ?";
	/**
	 * INSERT OR REPLACE replaces an existing row only when the new row conflicts with a unique
	 * constraint on the table; otherwise it adds a row.
	 */
	private static final String INSERT_PREFERENCES = "INSERT OR REPLACE INTO event_preferences (pref_name, pref_value, fk_event_id) VALUES (?,?,?)";;

	public static void savePreference(String prefName, String prefVal, String eventId) {
		SQLiteStatement sqlLiteStatement = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			sqlLiteStatement = db.compileStatement(INSERT_PREFERENCES);
			// A null argument makes bindString throw IllegalArgumentException before execute, and
			// the catch below absorbs it, so nothing is written.
			sqlLiteStatement.bindString(1, prefName);
			sqlLiteStatement.bindString(2, prefVal);
			sqlLiteStatement.bindString(3, eventId);
			sqlLiteStatement.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(sqlLiteStatement, null);
		}
	}

	public static void savePreference(String prefName, boolean prefVal, String eventId) {
		savePreference(prefName, CommonUtil.toString(prefVal), eventId);
	}
	
	public static void savePreference(String prefName, int prefVal, String eventId) {
		savePreference(prefName, String.valueOf(prefVal), eventId);
	}

	public static String getPreference(String prefName, String eventId) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GET_PREFERENCES, new String[] { eventId, prefName });
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return null;
	}

	public static String getString(String name, String eventId,String defaultValue) {
		String val = getPreference(name,eventId);
		if (TextUtils.isEmpty(val)) {
			val = defaultValue;
		}
		return val;
	}

	public static String getString(String name, String eventId) {
		return getString(name,eventId, null);
	}
	
	public static boolean getBoolean(String name, String eventId) {
		return getBoolean(name,eventId, false);
	}

	/**
	 * Only the exact text 1 reads as true; any other non-empty value, including true, reads as
	 * false, and a missing or empty value keeps defaultValue.
	 */
	public static boolean getBoolean(String name, String eventId, boolean defaultValue) {
		String val = getString(name,eventId);
		if (!TextUtils.isEmpty(val)) {
			defaultValue = val.equals("1") ? true : false; // 0 and 1 are
															// standrad so Boolean.parseBoolean cant be used.
		}
		return defaultValue;
	}
	
	public static int getInt(String name, String eventId) {
		return getInt(name,eventId, 0);
	}

	/**
	 * A value that Integer.parseInt rejects, such as 3.5, leaves defaultValue in place.
	 */
	public static int getInt(String name, String eventId,int defaultValue) {
		String val = getString(name,eventId);
		if (!TextUtils.isEmpty(val)) {
			try {
				defaultValue = Integer.parseInt(val);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}
	
	public static void clear(String eventId, Constants.EventLoginType eventLoginType) {
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM event_preferences WHERE fk_event_id=?");
			// For Post app login on an event that does not require login, the device_key,
			// app_device_id and log_id rows survive the delete; otherwise every preference for the
			// event is removed.
			if (EventEdgeApplication.appLoginType == Constants.AppLoginType.Post && eventLoginType !=Constants.EventLoginType.LoginRequired) {

				sb.append(" AND  pref_name != '").append("device_key").append("'")
				.append(" AND  pref_name != '").append("app_device_id").append("'")
				.append(" AND pref_name != '").append("log_id").append("'");
			}
			db.execSQL(sb.toString(), new Object[] { eventId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
