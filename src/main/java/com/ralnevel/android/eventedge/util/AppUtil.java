package com.ralnevel.android.eventedge.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.schedule.ScheduleDateUtil;

import java.util.TimeZone;

/**
 * Per-event state the screens read: theme resources, cached settings and the login flag.
 */
public class AppUtil {

	/** Session check-in button, from the event setting allow_check_in ("1"). */
	public static boolean featureCheckin;

	/**
	 * Loads the current event's graphics settings into ThemeUtil and caches its settings. Call
	 * after the current event is set and again when its settings change.
	 */
	public static void setUpResource(Context context) {
		if (!TextUtils.isEmpty(EventEdgeApplication.EVENT_ID)) {
			ThemeUtil.getInstance().load(EventEdgeApplication.EVENT_ID);
			String timeZone = EventSettings.getString("event_timezone", EventEdgeApplication.EVENT_ID);
			ScheduleDateUtil.init(TextUtils.isEmpty(timeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone));
		}
		initSettings();
	}

	/**
	 * Caches the current event's settings; safe off the main thread and before any event is set.
	 */
	public static void initSettings() {
		String eventId = EventEdgeApplication.EVENT_ID;
		featureCheckin = !TextUtils.isEmpty(eventId) && EventSettings.getBoolean("allow_check_in", eventId);
	}

	public static boolean isUserLoggedIn() {
		return isUserLoggedIn(EventEdgeApplication.EVENT_ID);
	}

	public static boolean isUserLoggedIn(String eventId) {
		return !TextUtils.isEmpty(eventId) && EventPreferenceUtil.getBoolean("logged_in", eventId);
	}
}
