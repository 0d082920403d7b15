/*
 * Handles a session reminder alarm. It acts only when the alarm's stored lead time equals the
 * current AlarmUtil time difference and ScheduleDAO says the reminder should show. appStatus then
 * opens DialogActivity if this app is on top with the same event loaded, and otherwise
 * displayNotification posts a notification that opens the splash screen. Agenda id, title, event
 * id and time difference are stored in fields by onReceive and read by the other two methods, so
 * those methods depend on onReceive running first.
 */
package com.ralnevel.android.eventedge.schedule;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.alarm.AlarmUtil;
import com.ralnevel.android.eventedge.geofence.DialogActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.publicis_media2018.SplashScreen2;

import java.util.List;

public class MyScheduleAlarmReceiver extends BroadcastReceiver {
	private long timeDiff;
	int agendaId;
	String agendaTitle;
	private String eventId;

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			// An alarm scheduled with a lead time other than the current one is ignored.
			long checkdiff= intent.getExtras().getLong("agendaAlarmTime");
			timeDiff = AlarmUtil.getTimeDifference();
			
			Log.d("Debug", "Alarm From Receiver");
			
			if (checkdiff == timeDiff) {
				
				agendaId = intent.getExtras().getInt("agendaId");
				agendaTitle = intent.getExtras().getString("agendaTitle");
				eventId = intent.getExtras().getString("eventID");
				
				Log.d("Debug", "Alarm For " + agendaTitle);
				
				if (ScheduleDAO.shouldShowReminder("" + agendaId)) {
					
					//display dialog if the app is open.
					//otherwise display the notification
					appStatus(context, agendaId);
				}
			}
		} catch (Exception e) {
			// Any exception, including missing extras, is printed and the alarm is dropped without
			// showing anything.
			e.printStackTrace();
		}
	}

	void appStatus(Context context, int reqCode) {

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is fetched. An empty list gives null, which leads to the notification
		// branch.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		ComponentName componentInfo = taskInfo.isEmpty() ? null : taskInfo.get(0).topActivity;

		// The in-app dialog is shown only when this package's activity is on top and its current
		// event id matches the alarm's event.
		if (componentInfo != null
				&& componentInfo.getPackageName().equalsIgnoreCase(EventEdgeApplication.PACKAGE_NAME)
				&& !TextUtils.isEmpty(EventEdgeApplication.EVENT_ID)
				&& EventEdgeApplication.EVENT_ID.equals(eventId)) {

			Intent intent = new Intent(context, DialogActivity.class);
			intent.putExtra("agendatitle", context.getString(R.string.msg_event_starting, agendaTitle, ScheduleDAO.getReminderInterval()));
			intent.putExtra("eventID", eventId);
			intent.putExtra("scheduleid", ""+agendaId);
			// NEW_TASK is needed to start an activity from a receiver's context.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT| Intent.FLAG_ACTIVITY_NEW_TASK);
			
			context.startActivity(intent);

		} else {
		
			displayNotification(context, reqCode);

		}

	}

	public void displayNotification(Context context, int reqCode) {

		Intent notifyIntent = new Intent(context, SplashScreen2.class);
		
		notifyIntent.setAction(Intent.ACTION_MAIN);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notifyIntent.putExtra("eventID", eventId);

		
		// The request code is offset by the event id, so each event gets its own pending intent.
		// For example, event "12" gives 2131689571. With FLAG_UPDATE_CURRENT, a later reminder for
		// the same event replaces the extras of the earlier one.
		int uniqueId = 2131689559 + Integer.parseInt(eventId);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(context, uniqueId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// timeDiff is in milliseconds and is divided into minutes for the message, so 900000 shows
		// as "15".
		final String alertMsg = context.getString(R.string.agenda_myschedule_local_reminder_msg, agendaTitle, timeDiff / 60000 + "");
		final String title = context.getString(R.string.application_name);
		
		// Notification channels exist only from Android O. Creating a channel that already exists
		// leaves it unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(
					new NotificationChannel("session_reminders", title, NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context, "session_reminders")
		
				.setContentTitle(title)
				.setAutoCancel(true)
				.setOnlyAlertOnce(false)
				.setContentText(alertMsg)
				.setDefaults(Notification.DEFAULT_ALL)
				.setSmallIcon(R.drawable.ic_stat_onesignal_default)
				.setContentIntent(pendingIntent);
		
		NotificationCompat.BigTextStyle notBigStyle = new NotificationCompat.BigTextStyle();
		notBigStyle.bigText(alertMsg);
		notBigStyle.setBigContentTitle(title);
		notifyBuilder.setStyle(notBigStyle);
		Notification notification = notifyBuilder.build();
		
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		// The notification id is the agenda id, so a repeat reminder for the same agenda replaces
		// the earlier notification.
		notificationManager.notify(reqCode, notification);

	}
}
