package com.ralnevel.android.eventedge;

/**
 * Notification ids of the app's event notifications.
 */
public class IntentReceiver {

	/**
	 * The id an event's notification is shown under, stable for the event id and apart from the
	 * agenda-id ids of reminder notifications.
	 */
	public static int getNotificationId(String eventId) {
		return ("event_" + eventId).hashCode();
	}
}
