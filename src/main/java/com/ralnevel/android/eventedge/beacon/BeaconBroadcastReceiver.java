/*
 * Turns beacon broadcasts into user alerts. onReceive reads the beacon major from the intent and
 * passes it through a Handler to showDialog. showDialog looks the beacon up in the shared
 * EventEdgeApplication.myBeaconList and fetches its active connection through BeaconDAO. When the
 * beacon's enter or exit state matches the connection's nav_type, the entry is stamped as notified
 * and its message is shown, as BeaconDialogActivity while the app is in the foreground, otherwise
 * as a system notification from postNotification. Message-board connections also mark the message
 * read locally and queue a read request.
 */
package com.ralnevel.android.eventedge.beacon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.events.EventDAO;
import com.ralnevel.android.eventedge.messageboard.MsgBoardDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.publicis_media2018.SplashScreen2;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.storage.SharedPreferenceUtil;

public class BeaconBroadcastReceiver extends BroadcastReceiver {

	public static final String BROADCAST_ACTION = "com.ralnevel.android.eventedge.BEACON";

	public static final String EXTRA_BEACON_MAJOR = "extra_beacon_major";

	private static final int MSG_SHOW_BEACON_DIALOG = 10;

	/**
	 * Matches only BROADCAST_ACTION; callers register this receiver with it.
	 */
	public static IntentFilter intentFilter = new IntentFilter(BeaconBroadcastReceiver.BROADCAST_ACTION);

	/**
	 * The context given at construction, not the one passed to onReceive, is used to start
	 * activities, read strings and reach the notification service.
	 */
	private Context context;

	public BeaconBroadcastReceiver(Context context) {
		this.context = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra reads as 0, so broadcasts without a positive major are dropped.
		int beacon = intent.getIntExtra(BeaconBroadcastReceiver.EXTRA_BEACON_MAJOR, 0);
		if (beacon > 0) {
			// Posting to the handler rather than calling showDialog directly moves the database
			// work and the UI launch onto the handler's thread.
			Message message = Message.obtain();
			message.what = BeaconBroadcastReceiver.MSG_SHOW_BEACON_DIALOG;
			message.arg1 = beacon;
			handler.sendMessage(message);
		}
	}

	/**
	 * uid is the beacon major, which is the key of myBeaconList as filled by
	 * BeaconDAO.getMyBeaconList; nothing happens until that list has been loaded.
	 */
	protected void showDialog(int uid) {
		if (EventEdgeApplication.myBeaconList != null) {
			MyBeacon myBeacon = EventEdgeApplication.myBeaconList.get(uid);
			if (myBeacon != null) {
				BeaconDetail beaconDetail = BeaconDAO.getMyBeaconDetail(myBeacon.id);
				// nav_type: 0 = enter, 1 = exit, 2 = enter and exit
				// @formatter:off
				if (beaconDetail != null 
						&& (
								(myBeacon.entered && (beaconDetail.nav_type == 0 || beaconDetail.nav_type == 2)) 
								|| (myBeacon.exited && (beaconDetail.nav_type == 1 || beaconDetail.nav_type == 2))
							)
					) 
				// @formatter:on
				{
					// The beacon is stamped as notified even if the message chosen below turns out
					// to be empty.
					myBeacon.notified = true;
					myBeacon.lastNotified = System.currentTimeMillis();
					String msg;
					// When entered is set it wins, so the enter message is used even if exited is
					// also true.
					if (myBeacon.entered) {
						msg = beaconDetail.enterMessage;
					}
					else {
						msg = beaconDetail.exitMessage;
					}
					if (!TextUtils.isEmpty(msg)) {
						if (EventEdgeApplication.isInForeground) {
							// The dialog activity gets the beacon id rather than the major, so it
							// can re-query the connection when the user accepts.
							context.startActivity(BeaconDialogActivity.getIntent(context, myBeacon.id,
									EventDAO.getEventName(EventEdgeApplication.EVENT_ID), msg,
									context.getString(R.string.alert_btn_ok), context.getString(R.string.alert_btn_cancel)));
						}
						else {
							postNotification(msg, myBeacon.major);
						}

						// feature 9: message board
						if (beaconDetail.featureId == 9) {
							MsgBoardDAO.updateGeofecneMessage(String.valueOf(beaconDetail.rowId),
									ScheduleDAO.getServerCurrentTime());
							AccountsAPI.addMessageReadRequestToQueue(context, String.valueOf(beaconDetail.id));
						}
					}

				}
			}
		}
	}

	/**
	 * Uses the fixed notification id 0, so each new beacon alert replaces the previous one.
	 * Pending intent request code 0 with FLAG_UPDATE_CURRENT likewise keeps a single pending
	 * intent whose extras carry the latest major.
	 */
	protected void postNotification(String msg, int major) {
		if (!TextUtils.isEmpty(msg)) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notifyIntent = new Intent(context, SplashScreen2.class);
			notifyIntent.setAction(Intent.ACTION_MAIN);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			notifyIntent.putExtra(BeaconBroadcastReceiver.EXTRA_BEACON_MAJOR, major);
			PendingIntent pendingIntent = PendingIntent.getActivities(context, 0, new Intent[] { notifyIntent },
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Notification channels exist only from Android O on; creating a channel id that
			// already exists keeps the user's settings for it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				nm.createNotificationChannel(new NotificationChannel("beacon_alerts",
						context.getString(R.string.application_name), NotificationManager.IMPORTANCE_DEFAULT));
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "beacon_alerts").setContentTitle(context.getString(R.string.application_name))
					.setAutoCancel(true).setOnlyAlertOnce(true).setContentText(msg).setDefaults(Notification.DEFAULT_ALL)
					.setSmallIcon(R.drawable.ic_stat_onesignal_default).setContentIntent(pendingIntent);
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.bigText(msg);
			bigTextStyle.setBigContentTitle(context.getString(R.string.application_name));
			builder.setStyle(bigTextStyle);
			Notification notification = builder.build();
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			nm.notify(0, notification);
			// The major is also persisted in shared preferences, alongside the intent extra.
			SharedPreferenceUtil.putValue(EXTRA_BEACON_MAJOR, major);
			SharedPreferenceUtil.save();
		}
	}

	/**
	 * Built with the no-argument constructor, so messages run on the Looper of the thread that
	 * created the receiver.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_BEACON_DIALOG:
					showDialog(msg.arg1);
					break;

				default:
					break;
			}
		}
	};
}
