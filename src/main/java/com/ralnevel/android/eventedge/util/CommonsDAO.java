/*
 * Static SQLite helpers shared across the app's modules, all working on the single database handle
 * from DatabaseUtil and on the current event held in EventEdgeApplication. One group tracks sync
 * dates: getMaxChangeDateByEvent reads the newest modified value of a table, updateLastModified
 * stores it in last_sync_info, and getModified reads it back. Another group fetches custom aux
 * fields in two steps: a label query builds an id list, and a value query needs that list. Other
 * groups save JSON rows from the server, check feature flags and chat rules, and wipe user data on
 * logout or a language change. Nearly every method catches its own exceptions, so failures end in
 * a default value rather than a throw.
 */
package com.ralnevel.android.eventedge.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.IntentReceiver;
import com.ralnevel.android.eventedge.chat.ChatDAO;
import com.ralnevel.android.eventedge.dashboard.DashBoardActivity;
import com.ralnevel.android.eventedge.dashboard.DashBoardDAO;
import com.ralnevel.android.eventedge.dashboard.ModuleVO;
import com.ralnevel.android.eventedge.exhibitor.ExhibitorDetailActivity;
import com.ralnevel.android.eventedge.gamification.GamificationDAO;
import com.ralnevel.android.eventedge.languages.LanguagesDAO;
import com.ralnevel.android.eventedge.materials.MaterialsDAO;
import com.ralnevel.android.eventedge.messageboard.MsgBoardDAO;
import com.ralnevel.android.eventedge.profiles.ProfileDetailActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.schedule.CustomFieldVO;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.social.ProfileDAO;
import com.ralnevel.android.eventedge.speakers.SpeakerDetailActivity;
import com.ralnevel.android.eventedge.travel.TravelDAO;
import com.ralnevel.android.eventedge.twitter.TwitterAuthActivity;
import com.ralnevel.android.storage.DatabaseConfig;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;
import com.ralnevel.android.storage.SharedPreferenceUtil;
import com.ralnevel.android.storage.UserPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no state beyond a few static key strings, so every method can be called without an instance.
 */
public class CommonsDAO {

	/**
	 * Updates only a rating row that already exists, matched by record id and small field id; it
	 * never inserts one.
	 */
	private static final String INSERT_OFFLINE_RATING_DATA = "UPDATE event_rating SET is_rated = ? , my_rating = ? WHERE row_id = ? AND fk_small_field_id = ? ";

	/**
	 * Active small aux field labels for one feature and event, in display order; the ids it
	 * returns feed the IN list of GET_VALUE_INFO_S.
	 */
	private static final String GET_LABEL_INFO_S = "SELECT field_name,small_field_id,fk_field_type_id,show_label,show_value FROM event_small_aux where status = 'A' "
			+ " AND fk_feature_id = ? "
			+ " AND fk_event_id = ? "
			+ " ORDER BY sort_order";

	/**
	 * Same as GET_LABEL_INFO_S for large fields, except that it has no field type column.
	 */
	private static final String GET_LABEL_INFO_L = "SELECT field_name,large_field_id ,show_label,show_value FROM event_large_aux where status = 'A' "
			+ " AND fk_feature_id = ? "
			+ " AND fk_event_id = ? ORDER BY sort_order";

	/**
	 * Reads the per-module sharing flag; isHasSharing treats only the value 1 as on.
	 */
	private static final String HAS_SHARING = "SELECT has_sharing FROM event_home_page WHERE fk_feature_id = ? AND fk_event_id = ? ";

	/**
	 * 'S'->Small;'L'-> Large.
	 */

	/**
	 * 
	 * This will get the actual values of the aux field.
	 * 
	 * 
	 * 
	 */
	private static final String GET_VALUE_INFO_L = "SELECT value,fk_large_field_id FROM event_large_aux_data where status = 'A'  "
			+ " AND fk_record_id = ? AND  fk_large_field_id IN  ";

	/**
	 * Ends just before its IN list, so callers must append a list in parentheses such as "(3,7)"
	 * before running it.
	 */
	private static final String GET_VALUE_INFO_S = "SELECT value ,fk_small_field_id FROM event_small_aux_data where status = 'A'  "
			+ " AND fk_record_id = ? AND fk_small_field_id IN  ";
	/**
	 * Reads the sync date stored for one table and event; getModified turns a missing or empty
	 * result into Constants.EMPTY_DATE_STR.
	 */
	private static final String GET_LAST_MODIFIED = "SELECT last_sync_date FROM last_sync_info WHERE table_name=? AND fk_event_id=?";
	/**
	 * Meant to be appended to a caller's FROM clause whose rows have an _id column. It adds two
	 * bind arguments, feature id then event id, at the point where it sits in the query. LEFT JOIN
	 * keeps records that have no aux fields, and each record row repeats once for each active
	 * small field.
	 */
	public static final String JOIN_SMALL_AUX = " LEFT JOIN event_small_aux AS esa ON esa.fk_feature_id=? AND esa.fk_event_id=? AND esa.status = 'A' "
			+ "LEFT JOIN event_small_aux_data AS esad ON esad.fk_record_id = _id AND esad.fk_small_field_id = esa.small_field_id AND esad.status= 'A' ";

	/**
	 * Large-field twin of JOIN_SMALL_AUX, with the same two bind arguments and the same repeating
	 * of rows.
	 */
	public static final String JOIN_LARGE_AUX = " LEFT JOIN event_large_aux AS ela ON ela.fk_feature_id=? AND ela.fk_event_id=? AND ela.status = 'A' "
			+ "LEFT JOIN event_large_aux_data AS elad ON elad.fk_record_id = _id AND elad.fk_large_field_id = ela.large_field_id AND elad.status= 'A' ";

	/**
	 * Filters only on error code and status, not on language, so if several active rows share a
	 * code the first row the cursor returns wins.
	 */
	private static final String GET_ERROR = "SELECT error_msg FROM event_error_messages"
			+ " WHERE error_code = ? " + "AND status = 'A' ";

	/**
	 * Saves server error texts for later lookup by getErrorMessage; REPLACE lets a new copy of a
	 * row take the place of an old one on a key conflict.
	 */
	private static final String INSERT_ERROR_CODE = "INSERT OR REPLACE INTO event_error_messages "
			+ "(event_error_message_id,error_code,error_msg,fk_language_id,modified,status) VALUES (?,?,?,?,?,?)";

	/**
	 * Removes one favorite, matched by feature, record and event.
	 */
	private static final String DELETE_FAVORITE = "DELETE FROM event_favorites "
			+ "WHERE fk_feature_id = ? AND fk_row_id = ? AND fk_event_id = ?";

	/**
	 * Saves a favorite marked locally; no modified value is written, unlike INSERT_FAVORITES,
	 * which stores the server's one.
	 */
	private static final String INSERT_FAVORTIE_RECORD = "INSERT OR REPLACE INTO event_favorites (fk_feature_id,fk_row_id,status, fk_event_id) values(?,?,?, ?) ";

	/**
	 * Counts active chat settings set to 1 for the event. In SQL LIKE each underscore in the
	 * pattern matches any single character, and the percent signs allow any text around it.
	 */
	public static final String IS_CHAT_AVAILABLE_FORN_ANY_MODULE = "SELECT COUNT(setting_id)  "
			+ "FROM event_settings where setting_name LIKE '%enable_chat_for_%' AND status = 'A' "
			+ " and fk_event_id = ? AND setting_value = 1 ";

	public static final String GET_FEATURE_ID_FROM_PROFILE_ID = "SELECT fk_feature_id FROM acnt_profiles WHERE profile_id = ? AND  status = 'A' AND fk_event_id = ? ";

	public static final String SOURCE_ANDROID = "D";

	/**
	 * Reads two sets of keys into the private static fields below. The first cursor is closed in
	 * its own finally so the same variable can be reused for the second query. A failure in the
	 * first read is caught inside, so the second read still runs.
	 */
	public static void loadKeys(Context context) {
		// get flurry key
		Cursor rs = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			// Binds the setting name and the current event id to GET_FLURRY_KEY, which returns
			// only rows with status 'A'.
			rs = db.rawQuery(GET_FLURRY_KEY, new String[] { "flurry_android_key", EventEdgeApplication.EVENT_ID });
			try {
				if (rs.moveToFirst()) {
					FLURRY_API_KEY = rs.getString(rs.getColumnIndex("setting_value"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeResource(null, rs);
			}

			// get yelp keys
			rs = db.rawQuery(GET_YELP_DATA, new String[] { EventEdgeApplication.EVENT_ID });
			if (rs.moveToFirst()) {
				YELP_CONSUMER_KEY = rs.getString(rs.getColumnIndex("yelp_consumer_key"));
				YELP_CONSUMER_SECRET_KEY = rs.getString(rs.getColumnIndex("yelp_consumer_secret"));
				YELP_TOKEN_KEY = rs.getString(rs.getColumnIndex("yelp_token"));
				YELP_TOKEN_SECRET_KEY = rs.getString(rs.getColumnIndex("yelp_token_secret"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, rs);
		}

	}

	private static String FLURRY_API_KEY = "";
	private static final String GET_FLURRY_KEY = "SELECT setting_value FROM event_settings WHERE setting_name=? AND fk_event_id=? AND status='A'";

	// Get yelp keys
	private static final String GET_YELP_DATA = "SELECT yelp_consumer_key, yelp_consumer_secret, yelp_token, yelp_token_secret FROM event_ag_masters WHERE event_ag_masters.fk_event_id = ?";
	private static String YELP_CONSUMER_KEY = "";
	private static String YELP_CONSUMER_SECRET_KEY = "";
	private static String YELP_TOKEN_KEY = "";
	private static String YELP_TOKEN_SECRET_KEY = "";

	/**
	 * Returns the newest modified value in the whole table, without filtering by event. tableName
	 * is pasted into the SQL, so it must be a real table name.
	 */
	public static String getMaxChangeDate(String tableName) {
		String modified_ts = null;
		Cursor rs = null;
		try {

			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();

			rs = db.rawQuery("SELECT MAX(modified) FROM " + tableName, null);

			// MAX over an empty table still returns one row holding NULL, so the empty-date
			// fallback below covers both the empty case and the failing case.
			if (rs.moveToFirst()) { 
				modified_ts = rs.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, rs);
		}
		if (TextUtils.isEmpty(modified_ts)) {
			modified_ts = Constants.EMPTY_DATE_STR;
		}
		return modified_ts;
	}

	/**
	 * Like getMaxChangeDate, but limited to one event when the table has an fk_event_id column.
	 */
	public static String getMaxChangeDateByEvent(String tableName, String eventId) {
		String modified_ts = null;
		Cursor rs = null;
		try {

			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			try {
				rs = db.rawQuery("SELECT MAX(modified) FROM " + tableName + " WHERE fk_event_id=?",
						new String[] { eventId });
			} catch (Exception e) {
				// If the filtered query cannot be prepared, for example when the table has no
				// fk_event_id column, this retries without the filter and takes the newest date
				// across all events.
				rs = db.rawQuery("SELECT MAX(modified) FROM " + tableName, null);
			}

			if (rs.moveToFirst()) {
				modified_ts = rs.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, rs);
		}
		// A table with no rows for the event gives NULL here, so the result becomes
		// Constants.EMPTY_DATE_STR.
		if (TextUtils.isEmpty(modified_ts)) {
			modified_ts = Constants.EMPTY_DATE_STR;
		}
		return modified_ts;
	}

	public static final String INSERT_LAST_SYNC_DATE = "INSERT OR REPLACE INTO last_sync_info "
			+ "(table_name, last_sync_date, fk_event_id) VALUES (?,?,?)";

	/**
	 * Uses the current event id from EventEdgeApplication.
	 */
	public static void updateLastModified(String tableName) {
		updateLastModified(tableName, EventEdgeApplication.EVENT_ID);
	}

	/**
	 * Saves the newest modified date now in the table as that table's last sync date for the
	 * event. After a delete that leaves the event with no rows, the stored value becomes
	 * Constants.EMPTY_DATE_STR.
	 */
	public static void updateLastModified(String tableName, String eventId) {
		SQLiteStatement statement = null;
		try {
			String dt = getMaxChangeDateByEvent(tableName, eventId);
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			statement = db.compileStatement(INSERT_LAST_SYNC_DATE);
			statement.bindString(1, tableName);
			statement.bindString(2, dt);
			statement.bindString(3, eventId);
			statement.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(statement, null);
		}

	}

	/**
	 * The zero date is written as literal text here rather than taken from Constants.
	 */
	private static final String RESET_LAST_SYNC_DATE = "UPDATE last_sync_info SET last_sync_date='0000-00-00 00:00:00' "
			+ "WHERE table_name=? AND fk_event_id = ?";

	/**
	 * Updates an existing last_sync_info row only. If the table has no row for the event, nothing
	 * changes, and getModified already returns the empty date in that case.
	 */
	public static void resetLastModified(String tableName, String eventId) {
		SQLiteStatement statement = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			statement = db.compileStatement(RESET_LAST_SYNC_DATE);
			statement.bindString(1, tableName);
			statement.bindString(2, eventId);
			statement.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(statement, null);
		}

	}

	/**
	 * Uses the current event id from EventEdgeApplication.
	 */
	public static String getModified(String tableName) {
		return getModified(tableName, EventEdgeApplication.EVENT_ID);
	}

	/**
	 * This method to get the last sync date (last modified date).
	 * 
	 * @param tableName
	 * @param eventId
	 * @return
	 */
	public static String getModified(String tableName, String eventId) {
		String ts = null;
		Cursor rs = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			rs = db.rawQuery(GET_LAST_MODIFIED, new String[] { tableName, eventId });
			if (rs.moveToFirst()) {
				ts = rs.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, rs);
		}
		// A stored literal text "null" is treated like a missing value, so callers always get a
		// usable date string.
		if (TextUtils.isEmpty(ts) || ts.equalsIgnoreCase("null")) {
			ts = Constants.EMPTY_DATE_STR;
		}
		return ts;
	}

	/**
	 * Deletes the event's favorites, then calls updateLastModified so the stored sync date
	 * reflects the now empty table.
	 */
	public static void clearEventFavorites(String eventId) {
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			String[] args = new String[] { eventId };
			db.delete("event_favorites", " fk_event_id = ? ", args);
			updateLastModified("event_favorites", eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same pattern as clearEventFavorites, for survey responses.
	 */
	public static void clearSurveyData(String eventId) {
		String tableName = "event_survey_responses";
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			db.delete(tableName, "fk_event_id=?", new String[] { eventId });
			updateLastModified(tableName, eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every sync marker of the event, so getModified returns Constants.EMPTY_DATE_STR for
	 * each table afterwards.
	 */
	private static void clearLastSync(String eventId) {
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			String tableName = "last_sync_info";
			db.delete(tableName, "fk_event_id=?", new String[] { eventId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Never returns null. A missing module or a missing title gives an empty string.
	 */
	public static String getModuleNameByFeature(int featureID) {
		String module = null;
		ModuleVO mVo = DashBoardDAO.getModuleVO(featureID, EventEdgeApplication.EVENT_ID);
		if (mVo != null) {
			module = mVo.getListing_menu_title();
		}
		if (module == null) {
			module = "";
		}
		return module;
	}

	/**
	 * 
	 * @param featureID
	 * @param defaultVal
	 *            : EmptyText which will be shown on a screen
	 * @return
	 */
	public static String getModuleEmptyText(int featureID, String defaultVal) {
		// Falls back to defaultVal both when the module is missing and when its empty text is null
		// or empty.
		ModuleVO mVo = DashBoardDAO.getModuleVO(featureID, EventEdgeApplication.EVENT_ID);
		return mVo != null ? TextUtils.isEmpty(mVo.getEmptyText()) ? defaultVal : mVo.getEmptyText() : defaultVal;
	}

	/**
	 * Returns false at once when no event is selected, without touching the database. A module
	 * counts as present when its home page row has status 'A' or 'H'.
	 */
	public static boolean hasFeature(int featureId) {
		boolean hasFeature = false;
		Cursor rs = null;
		if (EventEdgeApplication.EVENT_ID != null) {
			try {
				SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
				rs = db.rawQuery(HAS_FEATURE, new String[] { String.valueOf(featureId), EventEdgeApplication.EVENT_ID });
				if (rs.moveToNext()) {
					if (rs.getInt(0) > 0) {
						hasFeature = true;
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeResource(null, rs);
			}
		}
		return hasFeature;
	}

	/**
	 * Counting menu rows means that any number of matches above zero counts as present.
	 */
	private static final String HAS_FEATURE = "SELECT COUNT(menu_id) FROM event_home_page WHERE fk_feature_id=? AND (status = 'A' OR status = 'H') AND fk_event_id=?";

	/**
	 * Matches the feature id itself or any id in its block of extras, from featureId*1000+1 to
	 * featureId*1000+1000. For example, feature 8 matches 8 and 8001 through 9000. When
	 * includeHidden is false, the clause ends as "(status = 'A' OR 0)", so only active rows count.
	 */
	public static boolean hasFeatureOrExtra(int featureId, String eventId, boolean includeHidden) {
		boolean hasFeature = false;
		Cursor rs = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			StringBuilder whereClause = new StringBuilder();
			whereClause.append("fk_event_id=? AND (fk_feature_id=? OR fk_feature_id BETWEEN ? AND ?) AND (status = 'A'");
			if (includeHidden)
				whereClause.append(" OR status = 'H')");
			else
				whereClause.append(" OR 0)");
			int start = (featureId * 1000);
			rs = db.query("event_home_page", new String[] { "COUNT(menu_id)" }, whereClause.toString(), new String[] { eventId,
					String.valueOf(featureId), String.valueOf(start + 1), String.valueOf(start + 1000) }, null, null, null);
			if (rs.moveToNext()) {
				if (rs.getInt(0) > 0) {
					hasFeature = true;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, rs);
		}
		return hasFeature;
	}

	/**
	 * Uses the current event and counts active rows only.
	 */
	public static boolean hasFeatureOrExtra(int featureId) {
		return hasFeatureOrExtra(featureId, EventEdgeApplication.EVENT_ID, false);
	}

	// Insert error code into the Event Error Messages table.
	public static void insertErrorCode(JSONArray object) {

		SQLiteDatabase db = null;
		SQLiteStatement statement = null;
		try {
			db = DatabaseUtil.getDatabaseInstance();
			// One compiled statement is reused for every element. Each bind overwrites the last
			// one, since all six parameters are bound each time.
			statement = db.compileStatement(INSERT_ERROR_CODE);
			for (int i = 0; i < object.length(); i++) {
				JSONObject jsonObject = object.optJSONObject(i);
				statement.bindString(1, jsonObject.optString("event_error_message_id"));
				statement.bindString(2, jsonObject.optString("error_code"));
				statement.bindString(3, jsonObject.optString("error_msg"));
				// A row with no language id is stored as language "1".
				statement.bindString(4, jsonObject.optString("fk_language_id", "1"));
				statement.bindString(5, jsonObject.optString("modified"));
				statement.bindString(6, jsonObject.optString("status"));
				statement.execute();
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(statement, null);
		}
	}

	// Get error message for error code.
	public static String getErrorMessage(String errorCode, String defaultMsg) {
		SQLiteDatabase db = null;
		// Starts with defaultMsg, so it is returned when no active row matches or when the query
		// fails.
		String message = defaultMsg;
		Cursor rs = null;
		try {
			db = DatabaseUtil.getDatabaseInstance();
			rs = db.rawQuery(GET_ERROR, new String[] { errorCode });
			if (rs.moveToFirst()) {
				message = rs.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, rs);
		}
		return message;
	}

	/**
	 * With a single event, everything is wiped through logoutFromEventList. Otherwise only this
	 * event's data is cleared, and what stays selected depends on the login type.
	 */
	public static void logout(Activity context, String eventId, Constants.EventLoginType loginType) {
		// if Event list single
		if (EventEdgeApplication.singleEvent) {
			logoutFromEventList(context);
		} else {
			LanguagesDAO.resetCurrentLanguageCode();
			OneSignalUtil.deleteTag(eventId);
			// cancel notifications
			try {
				// The empty catch keeps a failure to cancel the notification from stopping the
				// rest of the logout.
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(IntentReceiver.getNotificationId(eventId));
			} catch (Exception e) {
			}

			deleteUserData(context, eventId, loginType);

			// if event list multi event
			if (EventEdgeApplication.appLoginType == Constants.AppLoginType.Pre
					|| loginType == Constants.EventLoginType.LoginRequired) {
				EventEdgeApplication.setCurrentEvent(null);
			} else {
				EventEdgeApplication.PROFILE_ID = null;
			}
		}
	}
	
	// clear data on user logout
	public static void deleteUserData(Context context, String eventId, Constants.EventLoginType loginType){
		// Clears the event's stored preferences first. Because clearLastSync runs before
		// clearSurveyData and clearEventFavorites, those two calls write new last_sync_info rows
		// for their own tables, holding the date of the emptied tables.
		EventPreferenceUtil.clear(eventId, loginType);
		// clear last sync info
		clearLastSync(eventId);
		// clear qr data
		ProfileDAO.clearQRData();
		// clear my schedule table
		ScheduleDAO.clearMyScheduleData(context, eventId);
		// clear survey responses
		clearSurveyData(eventId);
		// clear chat
		ChatDAO.clearChatData(eventId);
		ChatDAO.markAllChatAsRead(eventId);
		// clear connections
		clearConnections(eventId);
		// clear appuser data
		clearAppuserData(eventId);
		// clear gamification data
		GamificationDAO.clearCompletedTask(eventId);
		GamificationDAO.clearBonuses(eventId);
		// clear favorites
		clearEventFavorites(eventId);
		// clear travel links
		TravelDAO.clearTravelData(eventId);
		//Clear Message board
		MsgBoardDAO.clearMessages(eventId);
		
	}

	/**
	 * Deletes both connections and notifications for the event. A failure on the first delete
	 * skips the second.
	 */
	private static void clearConnections(String eventId) {
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			String[] args = new String[] { eventId };
			db.delete("acnt_my_connections", " fk_event_id = ? ", args);
			db.delete("acnt_notifications", " fk_event_id = ? ", new String[] { eventId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when context is null. Otherwise it deletes the whole database file, clears and
	 * re-creates both preference stores, deselects the event, and opens a new database.
	 */
	public static void logoutFromEventList(Context context) {
		if (context != null) {
			try {
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancelAll();
			} catch (Exception e) {
			}
			LanguagesDAO.resetCurrentLanguageCode();
			OneSignalUtil.deleteAllTags();
			ScheduleDAO.clearDeviceCalendarEvents(context, null);
			DatabaseUtil.deleteDatabase();
			SharedPreferenceUtil.clear();
			// clear all user preference
			UserPreferenceUtil.clear();
			// Saving right after clear writes the emptied preferences out before init loads them
			// again.
			SharedPreferenceUtil.save();
			// save user preference
			UserPreferenceUtil.save();
			// init shared preferences
			SharedPreferenceUtil.init(context);
			EventEdgeApplication.setCurrentEvent(null);
			// init user preferences
			UserPreferenceUtil.init(context);
			TwitterAuthActivity.logoutTwitter(context);
			// recreate db
			DatabaseUtil.init(context, context.getString(R.string.dbname), context.getResources().getInteger(
					R.integer.dbversion), new DatabaseConfig() {

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) throws Exception {
				}

				@Override
				public void onCreate(SQLiteDatabase db) throws Exception {
				}
			});
		}

	}

	/**
	 * Maps small field ids to their values for a record.
	 * 
	 * @param strID
	 *            SQL id list such as "(1,2)"
	 */

	public static HashMap<String, String> getSmallValueInfo(String scheduleID, String strID) {
		// Maps each small field id to its value for one record. If a field id appears more than
		// once, the row read last wins. Returns an empty map when nothing matches or when the
		// query fails.
		HashMap<String, String> customFieldsValues = new HashMap<>();
		Cursor rs = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			// strID is joined to the SQL as text and must be a list in parentheses, such as
			// CustomFields.ids from getSmallLable.
			rs = db.rawQuery(GET_VALUE_INFO_S + strID, new String[] { scheduleID });
			if (rs.moveToFirst()) {
				int FIELD_VALUE = rs.getColumnIndex("value");
				for (int i = 0; i < rs.getCount(); i++) {
					customFieldsValues.put(rs.getString(rs.getColumnIndex("fk_small_field_id")), rs.getString(FIELD_VALUE));
					rs.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, rs);
		}
		return customFieldsValues;
	}

	/**
	 * Holds the result of a label query. list is the fields in sort order, and ids is the same
	 * field ids as an SQL list such as "(3,7)". Both stay null when the feature has no active
	 * fields.
	 */
	public static class CustomFields {
		public ArrayList<CustomFieldVO> list;
		public String ids;
	}


	/**
	 * Step one of reading small custom fields: gets the labels and builds the id list that
	 * getSmallValueInfo needs.
	 */
	public static CustomFields getSmallLable(int scheduleFeatureId) {
		Cursor rs = null;
		StringBuffer strID = null;
		ArrayList<CustomFieldVO> customFieldsList = null;
		CustomFields customFields = new CustomFields();
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			rs = db.rawQuery(GET_LABEL_INFO_S, new String[] { scheduleFeatureId + "", EventEdgeApplication.EVENT_ID });
			if (rs.moveToFirst()) {
				int FIELD_NAME = rs.getColumnIndex("field_name");
				int SMALL_FIELD_ID = rs.getColumnIndex("small_field_id");
				int FIELD_TYPE_ID = rs.getColumnIndex("fk_field_type_id");
				int FIELD_SHOW_LABEL = rs.getColumnIndex("show_label");
				int FIELD_SHOW_VALUE = rs.getColumnIndex("show_value");
				customFieldsList = new ArrayList<>();
				strID = new StringBuffer();
				strID.append("(");
				// The comma goes before every id except the first. For ids 3 then 7 this builds
				// "(3,7)".
				for (int i = 0; i < rs.getCount(); i++) {
					if (i != 0) {
						strID.append(",");
					}
					strID.append(rs.getString(SMALL_FIELD_ID));
					CustomFieldVO cvo = new CustomFieldVO();
					cvo.setField_name(rs.getString(FIELD_NAME));
					cvo.setSmall_field_id(rs.getString(SMALL_FIELD_ID));
					cvo.setFk_field_type_id(rs.getString(FIELD_TYPE_ID));
					cvo.setShow_label(rs.getString(FIELD_SHOW_LABEL));
					cvo.setShow_value(rs.getString(FIELD_SHOW_VALUE));
					customFieldsList.add(cvo);
					rs.moveToNext();
				}
				strID.append(")");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, rs);
		}
		customFields.list = customFieldsList;
		// ids stays null when no rows came back, so callers must check it before passing it to
		// getSmallValueInfo.
		if (strID != null) {
			customFields.ids = strID.toString();
		}
		return customFields;
	}

	/**
	 * Large-field version of getSmallValueInfo, with the same rules for the strID list and for
	 * repeated ids.
	 */
	public static HashMap<String, String> getLargeValueInfo(String ScheduleID, String strID) {
		HashMap<String, String> customFieldsValues = new HashMap<>();
		Cursor rs = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			rs = db.rawQuery(GET_VALUE_INFO_L + strID, new String[] { ScheduleID + "" });
			if (rs.moveToFirst()) {
				int FIELD_VALUE = rs.getColumnIndex("value");
				for (int i = 0; i < rs.getCount(); i++) {
					customFieldsValues.put(rs.getString(rs.getColumnIndex("fk_large_field_id")), rs.getString(FIELD_VALUE));
					rs.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, rs);
		}
		return customFieldsValues;
	}

	/**
	 * Large-field version of getSmallLable. Its CustomFieldVO entries get no field type, since the
	 * query does not select one.
	 */
	public static CustomFields getLargeLabelInfo(int scheduleFeatureId) {
		Cursor rs = null;
		StringBuffer strID = null;
		ArrayList<CustomFieldVO> customFieldsList = null;
		CustomFields customFields = new CustomFields();
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			rs = db.rawQuery(GET_LABEL_INFO_L, new String[] { scheduleFeatureId + "", EventEdgeApplication.EVENT_ID });
			if (rs.moveToFirst()) {

				int FIELD_NAME = rs.getColumnIndex("field_name");
				int LARGE_FIELD_ID = rs.getColumnIndex("large_field_id");
				int FIELD_SHOW_LABEL = rs.getColumnIndex("show_label");
				int FIELD_SHOW_VALUE = rs.getColumnIndex("show_value");
				customFieldsList = new ArrayList<>();
				strID = new StringBuffer();
				strID.append("(");
				for (int i = 0; i < rs.getCount(); i++) {
					if (i != 0) {
						strID.append(",");
					}
					strID.append(rs.getString(LARGE_FIELD_ID));
					CustomFieldVO cvo = new CustomFieldVO();
					cvo.setField_name(rs.getString(FIELD_NAME));
					cvo.setLarge_field_id(rs.getString(LARGE_FIELD_ID));

					cvo.setShow_label(rs.getString(FIELD_SHOW_LABEL));
					cvo.setShow_value(rs.getString(FIELD_SHOW_VALUE));
					customFieldsList.add(cvo);
					rs.moveToNext();
				}
				strID.append(")");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, rs);
		}
		customFields.list = customFieldsList;
		if (strID != null) {
			customFields.ids = strID.toString();
		}
		return customFields;
	}

	// Insert app user records.

	public static void insertAppUsersData(JSONArray data, String eventID) {
		SQLiteDatabase db = null;
		SQLiteStatement statement = null;
		try {
			db = DatabaseUtil.getDatabaseInstance();
			statement = db.compileStatement(INSERT_APP_USER_DATA);
			int size = data.length();
			for (int i = 0; i < size; i++) {
				// The try inside the loop lets one bad element be skipped while the rest are still
				// saved.
				try {
					JSONObject response = data.optJSONObject(i);
					// optInt gives 0 for a missing or non-numeric value, so such rows are stored
					// with id 0.
					statement.bindLong(1, response.optInt("connection_id"));
					statement.bindLong(2, response.optInt("record_id"));
					statement.bindLong(3, response.optInt("feature_id"));
					statement.bindString(4, response.optString("modified"));
					statement.bindString(5, response.optString("status"));
					statement.bindString(6, eventID);
					statement.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(statement, null);
		}
	}

	private static final String INSERT_APP_USER_DATA = "INSERT OR REPLACE INTO app_user (connection_id, record_id, feature_id, modified, status, fk_event_id) VALUES (?,?,?,?,?,?)";

	/**
	 * Called from deleteUserData on logout.
	 */
	private static void clearAppuserData(String eventId) {
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			db.delete("app_user", "fk_event_id=?", new String[] { eventId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Custom sharing tags of a record

	private static final String GET_CUSTOM_SHARING_TAG = "SELECT value FROM event_small_aux_data WHERE fk_small_field_id IN(SELECT small_field_id FROM event_small_aux WHERE fk_field_type_id IN (23,17) AND fk_feature_id=?) AND fk_record_id=?";
	/**
	 * Finds the profile behind a record of a module, excluding profiles with status 'D' or 'I'.
	 */
	public static final String IS_AVAILABLE_FOR_CHAT = "SELECT profile_id FROM acnt_profiles WHERE row_id = ? AND fk_feature_id = ? AND status != 'D' AND status != 'I' AND fk_event_id = ? ";
	/**
	 * Finds a profile's record id; only active profiles match.
	 */
	public static final String GET_ROW_ID_FROM_PROFILE_ID = "SELECT row_id FROM acnt_profiles WHERE profile_id = ? AND status = 'A' AND fk_event_id = ? ";

	/**
	 * Sharing is on only when has_sharing is exactly 1. No row and any failure both give false.
	 */
	public static boolean isHasSharing(int feature_id) {
		boolean has;
		Cursor rsType = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			rsType = db.rawQuery(HAS_SHARING, new String[] { String.valueOf(feature_id), EventEdgeApplication.EVENT_ID });
			if (rsType.moveToFirst()) {
				has = rsType.getInt(0) == 1;

			} else {
				has = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			has = false;
		} finally {
			DatabaseUtil.closeResource(null, rsType);
		}
		return has;
	}

	/**
	 * Get the custom Sharing Hash Tag
	 *
	 * @param featureId
	 * @param recordId
	 * @return tagString
	 */
	public static String getSharingText(int featureId, String recordId) {
		// Stays null until there is something to add, so the method returns an empty string rather
		// than only spaces.
		StringBuilder sb = null;
		if (featureId > 0) {
			Cursor rsCustomTag = null;
			try {
				SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
				rsCustomTag = db.rawQuery(GET_CUSTOM_SHARING_TAG, new String[] { String.valueOf(featureId), recordId });
				if (rsCustomTag.moveToFirst()) {
					sb = new StringBuilder();
					// Each tag is added with a space in front. For tags "#a" and "#b" plus a post
					// term "#ev", the result is " #a #b #ev", including the leading space.
					do {
						final String tag = rsCustomTag.getString(0);
						sb.append(" ").append(tag);
					} while (rsCustomTag.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeResource(null, rsCustomTag);
			}
		}
		String twitterPostTerm;
		// The post term from SocialSettings is added only when feature 14 is present for the
		// current event.
		final boolean isHashTagEnable = hasFeature(14);
		if (isHashTagEnable) {
			twitterPostTerm = SocialSettings.getString(Constants.TWITTER_POST_TERM, EventEdgeApplication.EVENT_ID);
		} else {
			twitterPostTerm = "";
		}
		if (!TextUtils.isEmpty(twitterPostTerm)) {
			if (sb == null) {
				sb = new StringBuilder();
			}
			sb.append(" ").append(twitterPostTerm);
		}
		return sb != null ? sb.toString() : "";
	}

	/**
	 * Is sharing type is custom
	 *
	 * @return true id sharing box is custom else false
	 */
	public static boolean isSharingTypeCustom() {
		// Reads a social setting for the current event.
		return SocialSettings.getBoolean("sharebox_type", EventEdgeApplication.EVENT_ID);
	}

	// To check auto hide on report setting
	public static boolean isFeedAutoHideOnReport() {
		// Reads an event setting for the current event.
		return EventSettings.getBoolean("auto_hide_reported_feed", EventEdgeApplication.EVENT_ID);
	}

	// Check the setting for contact swap, exhibitor comment, exhibitor like,
	// exhibitor private msg.

	public static boolean isSocialFeatureAvailale(String preference) {
		// Starts false, so a failure caught below also gives false.
		boolean isSocialFeatureAvailale = false;
		try {
			if (EventSettings.getBoolean(preference, EventEdgeApplication.EVENT_ID)) {
				boolean isContactSwap = false;
				// Only contact_swap has extra rules: the user must be logged in, and the event
				// must not have acnt_preconnected set. Any other preference needs only its own
				// setting.
				if (preference.equals("contact_swap")) {
					if (EventPreferenceUtil.getBoolean("logged_in", EventEdgeApplication.EVENT_ID)
							&& !EventSettings.getBoolean("acnt_preconnected", EventEdgeApplication.EVENT_ID)) {
						isContactSwap = true;
					} else {
						isContactSwap = false;
					}
				} else {
					isContactSwap = true;
				}
				if (isContactSwap) {
					isSocialFeatureAvailale = true;
				}

			} else {
				isSocialFeatureAvailale = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSocialFeatureAvailale;
	}

	// Saving favorites

	private static final String INSERT_FAVORITES = "INSERT OR REPLACE INTO event_favorites (fk_feature_id,fk_row_id,modified,status, fk_event_id) values(?,?,?,?,?)";

	/**
	 * Each row carries its own fk_event_id from the JSON. Elements that are not objects are
	 * skipped.
	 */
	public static void saveFavorites(JSONArray data) {
		SQLiteStatement statement = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			statement = db.compileStatement((INSERT_FAVORITES));

			for (int i = 0; i < data.length(); i++) {
				JSONObject obj = data.optJSONObject(i);
				if (obj != null) {
					statement.bindString(1, obj.optString("fk_feature_id"));
					statement.bindString(2, obj.optString("fk_row_id"));
					statement.bindString(3, obj.optString("modified"));
					statement.bindString(4, obj.optString("status"));
					statement.bindString(5, obj.optString("fk_event_id"));
					statement.execute();
					// clearBindings resets the parameters before the next row is bound.
					statement.clearBindings();
				}
			}

		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(statement, null);
		}
	}

	// Insert UserGroups.
	private static final String INSERT_ATTENDEE_GROUP = "INSERT OR REPLACE INTO my_attendee_groups(app_group_user_id,fk_group_id,fk_event_id,modified,status) values(?,?,?,?,?)";

	/**
	 * Same pattern as saveFavorites, for the user's attendee group memberships.
	 */
	public static void saveAttendeeGroup(JSONArray data) {

		SQLiteStatement statement = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			statement = db.compileStatement((INSERT_ATTENDEE_GROUP));
			JSONObject obj;
			for (int i = 0; i < data.length(); i++) {
				obj = data.optJSONObject(i);
				if (obj != null) {
					statement.bindString(1, obj.optString("app_group_user_id"));
					statement.bindString(2, obj.optString("fk_group_id"));
					statement.bindString(3, obj.optString("fk_event_id"));
					statement.bindString(4, obj.optString("modified"));
					statement.bindString(5, obj.optString("status"));
					statement.execute();
					statement.clearBindings();
				}
			}

		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(statement, null);
		}
	}

	/**
	 * Adds or removes one favorite for the current event. The insert sets status 'A' and leaves
	 * modified empty.
	 */
	public static void updateFavorites(String record_id, String featureId, boolean isFavorite) {
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			if (isFavorite) {
				db.execSQL(INSERT_FAVORTIE_RECORD, new String[] { featureId, record_id, "A", EventEdgeApplication.EVENT_ID });
			} else {
				db.execSQL(DELETE_FAVORITE, new String[] { featureId, record_id, EventEdgeApplication.EVENT_ID });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * clear tables other than lookup on language change
	 * 
	 * @param langId
	 * @param eventId
	 */
	public static void clearDataForLanguageChange(String langId, String eventId) {
		// reset language code
		LanguagesDAO.resetCurrentLanguageCode();
		// save current selected langId to shared pref
		EventPreferenceUtil.savePreference("language_id", langId, eventId);
		// reset translation timestamp
		EventPreferenceUtil.savePreference("translation_till_ts_" + langId, "0", eventId);
		// reset log id
		EventPreferenceUtil.savePreference("log_id", "0", eventId);
		// save pref key for reload tabs to ensure icon changes
		SharedPreferenceUtil.putValue("key_reload_for_lang_change", true);
		SharedPreferenceUtil.save();

		ProfileDAO.clearProfileFieldSettings(eventId);
		//Clear Message board
		MsgBoardDAO.clearMessages(eventId);
		//Clear travel data
		TravelDAO.clearTravelData(eventId);
		
		// clear bonus_redeem_log
		GamificationDAO.clearGamificationData("gmfn_bonus_redeem_log", eventId);
		// clear bonus_rule_redeem_log
		GamificationDAO.clearGamificationData("gmfn_bonus_rule_redeem_log", eventId);
		
		MaterialsDAO.resetDownloadchangeDownloadStatus(eventId);
	}

	// Insert or replace rating rows.
	private final static String INSERT_RATING_DATA = "INsert OR REPLACE INTO event_rating (row_id, fk_small_field_id, is_rated, my_rating, "
			+ "has_avg_rating, avg_rate,modified,status) VALUES (?,?,?,?,?,?,?,?)";

	/**
	 * Does nothing for null or empty data. With isOfflineRatingPost, modified is stored as
	 * Constants.EMPTY_DATE_STR instead of the server value.
	 */
	public static void insertRatingData(JSONArray data, boolean isOfflineRatingPost) {
		SQLiteStatement statement = null;
		try {

			if (data != null && data.length() > 0) {
				SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
				statement = db.compileStatement(INSERT_RATING_DATA);
				for (int i = 0; i < data.length(); i++) {
					JSONObject obj = data.optJSONObject(i);
					if (obj != null) {
						statement.bindString(1, obj.optString("row_id"));
						statement.bindString(2, obj.optString("field_id"));
						statement.bindString(3, obj.optString("is_rated"));
						statement.bindString(4, obj.optString("my_rating"));
						statement.bindString(5, obj.optString("has_avg_rating"));
						statement.bindString(6, obj.optString("avg_rate"));
						statement.bindString(7, isOfflineRatingPost ? Constants.EMPTY_DATE_STR : obj.optString("modified"));
						statement.bindString(8, obj.optString("status"));
						statement.execute();
						statement.clearBindings();
					}

				}

			}

		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(statement, null);
		}

	}

	/**
	 * Records the user's own rating locally on the row matched by record and small field id.
	 */
	public static void insertRatingOfflineData(String showCaseId, String smallFieldId, String myRate) {
		SQLiteStatement statement = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			statement = db.compileStatement(INSERT_OFFLINE_RATING_DATA);
			// is_rated is "0" only when myRate is exactly "0.0"; any other text marks it rated.
			// For example, "4.5" stores is_rated "1", while "0" also stores "1". myRate must not
			// be null.
			statement.bindString(1, myRate.equalsIgnoreCase("0.0") ? "0" : "1");
			statement.bindString(2, myRate);
			statement.bindString(3, showCaseId);
			statement.bindString(4, smallFieldId);
			statement.execute();
			statement.clearBindings();
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(statement, null);
		}
	}

	/**
	 * Reduces an extra module id to its base id by whole division by 1000. For example, 8003
	 * becomes 8, while 1000 itself is not above 1000 and is returned unchanged.
	 */
	public static int is(int featureId) {
		return featureId > 1000 ? featureId / 1000 : featureId;
	}

	/**
	 * Check if chat is available for specified feature id and record id
	 * 
	 * @param rowId
	 * @param featureId
	 * @return true if chat feature is available else false
	 */
	public static boolean isChatAvailable(String rowId, String featureId) {
		// All three checks must pass in order: chat is enabled for the feature, the record has a
		// profile, and that profile is not the current user. The profile lookup runs twice, so it
		// costs two queries.
		return EventSettings.getBoolean("enable_chat_for_" + featureId, EventEdgeApplication.EVENT_ID)
				&& !TextUtils.isEmpty(getProfileIdForRowId(rowId, featureId))
				&& !getProfileIdForRowId(rowId, featureId).equalsIgnoreCase(EventEdgeApplication.PROFILE_ID);
	}

	/**
	 * Returns the profile id behind a module record, or null when there is none or the query
	 * fails.
	 */
	public static String getProfileIdForRowId(String rowId, String featureId) {
		Cursor rsProfile = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			rsProfile = db.rawQuery(IS_AVAILABLE_FOR_CHAT,
					new String[] { rowId, featureId, EventEdgeApplication.EVENT_ID });
			if (rsProfile.moveToFirst()) {
				String profileId = rsProfile.getString(0);
				return profileId;
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, rsProfile);
		}
		return null;
	}

	/**
	 * Returns null when no active profile matches or the query fails.
	 */
	public static String getRowIdFromProfileId(String profileId) {
		Cursor rsRowId = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			rsRowId = db.rawQuery(GET_ROW_ID_FROM_PROFILE_ID, new String[] { profileId, EventEdgeApplication.EVENT_ID });
			if (rsRowId.moveToFirst()) {
				String rowId = rsRowId.getString(0);
				return rowId;
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, rsRowId);
		}
		return null;
	}

	/**
	 * Returns the profile's module id as text, or null.
	 */
	public static String getFeatureIdFromProfileId(String profileId) {
		Cursor rsFeatureId = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			rsFeatureId = db.rawQuery(GET_FEATURE_ID_FROM_PROFILE_ID, new String[] { profileId,
					EventEdgeApplication.EVENT_ID });
			if (rsFeatureId.moveToFirst()) {
				String featureId = rsFeatureId.getString(0);
				return featureId;
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, rsFeatureId);
		}
		return null;
	}

	/**
	 * Feature 26 opens the profile, 8 and its extras the exhibitor, 4 and its extras the speaker
	 * (as DashBoardActivity.checkExtraModule tells), as far as the event has that module. Returns
	 * null when no branch matches. The row id for the profile must parse as a long, or Long.parseLong throws.
	 */
	public static Intent getDetailActivityIntent(Context context, final String profileId) {
		final String featureId = CommonsDAO.getFeatureIdFromProfileId(profileId);
		if (!TextUtils.isEmpty(featureId)) {
			// featureId must be numeric text, or Integer.parseInt throws NumberFormatException.
			final int feature = Integer.parseInt(featureId);
			if (feature == 26) {
				return ProfileDetailActivity.getIntent(context, profileId);
			} else if (hasFeatureOrExtra(8) && DashBoardActivity.checkExtraModule(feature, 8)) {
				return ExhibitorDetailActivity.getIntent(context,
						Long.parseLong(CommonsDAO.getRowIdFromProfileId(profileId)), false);
			} else if (hasFeatureOrExtra(4) && DashBoardActivity.checkExtraModule(feature, 4)) {
				return SpeakerDetailActivity.getIntent(context, Long.parseLong(CommonsDAO.getRowIdFromProfileId(profileId)));
			}
		}
		return null;
	}

	/**
	 * True when at least one enable_chat_for_ setting of the current event is active and set to 1.
	 * No row and a caught failure both give false.
	 */
	public static boolean isChatAvailableForAnyFeature() {
		boolean isChatAvailableForAnyFeature = false;
		Cursor rs = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			rs = db.rawQuery(IS_CHAT_AVAILABLE_FORN_ANY_MODULE, new String[] { EventEdgeApplication.EVENT_ID });
			if (rs.moveToFirst()) {

				int count = rs.getInt(0);
				if (count > 0) {
					isChatAvailableForAnyFeature = true;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, rs);
		}
		return isChatAvailableForAnyFeature;
	}
}
