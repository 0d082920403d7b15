/*
 * Registers the device with the analytics server, builds timestamped event records and hands them
 * to a background queue. init must run first, because it stores the context and creates the
 * two-thread pool that EventLogger needs. If init has not run, events are not queued. With
 * forceInit and no stored device ID for the app key, init posts the device details, and on a
 * code-200 reply it stores the returned device ID and event definitions. logEvent, startSession
 * and endSession each wrap a time, plus any params, in JSON and queue it through EventLogger under
 * an event code. validateResponse is also used by DispatcherService to check upload replies.
 */
package com.ralnevel.android.analytics.api;

import android.content.Context;
import android.util.Log;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.util.DateUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.threadpool.ThreadPool;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsUtil {

	public static final boolean DEBUG = EventEdgeApplication.isInDebug;
	static String TAG = "Analytics";
	private static final int SUCCESS = 200;

	private static Context context;
	private static ThreadPool threadPool;

	/**
	 * Returns true when registration is skipped (forceInit false or a device ID already stored) or
	 * succeeds, and false when the post fails or the reply is rejected. The context is replaced on
	 * every call, but the pool is created only once.
	 */
	public static boolean init(Context context, String appKey, boolean forceInit, String eventId) throws AnalyticsException {
		AnalyticsUtil.context = context;
		if (threadPool == null)
			threadPool = ThreadPool.getNewIntance(2);

		if (forceInit) {
			String deviceID = AnalyticsDAO.getMyDeviceID(appKey);
			if (deviceID != null && deviceID.length() > 0) {
				if (DEBUG)
					Log.d(TAG, "Device is already registered");
			} else {
				// The queued items for this event ID are dropped before a new registration is
				// attempted.
				AnalyticsDAO.clearQueue(eventId);

				AnalyticsHttpRequest request = new AnalyticsHttpRequest(UrlUtil.ANALYTICS_REG_URL);
				JSONObject params = new JSONObject();
				try {
					params.put("app_key", appKey);
					params.put("udid", com.ralnevel.android.eventedge.util.DeviceUtil.getUDID(context));
					params.put("platform", "1");
					params.put("os", "" + android.os.Build.VERSION.SDK_INT);
					params.put("model", android.os.Build.MODEL);
					params.put("app_version", EventEdgeApplication.versionName);
				} catch (Exception e) {
				}
				if (DEBUG)
					Log.d(TAG, "REQUEST : " + params.toString());
				String res = request.doPost(null, params.toString(), 1);
				if (DEBUG)
					Log.d(TAG, "RESPONSE : " + res);

				try {
					// A null or rejected reply throws here; the exception is printed and control
					// falls through to return false.
					JSONObject data = validateResponse(res);
					if (data != null) {
						AnalyticsDAO.addDevice(data.optString("device_id"), appKey);
						JSONArray array = data.optJSONArray("events");
						AnalyticsDAO.addEvents(array);

						return true;
					}
				} catch (AnalyticsException e) {
					e.printStackTrace();
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps a null reply to CAN_NOT_CONNECT and unparsable text or a missing "code" or "message"
	 * field to INVALID_RESPONSE. For example, {"code":200,...} is returned whole, while
	 * {"code":401,"message":"x"} throws with "x".
	 */
	public static JSONObject validateResponse(String response) throws AnalyticsException {
		if (response == null)
			throw new AnalyticsException(AnalyticsException.CAN_NOT_CONNECT);
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.getInt("code") != SUCCESS)
				throw new AnalyticsException(new JSONObject(response).getString("message"));
			else
				return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new AnalyticsException(AnalyticsException.INVALID_RESPONSE);
		}
	}

	private static void logEvents(JSONObject json, String eventCode) {
		new EventLogger(context, eventCode, json, EventEdgeApplication.EVENT_ID).log();
	}

	public static void logEvent(String eventCode) {
		logEvent(eventCode, null);
	}

	/**
	 * Each entry becomes {"param_id": id, "value": v} when the key is known locally for this event
	 * code, otherwise {"param_name": key, "value": v}. An entry that throws is skipped, and the
	 * record is queued even if building it failed partway.
	 */
	public static void logEvent(String eventCode, Map<String, String> params) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("time", DateUtil.getDBDate(new Date(System.currentTimeMillis())));

			if (params != null) {
				Set<String> set = params.keySet();
				Iterator<String> itr = set.iterator();

				JSONArray array = new JSONArray();
				while (itr.hasNext()) {
					try {
						JSONObject objParam = new JSONObject();
						String paramKey = itr.next();

						String paramId = AnalyticsDAO.getParamId(paramKey, AnalyticsDAO.getEventId(eventCode, EventEdgeApplication.EVENT_ID));

						if (paramId != null) {
							objParam.put("param_id", paramId);
						} else {
							objParam.put("param_name", paramKey);
						}
						objParam.put("value", params.get(paramKey));

						array.put(objParam);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				obj.put("params", array);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		logEvents(obj, eventCode);
	}

	/**
	 * Uses the context passed in rather than the one stored by init, and queues under event code
	 * "-1"; endSession uses "-2".
	 */
	public static void startSession(Context context) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("time", DateUtil.getDBDate(new Date(System.currentTimeMillis())));
			new EventLogger(context, "-1", obj, EventEdgeApplication.EVENT_ID).log();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void endSession(Context context) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("time", DateUtil.getDBDate(new Date(System.currentTimeMillis())));
			new EventLogger(context, "-2", obj, EventEdgeApplication.EVENT_ID).log();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	static class EventLogger {
		private String eventCode, eventId;
		private JSONObject json;
		private Context context;

		public EventLogger(Context context, String eventCode, JSONObject json, String eventId) {
			this.eventCode = eventCode;
			this.json = json;
			this.eventId = eventId;
			this.context = context;
		}

		/**
		 * addToQueue runs on a pool thread, not the caller's. With no pool, nothing is queued.
		 */
		public void log() {
			if (threadPool != null) {
				threadPool.execute(new Runnable() {

					@Override
					public void run() {
						AnalyticsDAO.addToQueue(context, eventCode, json, eventId);
					}
				});

			}
		}
	}

	/**
	 * Returns the server's raw reply without passing it through validateResponse, so callers must
	 * check the code themselves.
	 */
	public static String verifyAnalyticsKey(String appKey) {
		AnalyticsHttpRequest request = new AnalyticsHttpRequest(UrlUtil.ANALYTICS_VERIFY_KEY_URL);
		JSONObject params = new JSONObject();
		try {
			params.put("analytics_key", appKey);
			params.put("method", "checkEventKey");
			params.put("event_id", EventEdgeApplication.EVENT_ID);
		} catch (Exception e) {
		}
		if (DEBUG)
			Log.d(TAG, "REQUEST : " + params.toString());
		String response = request.doPost(null, params.toString(), 1);

		if (DEBUG)
			Log.d(TAG, "RESPONSE : " + response);
		return response;
	}
}
