package com.ralnevel.android.eventedge.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.EventSettings;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * My Schedule reminder alarms. Each alarm is a broadcast to MyScheduleAlarmReceiver, keyed like
 * ScheduleDAO.removeAlertNotification (action, agenda id as request code), so that it cancels it.
 */
public class AlarmUtil {

	static final String ACTION_REMINDER = "com.receivers";

	/** Lead time in minutes for each mySchedule_reminder choice (setting_array_reminder_my_schedule); 0 = none. */
	private static final int[] REMINDER_MINUTES = { 0, 5, 10, 15, 30, 60 };

	/**
	 * The reminder lead time of the current event in ms, from the chosen setting; 0 without one.
	 */
	public static long getTimeDifference() {
		int choice = EventPreferenceUtil.getInt("mySchedule_reminder", EventEdgeApplication.EVENT_ID, 0);
		choice = Math.max(0, Math.min(choice, REMINDER_MINUTES.length - 1));
		return TimeUnit.MINUTES.toMillis(REMINDER_MINUTES[choice]);
	}

	/**
	 * Sets an alarm, lead time before its start, for every current-event session on My Schedule
	 * with a reminder; cancels it when reminders are off or that time has passed. The receiver
	 * drops alarms set under another lead time.
	 */
	public static void checkNow(Context context) {
		String eventId = EventEdgeApplication.EVENT_ID;
		if (TextUtils.isEmpty(eventId)) {
			return;
		}
		long timeDiff = getTimeDifference();
		// Start times are the event's local time, as ScheduleDAO.getEventCurrentTime reads them.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String timeZone = EventSettings.getString("event_timezone", eventId);
		if (!TextUtils.isEmpty(timeZone)) {
			format.setTimeZone(TimeZone.getTimeZone(timeZone));
		}
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Cursor cursor = ScheduleDAO.getMyScheduleListForAlarm();
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				int agendaId = cursor.getInt(0);
				Intent intent = new Intent(ACTION_REMINDER);
				intent.putExtra("agendaAlarmTime", timeDiff);
				intent.putExtra("agendaId", agendaId);
				intent.putExtra("agendaTitle", cursor.getString(1));
				intent.putExtra("eventID", cursor.getString(3));
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, agendaId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				long alarmTime = 0;
				try {
					alarmTime = format.parse(cursor.getString(2)).getTime() - timeDiff;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (timeDiff > 0 && alarmTime > System.currentTimeMillis()) {
					alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
				} else {
					alarmManager.cancel(pendingIntent);
				}
			}
		} finally {
			cursor.close();
		}
	}
}
