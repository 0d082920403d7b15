/*
 * Stores, counts and removes event-scoped social notifications in the acnt_notifications SQLite
 * table. The add methods write rows of type 1 (contact request), 2 (chat) or 3 (team request)
 * through one shared INSERT OR REPLACE statement, each tagged with EventEdgeApplication.EVENT_ID.
 * The read queries are assembled at run time: the list query gets its type filter from feature
 * checks, and the count query can gain a chat-read subquery. Every method catches and prints
 * exceptions instead of throwing, so callers see null, zero or an unchanged table on failure.
 */
package com.ralnevel.android.eventedge.social;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;

public class NotificationDAO {

	/**
	 * Column order here fixes the bind indexes 1 to 6 used by every add method.
	 */
	private final static String INSERT_NOTIFICATION = "INSERT OR REPLACE INTO acnt_notifications(title,title2,type,action_id,timestamp,fk_event_id) VALUES(?,?,?,?,?,?)";

	/**
	 * main_title is the full name when first plus last name adds more than the single joining
	 * space, otherwise nick_name. sub_title joins designation and company with ", " when both are
	 * non-empty. Only notifications whose sender profile has status 'A' are returned. The LEFT
	 * JOIN leaves msg_count null when chat_read has no row. "#1" is replaced by a comma-separated
	 * list of types.
	 */
	private static final String GET_NOTIFICATION = "SELECT id AS _id, CASE WHEN "
		+ "LENGTH(first_name || ' ' || last_name) > 1 THEN first_name || ' ' || last_name ELSE nick_name END "
		+ "AS main_title,"
		+ " CASE WHEN (designation != '' AND company != '') THEN designation  || ', ' || company "
		+ "WHEN designation = '' THEN company WHEN company = '' THEN designation ELSE ''END AS sub_title,"
		+ " action_id, type, picture AS icon, title, title2, chat_read.read AS msg_count "
		+ "FROM acnt_notifications JOIN acnt_profiles ON action_id = profile_id AND "
		+ "acnt_profiles.status = 'A'" + "LEFT JOIN chat_read ON action_id = fk_profile_id "
		+ "WHERE acnt_notifications.fk_event_id=? AND type IN " + "(#1) ORDER BY timestamp DESC";
	/**
	 * "#" is replaced either by GET_CHAT_COUNT or by an empty string, so the first column is
	 * either the plain count or that count plus unread chats.
	 */
	private static final String GET_NOTIFICATION_COUNT = "SELECT COUNT(id)  # FROM acnt_notifications an "
		+ "WHERE an.fk_event_id=? AND an.type != 2";
	/**
	 * SUM over (read > 0) counts chat_read rows with a positive read value for active profiles,
	 * and ifnull turns "no rows" into 0. Its "?" is an extra placeholder, so callers must bind the
	 * event id twice.
	 */
	public static final String GET_CHAT_COUNT = " + (SELECT ifnull(SUM(ifnull(read, 0)>0),0) FROM chat_read "
		+ "JOIN acnt_profiles ON profile_id = fk_profile_id WHERE fk_event_id=? AND " + "acnt_profiles.status = 'A')"
		+ " AS msg_count ";
	/**
	 * Hiding a notification is done by deleting its row.
	 */
	private static final String CHANGE_VISIBILITY = "DELETE FROM acnt_notifications WHERE id  = ?";
	private static final String CHANGE_VISIBILITY2 = "DELETE FROM acnt_notifications WHERE action_id = ? "
		+ "AND type = ?";

	/**
	 * Removes every notification of a type whose title2 matches, such as all chat rows from one
	 * sender.
	 */
	private static final String CHANGE_VISIBILITY_EXTRA2 = "DELETE FROM acnt_notifications WHERE title2 = ? "
		+ "AND type = ?";

	private static final String GET_NOTIFICATION_DETAIL = "SELECT id,title,title2,action_id,type FROM "
		+ "acnt_notifications " + "WHERE id = ?";

	private static final String GET_PROFILE_INFO = "SELECT first_name,last_name,nick_name,company,designation "
		+ "FROM acnt_profiles " + "WHERE profile_id = ?";

	/**
	 * Get the Notifications Details from the database.
	 * 
	 * @return {@link SQLiteCursorLoader}
	 */
	static SQLiteCursorLoader getNotifications(Context context) {
		try {
			StringBuilder builder = new StringBuilder();
			// Builds the IN list from enabled features. For example, with contact swap and feature
			// 31 on but chat off, the list is "1,3".
			if (CommonsDAO.hasFeature(28) || CommonsDAO.isChatAvailableForAnyFeature()) {
				builder.append(String.valueOf(2));
			}
			if (CommonsDAO.isSocialFeatureAvailale("contact_swap")) {
				if (builder.length() > 0) {
					builder.append(",");
				}
				builder.append(String.valueOf(1));
			}
			if (CommonsDAO.hasFeature(31)) {
				if (builder.length() > 0) {
					builder.append(",");
				}
				builder.append(String.valueOf(3));
			}
			String query = GET_NOTIFICATION.replaceAll("#1", builder.toString());
			// The loader runs the query later, binding the current event id to the single "?".
			return new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(), query, new String[] { EventEdgeApplication.EVENT_ID });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int getNotificationCount() {
		int msgCount = 0;
		Cursor cursor = null;
		try {
			String searchString;
			String[] arg;
			// The count uses hasFeatureOrExtra, while the list query uses hasFeature.
			if (CommonsDAO.hasFeatureOrExtra(28) || CommonsDAO.isChatAvailableForAnyFeature()) {
				// With chat on, the query becomes "SELECT COUNT(id) + (SELECT ...) AS msg_count
				// FROM ...", which yields one combined number.
				searchString = GET_NOTIFICATION_COUNT.replace("#", GET_CHAT_COUNT);
				// Both placeholders take the event id: one in the subquery and one in the WHERE
				// clause.
				arg = new String[] { EventEdgeApplication.EVENT_ID, EventEdgeApplication.EVENT_ID };
			} else {
				searchString = GET_NOTIFICATION_COUNT.replace("#", "");
				arg = new String[] { EventEdgeApplication.EVENT_ID };
			}
			StringBuilder builder = new StringBuilder();
			builder.append(searchString);
			// Appends an exclusion for each notification type whose feature check fails.
			if (!CommonsDAO.isSocialFeatureAvailale("contact_swap")) {
				builder.append(" AND an.type != ").append(1);
			}
			if (!CommonsDAO.hasFeatureOrExtra(31)) {
				builder.append(" AND an.type != ").append(3);
			}
			if (!CommonsDAO.hasFeatureOrExtra(28)) {
				builder.append(" AND an.type != ").append(2);
			}
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(builder.toString(), arg);
			// Leaves msgCount at 0 when the query returns no row.
			if (null != cursor && cursor.moveToFirst()) {
				msgCount = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return msgCount;
	}

	static void changeNotificationVisibility(String id) {
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			db.execSQL(CHANGE_VISIBILITY, new String[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void changeNotificationVisibility(String actionId, String type) {
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			db.execSQL(CHANGE_VISIBILITY2, new String[] { actionId, type });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void changeNotificationVisibilityByExtra2(String extra2, int type) {
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			db.execSQL(CHANGE_VISIBILITY_EXTRA2, new String[] { extra2, String.valueOf(type) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addNewContactRequestNotification(String from, boolean updateCount, String time) {
		Cursor cursor = null;
		SQLiteStatement insert = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			// Looks up the sender's profile to build the title and subtitle that are stored with
			// the notification.
			cursor = db.rawQuery(GET_PROFILE_INFO, new String[] { from });
			String title = "";
			StringBuilder content = new StringBuilder();
			if (cursor.moveToFirst()) {
				title = (cursor.getString(0) + " " + cursor.getString(1)).trim();
				// If first and last name trim to nothing, the nickname is used instead.
				if (TextUtils.isEmpty(title)) {
					title = cursor.getString(2);
				}
				content.append(cursor.getString(3));
				String designation = cursor.getString(4);
				// A separator is added only when both parts exist. For example, company "Acme" and
				// designation "Manager" give "Acme, Manager", and an empty company gives just
				// "Manager".
				if (content.length() > 0 && !TextUtils.isEmpty(designation)) {
					content.append(", ");
				}
				content.append(designation);
			}
			// The insert also runs when no profile row was found, storing an empty title and
			// subtitle.
			insert = db.compileStatement(NotificationDAO.INSERT_NOTIFICATION);
			insert.bindString(1, title);
			insert.bindString(2, content.toString());
			// Type 1 is the same value the list query includes when contact swap is available.
			insert.bindLong(3, 1);
			insert.bindString(4, from);
			insert.bindString(5, time);
			insert.bindString(6, EventEdgeApplication.EVENT_ID);
			insert.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(insert, cursor);
		}
	}
	
	public static void addTeamRequestNotification(String from, String title, String teamName, boolean updateCount, String time) {
		SQLiteStatement insert = null;
		try {
			insert = DatabaseUtil.getDatabaseInstance().compileStatement(NotificationDAO.INSERT_NOTIFICATION);
			insert.bindString(1, title);
			insert.bindString(2, teamName);
			// Type 3 is the same value that feature 31 controls in the list and count queries.
			insert.bindLong(3, 3);
			insert.bindString(4, from);
			insert.bindString(5, time);
			insert.bindString(6, EventEdgeApplication.EVENT_ID);
			insert.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(insert, null);
		}
	}

	public static void addNewChatNotification(String from, String content, String time) {
		Cursor cursor = null;
		SQLiteStatement insert = null;
		try {
			insert = DatabaseUtil.getDatabaseInstance().compileStatement(NotificationDAO.INSERT_NOTIFICATION);
			// Chat rows put the message text in title and the sender id in both title2 and
			// action_id. This is why changeNotificationVisibilityByExtra2 can delete them by
			// sender.
			insert.bindString(1, content);
			insert.bindString(2, from);
			insert.bindLong(3, 2);
			insert.bindString(4, from);
			insert.bindString(5, time);
			insert.bindString(6, EventEdgeApplication.EVENT_ID);
			insert.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(insert, cursor);
		}
	}

	/**
	 * get the notification details from database based on id of notification.
	 * 
	 * @param id {@link String}
	 * @return {@link NotificationVO} which contains details of notification.
	 */
	static NotificationVO getNotification(String id) {
		Cursor cursor = null;
		NotificationVO vo = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GET_NOTIFICATION_DETAIL, new String[] { id });
			// vo stays null when no row has this id or the query fails.
			if (cursor.moveToFirst()) {
				vo = new NotificationVO();
				vo.id = cursor.getString(0);
				// extra1 and extra2 carry the title and title2 columns, whose meaning depends on
				// type.
				vo.extra1 = cursor.getString(1);
				vo.extra2 = cursor.getString(2);
				vo.actionId = cursor.getString(3);
				vo.type = cursor.getInt(4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return vo;

	}

	/**
	 * POJO class to hold notification details.
	 * 
	 */
	static class NotificationVO {
		public String id = null;
		public int type = 0;
		String extra1 = null;
		String extra2 = null;
		String actionId = null;
	}
}
