/*
 * Tests the location prompt and the geofence path under Robolectric. The first test checks that a
 * refused location permission is not asked again by a dashboard started within the hour. The
 * second grants coarse location, checks that the dashboard starts GeoFenceAddService, and then
 * calls the intent service's onHandleIntent by reflection with an enter transition for fence 1961.
 * It follows the alarm this schedules through GeofenceAlarmReceiver to the DialogActivity. Both
 * tests depend on DashBoardActivity's private static lastBlueToothNotify, which declined reaches
 * by reflection; it is reset to 0 inside each test and after each one.
 */
package com.ralnevel.android.eventedge.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.ralnevel.android.eventedge.dashboard.DashBoardActivity;
import com.ralnevel.android.storage.DatabaseUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTransitionsIntentServiceTest {

    private Flow app;

    @After
    public void close() throws Exception {
        if (app != null) app.close();
        // A static keeps its value across tests in the same process. Without this reset, a prompt
        // refused here would hold back the next test's set-up.
        declined().set(null, 0L);
    }

    /** The dashboard's static time of the last refused prompt, which holds the set-up back for an hour. */
    private static java.lang.reflect.Field declined() throws Exception {
        // getDeclaredField reaches the private field, and setAccessible lets callers write it with
        // set(null, value), null being the target of a static.
        java.lang.reflect.Field declined = DashBoardActivity.class.getDeclaredField("lastBlueToothNotify");
        declined.setAccessible(true);
        return declined;
    }

    /** The location request at login is refused; a dashboard started within the hour asks no more. */
    @Test
    public void refusedLocationIsNotAskedAgainWithinTheHour() throws Exception {
        // A time of 0 lies far more than an hour back, so this dashboard is free to ask.
        declined().set(null, 0L);
        app = new Flow().toDashboard();
        // The first permission in the last request names LOCATION.
        assertTrue(shadowOf(app.current()).getLastRequestedPermission().requestedPermissions[0].contains("LOCATION"));
        // Denying records the refusal time, so a dashboard launched straight after asks nothing.
        app.deny();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), DashBoardActivity.class));
        app.settle();
        // null means the new dashboard made no permission request.
        assertEquals(null, shadowOf(app.current()).getLastRequestedPermission());
    }

    @Test
    public void fencesAreSetUpWithoutPlayServicesAndEnteringTheVenueShowsItsAlert() throws Exception {
        // an attendee of its own: the alert it fires stays on the server for that attendee only
        app = new Flow().toDashboardAs("geo-" + System.nanoTime() + "@example.com", "Gina");
        Application context = RuntimeEnvironment.getApplication();
        // a prompt declined in an earlier test holds the set-up back for an hour (the dashboard's static)
        declined().set(null, 0L);
        // With coarse location granted before the launch, the dashboard starts the fence set-up
        // service instead of prompting.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        app.launch(new Intent(context, DashBoardActivity.class));
        // getNextStartedService returns the next recorded service start, which must be
        // GeoFenceAddService.
        Intent setUp = shadowOf(context).getNextStartedService();
        assertEquals(GeoFenceAddService.class.getName(), setUp.getComponent().getClassName());
        app.settle();
        assertTrue("no Play services: nothing registered, no crash", app.current() instanceof DashBoardActivity);

        // Play services reports entering the venue's fence (1961)
        Geofence venue = new Geofence.Builder().setRequestId("1961").setCircularRegion(51.5072, -0.1276, 150)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        // The fence goes into the list as the marshalled bytes of its parcel, and the parcel is
        // recycled once copied.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) venue).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        parcel.recycle();
        // The extras carry the enter transition, the single fence and a location, under the key
        // names written out here.
        Intent transition = new Intent(context, GeofenceTransitionsIntentService.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", new Location("gps"));
        // onHandleIntent is not public, so it is called by reflection on a created service rather
        // than through a service start.
        GeofenceTransitionsIntentService service = Robolectric.buildService(GeofenceTransitionsIntentService.class).create().get();
        Method handle = GeofenceTransitionsIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, transition);

        // Only scheduled alarms whose saved intent targets GeofenceAlarmReceiver count; other
        // alarms set by the app are skipped.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        List<Intent> alerts = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(alarm.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(GeofenceAlarmReceiver.class.getName())) alerts.add(i);
        }
        assertEquals("the venue's entry alert only", 1, alerts.size());
        // The alarm is not waited for: its intent is handed straight to a new receiver, which must
        // bring up the DialogActivity.
        new GeofenceAlarmReceiver().onReceive(context, alerts.get(0));
        app.settle();
        assertTrue(app.current() instanceof DialogActivity);
        assertTrue(app.text().contains("Welcome to the Harbour Convention Centre!"));
        // The message with id 4304 must be in event_chat_messages with status A once the alert has
        // been shown.
        try (Cursor c = DatabaseUtil.getDatabaseInstance().rawQuery("SELECT status FROM event_chat_messages WHERE message_id = 4304", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("message published", "A", c.getString(0));
        }
    }
}
