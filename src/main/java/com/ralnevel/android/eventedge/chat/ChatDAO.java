package com.ralnevel.android.eventedge.chat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.social.NotificationDAO;
import com.ralnevel.android.eventedge.util.SocialSettings;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static access to the chat tables. Errors are printed and swallowed, so callers get 0, false or
 * no change instead of an exception.
 */
public class ChatDAO {

	public static final int LAST_NAME = 1;

	private final static String INSERT_CONVERSATIONS = "INSERT OR REPLACE into chat_conversations (pk_chat_id,from_profile_id,to_profile_id,fk_event_id,msg,modified,status) values(?,?,?,?,?,?,?)";
	private final static String UPDATE_CHAT_CNT = "UPDATE chat_read set read=read+1 WHERE fk_profile_id=?";
	private static final String SELECT_CHAT_PROFILE_EXIST = "SELECT fk_profile_id from chat_read where fk_profile_id =?";
	private static final String INSERT_UNREAD_CHAT_CNT = "INSERT OR REPLACE into chat_read(fk_profile_id,read) values(?,1)";

	/**
	 * Returns messages in either direction between the given profile and the other side. The first
	 * two placeholders are the same id and the third is the event. Rows with an empty pk_chat_id
	 * are left out.
	 */
	private final static String GET_CHAT_CONVERSATIONS = "SELECT pk_chat_id as _id,TRIM(first_name ||' '|| last_name) AS title,profile_id, msg,cc.modified,picture, cc.status FROM chat_conversations cc "
		  + "LEFT JOIN acnt_profiles ON acnt_profiles.profile_id = from_profile_id" + "\tWHERE cc.status IN ('A', 'P') AND (from_profile_id=? OR to_profile_id=?) AND cc.fk_event_id = ? AND pk_chat_id != '' ORDER BY  l_ts, _id";

	/**
	 * This is only the head of the query. It must be followed by _SEARCH or _ALL, which close the
	 * subquery. _id is the other participant: the sender when this profile is the receiver,
	 * otherwise the receiver. The first placeholder is this profile. cnt is NULL when there is no
	 * chat_read row.
	 */
	private final static String GET_RECENT_CHAT_CONVERSATIONS = "SELECT * FROM (" + "SELECT pk_chat_id as chat_id,  TRIM(first_name ||' '|| last_name) AS title," + "\t \tmsg, "
	  + "cc.modified AS modified, picture , (CASE WHEN  to_profile_id=? THEN from_profile_id ELSE to_profile_id END) AS  _id  , read AS cnt  , 'A'  AS  source, 1 AS sync , 0 as is_admin_msg"
	  + " from\tchat_conversations cc " + " JOIN acnt_profiles ON acnt_profiles.profile_id =  _id AND acnt_profiles.status !='D'"
	  + " LEFT JOIN chat_read ON chat_read.fk_profile_id =  _id\t";

	/**
	 * The placeholders are the LIKE pattern, then the event. GROUP BY _id gives one row per
	 * counterpart, but SQLite does not guarantee which row's msg and modified are kept. Self-chats
	 * are excluded.
	 */
	private final static String GET_RECENT_CHAT_CONVERSATIONS_SEARCH = " WHERE title LIKE ? and cc.status = 'A' AND from_profile_id != to_profile_id " + "AND cc.fk_event_id =? ORDER BY pk_chat_id) GROUP BY _id  ";

	private final static String GET_RECENT_CHAT_CONVERSATIONS_ALL = " WHERE cc.status = 'A' AND from_profile_id != to_profile_id " + "AND cc.fk_event_id =? ORDER BY pk_chat_id) GROUP BY _id ";

	private final static String GET_UNREAD_COUNT = "SELECT count(fk_profile_id) AS cnt FROM chat_read LEFT JOIN acnt_profiles ON acnt_profiles.profile_id = fk_profile_id "
	  + "WHERE fk_event_id=? AND acnt_profiles.status = 'A' AND read > 0 ";

	private final static String MARK_CHAT_AS_READ = "UPDATE chat_read set read = 0 WHERE fk_profile_id= ? ";

	private final static String MARK_ALL_CHAT_AS_READ_ALL_EVENT = "UPDATE chat_read SET read=0 WHERE fk_profile_id IN (SELECT profile_id FROM acnt_profiles WHERE fk_event_id=?)";

	private static final String CHAT_ORDER_BY = " GROUP BY is_admin_msg ORDER BY is_admin_msg DESC, modified DESC  ";

	/**
	 * Appended after the GROUP BY as a UNION arm. Its 10 columns must match the recent query's
	 * column order. MAX without GROUP BY always yields exactly one row, taking the other columns
	 * from the latest post, or NULLs when nothing matches. The placeholders are the event, then
	 * the current event time.
	 */
	private static final String GET_LAST_MSG_ADMIN = " UNION " + "SELECT message_id AS chat_id , TRIM(nick_name) AS title, "
	  + " TRIM(message_text) AS msg, "
		  + "    MAX(post_time) as modified , '' AS picture , "
	  + " message_id AS _id, 0 AS cnt , source, sync , 1 as is_admin_msg" + " FROM event_chat_messages " 
	  + " LEFT JOIN app_user ON app_user.record_id = event_chat_messages.message_id AND app_user.status  = 'A' " 
	  + " AND app_user.feature_id = 9 "
	  + " WHERE event_chat_messages.fk_event_id= ? AND event_chat_messages.status = 'A'"
	  + " AND source = 'A' AND scheduled_on <= ? " +
				" AND (app_user.connection_id IS NOT NULL OR is_private = 0) ";

	/**
	 * Matches a local row by its l_ts. It stores the server id, sets status 'A' and resets l_ts to
	 * "0".
	 */
	private final static String UPDATE_CHAT = "UPDATE chat_conversations SET pk_chat_id=?,status=?,l_ts=? WHERE l_ts=?";

	private final static String GET_UNREAD_COUNT_FOR_PROFILE = "SELECT read FROM chat_read WHERE fk_profile_id = ?";

	/**
	 * Counts profiles with unread messages in this event, not individual messages.
	 */
	public static int getUnreadCount() {
	    Cursor cursor = null;
	    int count = 0;
	    try {
	    	StringBuilder buffer = new StringBuilder(GET_UNREAD_COUNT);
			String[] arr = new String[] { EventEdgeApplication.EVENT_ID };
			SQLiteDatabase database = DatabaseUtil.getDatabaseInstance();

		    cursor = database.rawQuery(buffer.toString(), arr);
			if (cursor != null) {
				if(cursor.moveToFirst())
				count = cursor.getInt(0);
}
		} catch (Exception e) {
			e.printStackTrace();
	    } finally {
	    DatabaseUtil.closeResource(null, cursor);
	    }
	    return count;
	}

	/**
	 * Returns 0 both when the profile has no chat_read row and on error.
	 */
	public static int getUnreadCount(String profileId) {
	    Cursor cursor = null;
	    int count = 0;
	    try {
	    	SQLiteDatabase database = DatabaseUtil.getDatabaseInstance();

	    	cursor = database.rawQuery(GET_UNREAD_COUNT_FOR_PROFILE, new String[] { profileId });

		    if (cursor != null && cursor.moveToFirst()) {
		    	count = cursor.getInt(0);
		    }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    } finally {
	    	DatabaseUtil.closeResource(null, cursor);
	    }
	    return count;
	}

	public static void clearChatData(String eventId) {
		try {
			SQLiteDatabase database = DatabaseUtil.getDatabaseInstance();
			database.delete("chat_conversations", "fk_event_id=?", new String[] { eventId });
		} catch (Exception e) {
			e.printStackTrace();
	    }
	}

	static void markChatAsRead(String id) {
		try {
			SQLiteDatabase database = DatabaseUtil.getDatabaseInstance();
			database.execSQL(MARK_CHAT_AS_READ, new String[] { id });
		} catch (Exception e) {
			e.printStackTrace();
	    }
	}

	/**
	 * Resets the counters of every profile belonging to the event.
	 */
	public static void markAllChatAsRead(String eventId) {
		try {
			SQLiteDatabase database = DatabaseUtil.getDatabaseInstance();
			database.execSQL(MARK_ALL_CHAT_AS_READ_ALL_EVENT, new String[] { eventId });
		} catch (Exception e) {
			e.printStackTrace();
	    }
	}

	/**
	 * Arguments must follow placeholder order: profile id, the search pattern (search only), the
	 * event id, then the event id and current time for the admin arm. Both show_msg_in_chat checks
	 * must return the same value, or the SQL and the argument count diverge.
	 */
	static SQLiteCursorLoader getConversationsList(Context context, Bundle bundle) {
		StringBuilder buffer = new StringBuilder();

		List<String> arr = new ArrayList<>();
		buffer.append(GET_RECENT_CHAT_CONVERSATIONS);
		SQLiteCursorLoader dc;
		if (bundle != null && bundle.containsKey("key_search")) {
			buffer.append(GET_RECENT_CHAT_CONVERSATIONS_SEARCH);
			if (SocialSettings.getBoolean("show_msg_in_chat", EventEdgeApplication.EVENT_ID))
				buffer.append(ChatDAO.GET_LAST_MSG_ADMIN);
			String search = "key_search";
			// Surrounding % makes this a substring match, so % or _ typed by the user act as
			// wildcards.
			search = "%" + bundle.getString(search) + "%";
			arr.add(EventEdgeApplication.PROFILE_ID);
			arr.add(search);
			arr.add(EventEdgeApplication.EVENT_ID);
			if (SocialSettings.getBoolean("show_msg_in_chat", EventEdgeApplication.EVENT_ID)) {
				arr.add(EventEdgeApplication.EVENT_ID);
				arr.add(ScheduleDAO.getEventCurrentTime());
			}

			dc = new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(), buffer.toString(), arr.toArray(new String[arr.size()]));
		} else {
			buffer.append(ChatDAO.GET_RECENT_CHAT_CONVERSATIONS_ALL);
			if (SocialSettings.getBoolean("show_msg_in_chat", EventEdgeApplication.EVENT_ID))
				buffer.append(ChatDAO.GET_LAST_MSG_ADMIN);
			arr.add(EventEdgeApplication.PROFILE_ID);
			arr.add(EventEdgeApplication.EVENT_ID);
			if (SocialSettings.getBoolean("show_msg_in_chat", EventEdgeApplication.EVENT_ID)) {
				arr.add(EventEdgeApplication.EVENT_ID);
				arr.add(ScheduleDAO.getEventCurrentTime());
			}
			dc = new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(), buffer.toString(), arr.toArray(new String[arr.size()]));
		}

		return dc;
	}

	static SQLiteCursorLoader getChatConversationsList(Context context, String attendeeID) {

		String[] selectionArgs = new String[] { attendeeID, attendeeID, EventEdgeApplication.EVENT_ID };
		SQLiteCursorLoader dc = new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(), ChatDAO.GET_CHAT_CONVERSATIONS, selectionArgs);

		return dc;

	}

	/**
	 * Each row is upserted by pk_chat_id. All seven bindings are rewritten on every pass, so stmt
	 * is reused without clearing.
	 */
	static void insertConversations(JSONArray result, boolean updateCount, String myProfileId) {
		Cursor cur = null;
		SQLiteStatement stmt = null, stmt_insert = null, stmt_update = null;

		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();

			if (result != null && result.length() > 0) {
				stmt = db.compileStatement(INSERT_CONVERSATIONS);
				stmt_insert = db.compileStatement(INSERT_UNREAD_CHAT_CNT);
				stmt_update = db.compileStatement(UPDATE_CHAT_CNT);
				HashMap<String, String> messages = new HashMap<>();
				for (int i = 0; i < result.length(); i++) {
					JSONObject obj = result.optJSONObject(i);
					String msg = obj.optString("msg");
					String modified = obj.optString("modified");
					stmt.bindString(1, obj.optString("pk_chat_id"));
					stmt.bindString(2, obj.optString("from_profile_id"));
					stmt.bindString(3, obj.optString("to_profile_id"));
					stmt.bindString(4, obj.optString("fk_event_id"));
					stmt.bindString(5, msg);
					stmt.bindString(6, modified);
					stmt.bindString(7, obj.optString("status"));
					stmt.execute();

					String from_id = obj.optString("from_profile_id");
					boolean fromMe = myProfileId.equalsIgnoreCase(from_id);
					// one notification per sender per sync
					if (!fromMe && !messages.containsKey(from_id)) {
						messages.put(from_id, msg);
						NotificationDAO.addNewChatNotification(from_id, msg, modified);
					}

					// The counter increments once per incoming message. A missing chat_read row is
					// created starting at 1.
					if (updateCount && from_id != null && !fromMe) {
						if (isInCHAT(obj.optString("from_profile_id"))) {
							stmt_update.clearBindings();
							stmt_update.bindString(1, from_id);
							stmt_update.execute();
						}
						else {
							stmt_insert.clearBindings();
							stmt_insert.bindString(1, from_id);
							stmt_insert.execute();
						}
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(stmt, cur);
			DatabaseUtil.closeResource(stmt_insert, null);
			DatabaseUtil.closeResource(stmt_update, null);
		}
	}

	static void updateConversations(JSONObject chatObject, String l_ts) {
		// An empty l_ts leaves the table unchanged.
		if (!TextUtils.isEmpty(l_ts)) {
			Cursor cur = null;
			SQLiteStatement stmt = null;
			try {
				SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
				stmt = db.compileStatement(UPDATE_CHAT);
				stmt.bindString(1, chatObject.optString("pk_chat_id"));
				stmt.bindString(2, "A");
				stmt.bindString(3, "0");
				stmt.bindString(4, l_ts);
				stmt.execute();
			} catch (DbException e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeResource(stmt, cur);
			}
		}
	}

	/**
	 * Returns false on a database error as well as when no row exists.
	 */
	private static boolean isInCHAT(String profileID) {
		boolean isInChat = false;
		Cursor c = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			c = db.rawQuery(SELECT_CHAT_PROFILE_EXIST, new String[] { profileID });
			if (c.getCount() > 0)
				isInChat = true;
			else
				isInChat = false;
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, c);
		}
		return isInChat;
	}
}
