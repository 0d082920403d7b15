/*
 * Runs on the alarm broadcast, with extras set by GeofenceTransitionsIntentService:
 * geofenceMessage, event_id, featureId, rawId and ConnectionId. The message-board step runs first
 * and only for the open event; then the same extras either go whole to DialogActivity or become a
 * notification keyed by the connection id.
 */
package com.ralnevel.android.eventedge.geofence;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.dispatcher.QueueDAO;
import com.ralnevel.android.eventedge.messageboard.MsgBoardDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.publicis_media2018.SplashScreen2;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.social.AccountsAPI;

import org.json.JSONObject;

/**
 * Fires a geofence alert after its delay (set by GeofenceTransitionsIntentService): a dialog when
 * the app is in front on the fence's event, otherwise a notification that opens the app on it. A
 * message-board alert (feature 9) also publishes its message and tells the server.
 */
public class GeofenceAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("geofenceMessage");
        String eventId = intent.getStringExtra("event_id");
        // An alert without text shows nothing and skips the message-board update too.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Only an alert for the event open in the app counts as current; any other alert always
        // goes to a notification.
        boolean currentEvent = !TextUtils.isEmpty(eventId) && eventId.equals(EventEdgeApplication.EVENT_ID);
        if (currentEvent && "9".equals(intent.getStringExtra("featureId"))) {
            // Stamps the linked message-board row (rawId) with the server time, then queues
            // notifyGeofence, so the receiver never waits on the network.
            MsgBoardDAO.updateGeofecneMessage(intent.getStringExtra("rawId"), ScheduleDAO.getServerCurrentTime());
            try {
                JSONObject params = AccountsAPI.getEERequestJSONObject();
                params.put("post_time", ScheduleDAO.getServerCurrentTime())
                        .put("connection_id", intent.getStringExtra("ConnectionId"));
                QueueDAO.addToQueue(context, params, "event_chat_messages", "notifyGeofence");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // DialogActivity reads the same keys, so all extras are copied; NEW_TASK is required to
        // start an activity from a receiver's context.
        if (currentEvent && EventEdgeApplication.isInForeground) {
            Intent dialog = new Intent(context, DialogActivity.class).putExtras(intent);
            dialog.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialog);
        } else {
            // Otherwise the app is opened fresh on the fence's event: CLEAR_TASK drops the
            // existing task and eventID selects the event.
            Intent notifyIntent = new Intent(context, SplashScreen2.class);
            notifyIntent.setAction(Intent.ACTION_MAIN);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notifyIntent.putExtra("eventID", eventId);
            // One notification per alert (connection id), each opening the app on the fence's event.
            int id = Integer.parseInt(intent.getStringExtra("ConnectionId"));
            // The connection id is the request code, so alerts of different connections keep
            // separate PendingIntents; otherwise FLAG_UPDATE_CURRENT would overwrite the extras of
            // the one before. Example: connections 5 and 7 each keep their own eventID.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, id, notifyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String title = context.getString(R.string.application_name);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O; repeated calls with the same id keep a single
            // channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(
                        new NotificationChannel("geofence_alerts", title, NotificationManager.IMPORTANCE_DEFAULT));
            }
            Notification notification = new NotificationCompat.Builder(context, "geofence_alerts")
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message).setBigContentTitle(title))
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setContentIntent(pendingIntent)
                    .build();
            // Using the same id replaces an earlier notification of the same alert instead of
            // stacking it.
            notificationManager.notify(id, notification);
        }
    }
}
