package com.ralnevel.android.analytics.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.ralnevel.android.eventedge.util.DateUtil;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description Database access for analytics devices, events, params and queued logs.
 */
public class AnalyticsDAO {
	
	/**
	 * Deletes logs whose event code is marked 'B' under the same backend event id as the log.
	 */
	private static final String CLEAR_BLOCKED_LOGS = " DELETE FROM t_analytics_event_logs WHERE EXISTS (SELECT 1 FROM t_analytics_events e WHERE e.event_code = t_analytics_event_logs.event_code AND e.fk_event_id = t_analytics_event_logs.fk_event_id AND e.status = 'B')";
	private static final String CLEAR_QUEUE =  " DELETE FROM t_analytics_event_logs WHERE fk_event_id=?";
	/**
	 * Only whether a row comes back matters. A row means the code is blocked for that backend
	 * event id.
	 */
	private static final String IS_BLOCKED = "SELECT status IS NOT null FROM t_analytics_events WHERE event_code = ? AND status = 'B' AND fk_event_id=?";
	private static final String GET_DEVICEID = "SELECT device_id FROM t_analytics_settings";
	/**
	 * Each upload batch carries at most 20 logs for one backend event id.
	 */
	private static final String GET_QUEUED_DATA = "SELECT event_code ,data, pk_log_id, fk_event_id FROM t_analytics_event_logs WHERE fk_event_id=? limit 20";
	private static final String GET_MY_DEVICEID = "SELECT device_id FROM t_analytics_settings WHERE app_key = ?";
	private static final String GET_LOG_COUNT = "SELECT count(pk_log_id) FROM t_analytics_event_logs";
	private static final String GET_PARAMS_ID = "SELECT pk_param_id FROM t_analytics_params WHERE param_name = ? AND fk_event_id = ?";
	private static final String GET_EVENT_ID = "SELECT pk_event_id FROM t_analytics_events WHERE event_code = ? AND fk_event_id = ? ";
	/**
	 * The INSERT OR REPLACE statements overwrite the existing row on a uniqueness conflict instead
	 * of failing.
	 */
	private static final String INSERT_PARAMS = "INSERT OR REPLACE INTO t_analytics_params ( pk_param_id, param_name,fk_event_id) VALUES (?,?,?)";
	private static final String INSERT_EVENTS = "INSERT OR REPLACE INTO t_analytics_events ( pk_event_id, event_code, status,fk_event_id) VALUES (?,?,?,?)";
	private static final String INSERT_TO_DISPATCHER = "INSERT OR REPLACE INTO t_analytics_event_logs (event_code,data,log_datetime,fk_event_id) VALUES (?,?,?,?)";
	private static final String INSERT_DEVICES = "INSERT OR REPLACE INTO t_analytics_settings ( device_id, app_key, register_datetime) VALUES (?,?,?)";

	/**
	 * @description Saves the device to database.
	 * @param p_deviceId
	 *            Unique id for device.
	 * @param pk_app_key
	 *            Analytics app key.
	 */
	public static void addDevice(final String p_deviceId, final String pk_app_key) {

		SQLiteStatement sqldev = null;
		try {
			sqldev = DatabaseUtil.getDatabaseInstance().compileStatement(INSERT_DEVICES);
			sqldev.bindString(1, p_deviceId);
			sqldev.bindString(2, pk_app_key);
			// Registration time is stored as epoch milliseconds in text form.
			sqldev.bindString(3, "" + System.currentTimeMillis());
			sqldev.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(sqldev, null);
		}
	}
	
	/**
	 * @description returns whether there is data available to upload.
	 * @return boolean
	 */
	public static boolean isReadyToUpload() {
		
		// Not ready when there are no logs, no result row, or the query fails.
		boolean isReady = true;
		Cursor cursor = null;
		try {
			cursor = DatabaseUtil.getDatabaseInstance().rawQuery(GET_LOG_COUNT, null);
			if (cursor.moveToFirst()) {
				int count = cursor.getInt(0);
				if (count < 1)
					isReady = false;
			} else {
				isReady = false;
			}
		} catch (Exception e) {
			isReady = false;
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}

		return isReady;
	}

	
	/**
	 * @description Gets the device id stored in the database.
	 * @param app_key
	 *            Analytics app key; when empty, any stored device id is used.
	 * @return String device id.
	 */
	
	public static String getMyDeviceID(final String app_key) {
		
		Cursor cursor = null;
		// Yields "" rather than null when no row is found or the query fails. addToQueue relies on
		// this through TextUtils.isEmpty.
		String myDeviceId = "";
		try {

			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			// A null or empty key falls back to the first stored device id, whatever its app key.
			if (app_key != null && app_key.length() > 0) {
				cursor = db.rawQuery(GET_MY_DEVICEID, new String[] { app_key });
	
			} else {
				cursor = db.rawQuery(GET_DEVICEID, null);

			}
			if (cursor.moveToFirst()) {
				myDeviceId = cursor.getString(0);
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return myDeviceId;
	}
	
	/**
	 * @description Gets the stored logs of the given backend event id.
	 * @param context Application Context.
	 * @param deviceid Analytics device id.
	 * @param backend_event_id Backend event id.
	 * @return String Logs in json String format.
	 */
	
	public static String getQueuedData(final Context context, final String deviceid, final String backend_event_id) {
		
		Cursor cursor = null;
		JSONObject events = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GET_QUEUED_DATA, new String[] { backend_event_id });
			if (cursor.moveToFirst()) {
				JSONArray eventArray = new JSONArray();
				events = new JSONObject();
				do {

					// Column 1 must hold a JSON object. A malformed row aborts the loop, and the
					// method then returns "{}".
					JSONObject eventlog = new JSONObject(cursor.getString(1));
					String key = cursor.getString(0);
					String tempEventId = null;
					// Codes "-1" and "-2" are sent as event_id directly, without a lookup.
					if (key.equals("-1") || key.equals("-2")) {
					  tempEventId = key;
					} else {
					  tempEventId = getEventId(cursor.getString(0), cursor.getString(3));
					}
					
					// If no id is known, the raw event_code is sent so the log is not dropped.
					if (tempEventId != null && tempEventId.length() > 0) {
						
						eventlog.put("event_id", tempEventId);
					} else {

						eventlog.put("event_code", cursor.getString(0));
					}
					eventlog.put("log_id", cursor.getString(2));
					
					if (AnalyticsUtil.DEBUG) Log.d(AnalyticsUtil.TAG, eventlog.toString());
					eventArray.put(eventlog);
				} while (cursor.moveToNext());
				events.put("logs", eventArray);
				events.put("device_id", deviceid);
				events.put("pf", "1");
			}

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		// Null only when no logs are queued for this backend event id or the query throws first.
		return events != null ? events.toString() : null;
	}
	

	/**
	 * @description Gets the event id for the given event code.
	 * @param eventCode
	 *            Unique code to identify the Event.
	 * @param fk_event_id
	 *            Event id.
	 * @return String Event id.
	 */
	public static String getEventId(final String eventCode, final String fk_event_id) {
		
		String event_id = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GET_EVENT_ID, new String[] { eventCode, fk_event_id });
			if (cursor.moveToFirst()) {
				event_id = cursor.getString(0);
			}

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return event_id;
	}
	
	/**
	 * @description Applies the dispatcher response: removes sent logs, stores events and params, and blocks events.
	 * @param jsonObject
	 *            Response from the dispatcher.
	 * @throws Exception
	 */
	public static void parseResponse(final JSONObject jsonObject) throws Exception {
		try {
			String id = null;
			// Any code other than 200 leaves the database untouched.
			int errCode = jsonObject.optInt("code");
			if (errCode == 200) {
				SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
				JSONArray deleteArray = jsonObject.optJSONArray("success");
				// Logs listed under "success" are deleted. A failing delete is printed and
				// skipped, so the remaining ids are still handled.
				if (deleteArray != null && deleteArray.length() > 0) {
					for (int i = 0; i < deleteArray.length(); i++) {
						id = deleteArray.getString(i);
						try {
							db.delete("t_analytics_event_logs", "pk_log_id = ?", new String[] { id });

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				// Logs listed under "fail" are deleted too, so they are never resent.
				deleteArray = jsonObject.optJSONArray("fail");
				if (deleteArray != null && deleteArray.length() > 0) {
					for (int i = 0; i < deleteArray.length(); i++) {
						id = deleteArray.getString(i);
						try {
							db.delete("t_analytics_event_logs", "pk_log_id = ?", new String[] { id });

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				JSONArray eventArr = jsonObject.optJSONArray("events");
				// Events are stored before the blocked statuses are applied, so the update can
				// reach rows added by this same response.
				addEvents(eventArr);
				JSONArray paramArr = jsonObject.optJSONArray("params");
				addParams(paramArr);
				deleteArray = jsonObject.optJSONArray("blocked");
				// A "blocked" key, even with an empty array, triggers clearBlockedLogs.
				if (deleteArray != null) {
					for (int i = 0; i < deleteArray.length(); i++) {
						id = deleteArray.getString(i);
						ContentValues updateValues = new ContentValues();
						updateValues.put("status", "B");
						// Errors here are not caught per id. They abort the rest and reach the
						// caller.
						db.update("t_analytics_events", updateValues, "pk_event_id = ?", new String[] { id });
					}
					clearBlockedLogs();
				}

			}
		} catch (Exception ex) {
			// Rethrows unchanged, so callers see JSON and SQL errors from the blocked section.
			throw ex;
		}
	}

	/**
	 * @description Add the params to params table.
	 * @param jArray
	 *            JSONArray data.
	 */
	private static void addParams(final JSONArray jArray) {
		SQLiteStatement sqlParam = null;
		try {
			sqlParam = DatabaseUtil.getDatabaseInstance().compileStatement(INSERT_PARAMS);
			if (jArray != null && jArray.length() > 0) {
				JSONObject jsonObj = null;

				for (int i = 0; i < jArray.length(); i++) {
					jsonObj = jArray.getJSONObject(i);
					// optString yields "" for missing keys, so absent fields bind as empty
					// strings, never null.
					sqlParam.bindString(1, jsonObj.optString("param_id"));
					sqlParam.bindString(2, jsonObj.optString("param_name"));
					sqlParam.bindString(3, jsonObj.optString("event_id"));
					sqlParam.execute();
					// Bindings are cleared so no value carries over to the next row.
					sqlParam.clearBindings();
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(sqlParam, null);
		}
	}
	
	/**
	 * @description Clears the logs which were blocked. 
	 */
	public static void clearBlockedLogs() {
		// Failures are ignored silently.
		try {
			DatabaseUtil.getDatabaseInstance().execSQL(CLEAR_BLOCKED_LOGS);
		} catch (Exception e) {
		}
	}
	
	/**
	 * @description Clears the logs from dispatcher.
	 * @param fk_event_id Backend event id.
	 */
	public static void clearQueue(final String fk_event_id) {
		// Failures are ignored silently.
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			db.execSQL(CLEAR_QUEUE, new String[] { fk_event_id });

		} catch (Exception e) {

		}
	}

	
	/**
	 * @description Add the logs to event logs table unless the event is blocked.
	 * @param eventCode
	 *            Unique code to identify the event.
	 * @param data
	 *            Logger data.
	 * @param backendEventId
	 *            Backend event id.
	 */
	public static void addToQueue(final Context context, final String eventCode, final JSONObject data, final String backendEventId) {
		SQLiteStatement sql = null;
		Cursor cursor = null;
		try {
			// Logs are dropped unless a device is registered for the app key.
			String deviceid = getMyDeviceID(UrlUtil.ANALYTICS_APP_KEY);
			if (!TextUtils.isEmpty(deviceid)) {
				SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
				cursor = db.rawQuery(IS_BLOCKED, new String[] { eventCode, backendEventId });
				// Inserts only when the event is not blocked for this backend event id.
				if (!cursor.moveToFirst()) {
					sql = db.compileStatement(INSERT_TO_DISPATCHER);
					String params = new String(data.toString().getBytes(), "UTF8");
					sql.bindString(1, eventCode);
					sql.bindString(2, params);
					sql.bindString(3, DateUtil.getDBDate(new Date(System.currentTimeMillis())));
					sql.bindString(4, backendEventId);
					sql.execute();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(sql, cursor);
			// The upload check runs in finally, even when nothing was queued or the insert failed.
			checkForUpload(context);
		}

	}

	/**
	 * @description To start dispatcher service if it's ready and network available.
	 * @param context
	 *            Context.
	 */
	private static void checkForUpload(final Context context) {

		// A null context skips the upload check without error.
		if (context == null)
			return;

		if (NetworkUtil.isOnline(context)) {
			// The service is started only when the network is online, its isRunning flag is clear,
			// and logs are waiting.
			if (!DispatcherService.isRunning && isReadyToUpload()) {
				Intent intent = new Intent(context, DispatcherService.class);
				context.startService(intent);
			}
		}
	}

	
	/**
	 * @description Add the events to event table.
	 * @param eArray
	 *            JSONArray data for events.
	 */
	public static void addEvents(final JSONArray eArray) {
		SQLiteStatement sqlEvent = null;
		try {
			sqlEvent = DatabaseUtil.getDatabaseInstance().compileStatement(INSERT_EVENTS);
			if (eArray != null && eArray.length() > 0) {
				JSONObject jsonObj = null;
				for (int i = 0; i < eArray.length(); i++) {
					jsonObj = eArray.getJSONObject(i);
					// backend_event_id from the response fills the fk_event_id column.
					sqlEvent.bindString(1, jsonObj.optString("event_id"));
					sqlEvent.bindString(2, jsonObj.optString("event_code"));
					sqlEvent.bindString(3, jsonObj.optString("status"));
					sqlEvent.bindString(4, jsonObj.optString("backend_event_id"));
					sqlEvent.execute();
					sqlEvent.clearBindings();
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(sqlEvent, null);
		}
	}
	
	/**
	 * @description Gets the event param id.
	 * @param param_Key
	 *            Param key.
	 * @param fk_event_id
	 *            Event id.
	 * @return String Event param id.
	 */
	public static String getParamId(final String param_Key, final String fk_event_id) {

		// Null when no match is found or the query fails.
		String id = null;
		Cursor cursor = null;
		try {

			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GET_PARAMS_ID, new String[] { param_Key, fk_event_id });
			if (cursor.moveToFirst()) {

				id = cursor.getString(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return id;
	}
	
}
