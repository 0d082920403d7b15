/*
 * Turns a geofence transition from Play services into delayed alarms, and does nothing unless
 * CommonsDAO.hasFeature(41) is true. onHandleIntent decodes the event, and
 * getGeofenceTransitionDetails looks up stored alerts for the triggered fence ids and direction.
 * Each row whose message getGeofenceNotificationString resolves to non-empty text is scheduled
 * with AlarmManager as a one-shot broadcast to GeofenceAlarmReceiver. The transition is kept in a
 * field so the per-row message choice can read it, which means it must be written before any row
 * is read.
 */
package com.ralnevel.android.eventedge.geofence;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GeofenceTransitionsIntentService extends IntentService {

    /**
     * Same value as Geofence.GEOFENCE_TRANSITION_ENTER, so comparisons against either constant
     * agree.
     */
    private static final int ENTER = 1;

    protected static final String TAG = GeofenceTransitionsIntentService.class.getSimpleName();

	/**
	 * Shared between onHandleIntent and getGeofenceNotificationString. IntentService handles one
	 * intent at a time on its worker thread, so the value stays fixed for the whole row loop.
	 */
	private int geofenceTransition;

    public GeofenceTransitionsIntentService() {
        super(TAG);
    }

    @Override
	public void onCreate() {
		super.onCreate();

	}

    /**
     * Handles incoming geofencing intents and schedules an alarm for each matching geofence alert.
     *
     * @param intent the geofencing event intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "GeofenceTransitionsIntentService started");
        if(CommonsDAO.hasFeature(41)){
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            if (geofencingEvent.hasError()) {
                String errorMessage = GeofenceErrorMessages.getErrorString(this, geofencingEvent.getErrorCode());
                Log.e(TAG, errorMessage);
                return;
            }

            // Set before the lookup and the row loop, because type 2 rows pick their message from
            // this field.
            geofenceTransition = geofencingEvent.getGeofenceTransition();

            Log.d(TAG, (geofenceTransition==ENTER ? "Enter" : "Exit"));

			// Test that the reported transition was of interest.
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

                // Get the geofences that were triggered. A single event can trigger multiple geofences.
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

                // Can be null, which is checked below together with an empty result.
                Cursor cursor = getGeofenceTransitionDetails(this, geofenceTransition, triggeringGeofences);

                try {
                    // moveToFirst is false for an empty result, so no alarm is scheduled when no
                    // stored alert matches.
                    if(cursor!=null && cursor.moveToFirst()) {
                        int col_fk_feature_id = cursor.getColumnIndex("fk_feature_id");
                        int col_fk_event_id = cursor.getColumnIndex("fk_event_id");
                        int col_row_id = cursor.getColumnIndex("row_id");
                        int col_connection_id = cursor.getColumnIndex("connection_id");
                        int col_fk_geofence_id = cursor.getColumnIndex("fk_geofence_id");
                        // Holds the column index of the delay, not the delay itself.
                        int delay = cursor.getColumnIndex("delay");
                        do {
                            String notificationString = getGeofenceNotificationString(cursor);
                            if(!TextUtils.isEmpty(notificationString)) {
                                Log.d(TAG, new Date()+"");
                                // The delay is in seconds and is added to the current time in
                                // milliseconds. For example, a delay of 300 gives now plus 300000
                                // ms, five minutes later.
                                Date date = new Date((new Date()).getTime()+(cursor.getLong(delay)*1000));

                                Intent i = new Intent(this, GeofenceAlarmReceiver.class);
                                i.putExtra("geofenceMessage", notificationString);
                                i.putExtra("featureId", cursor.getString(col_fk_feature_id));
                                i.putExtra("event_id", cursor.getString(col_fk_event_id));
                                i.putExtra("rawId", cursor.getString(col_row_id));
                                i.putExtra("ConnectionId", cursor.getString(col_connection_id));
                                i.putExtra("geofenceId", cursor.getString(col_fk_geofence_id));

                                // The connection_id is the request code. Extras are not part of
                                // PendingIntent matching, so rows sharing a connection_id get the
                                // same PendingIntent and the later set call replaces the earlier
                                // alarm.
                                PendingIntent pi = PendingIntent.getBroadcast(this,cursor.getInt(col_connection_id),i ,PendingIntent.FLAG_ONE_SHOT);

                                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                                // RTC_WAKEUP fires at the wall-clock time even if the device is
                                // asleep.
                                am.set(AlarmManager.RTC_WAKEUP, date.getTime(), pi);
                            }
                            Log.i(TAG, String.valueOf(notificationString));
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // A failure on one row stops the loop, but alarms already set for earlier rows
                    // stay scheduled.
                    e.printStackTrace();
                } finally {
                    // Runs on both success and failure, so the cursor is released either way.
                    DatabaseUtil.closeResource(null, cursor);
                }


            } else {
				// Log the error.
                Log.e(TAG, getString(R.string.geofence_transition_invalid_type, geofenceTransition));
            }
        }
    }

    /**
     * Looks up the valid geofence alerts for the triggered geofences.
     *
     * @param context               The app context.
     * @param geofenceTransition    The ID of the geofence transition.
     * @param triggeringGeofences   The geofence(s) triggered.
     * @return                      A cursor over the matching geofence alerts.
     */
    private Cursor getGeofenceTransitionDetails(
            Context context,
            int geofenceTransition,
            List<Geofence> triggeringGeofences) {

		// Get the Ids of each geofence that was triggered.
		ArrayList<String> triggeringGeofencesIdsList = new ArrayList<String>();
		// Request ids are what the stored alerts are matched against.
		for (Geofence geofence : triggeringGeofences) {
			triggeringGeofencesIdsList.add(geofence.getRequestId());
		}
        // Enter is passed to the lookup as 0, and any other transition as 1.
        return GeoFenceDAO.checkForValidGeofence(triggeringGeofencesIdsList, geofenceTransition==ENTER ? 0 : 1);
    }

    // Alert type 2 uses the message matching the transition, 0 the entry message, 1 the exit message.
    private String getGeofenceNotificationString(Cursor cursor) {
        // Any type other than 0, 1 or 2 yields an empty string, which the caller treats as no
        // alert to schedule.
        return cursor.getInt(cursor.getColumnIndex("type"))== 2 ?
                (geofenceTransition== Geofence.GEOFENCE_TRANSITION_ENTER ?
                        cursor.getString(cursor.getColumnIndex("entry_msg")) :
                        cursor.getString(cursor.getColumnIndex("exit_msg")))
                :
                (cursor.getInt(cursor.getColumnIndex("type"))== 0 ?
                cursor.getString(cursor.getColumnIndex("entry_msg")) :
                (cursor.getInt(cursor.getColumnIndex("type"))== 1 ?
                cursor.getString(cursor.getColumnIndex("exit_msg")) : ""))
        ;
    }

}
