/*
 * Checks beacon handling end to end: it inserts a beacon and a connection for the event, then
 * launches the dashboard first without and then with Bluetooth LE and location permission,
 * expecting ranging only the second time. A discovery is fed straight into the dashboard's private
 * ranging listener. That discovery must open the beacon dialog with the entry message and mark the
 * linked chat message as published. Finally, a stored beacon major must reopen the dialog when the
 * dashboard starts, and must be removed once handled. The beacon list and connection flag are
 * static on the application class and are reset after the test.
 */
package com.ralnevel.android.eventedge.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.dashboard.DashBoardActivity;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class BeaconBroadcastReceiverTest {

    private Flow app;

    @After
    public void close() {
        // Both fields are static and outlive the test instance; clearing them keeps a later test
        // from finding ranging already on.
        EventEdgeApplication.myBeaconList = null;
        EventEdgeApplication.beaconConnected = false;
        if (app != null) app.close();
    }

    @Test
    public void rangingStartsAndABeaconInRangeShowsItsMessageAlsoFromTheNotification() throws Exception {
        app = new Flow().toDashboard();
        Application context = RuntimeEnvironment.getApplication();
        // the event's beacon (beacons, feature 40, have no tile): entering at 2 m publishes message 4304
        DatabaseUtil.getDatabaseInstance().execSQL("INSERT INTO beacon_master (beacon_id, uid, min_range, max_range, name, fk_event_id, status) "
                + "VALUES (?,?,?,?,?,?,?)", new Object[] {1, 7, 2, 6, "Expo entrance", 101, "A"});
        // Links beacon 1 to row 4304 with an entry message and an empty exit message; type 0,
        // status A.
        DatabaseUtil.getDatabaseInstance().execSQL("INSERT INTO beacon_connections (connection_id, fk_beacon_id, fk_feature_id, fk_row_id, "
                + "entry_msg, exit_msg, type, start_time, end_time, status) VALUES (?,?,?,?,?,?,?,?,?,?)", new Object[] {11, 1, 9, 4304,
                "Welcome to the expo floor", "", 0, "0000-00-00 00:00:00", "0000-00-00 00:00:00", "A"});

        // no Bluetooth and no location permission here: the dashboard asks for the permission and starts no ranging
        app.launch(new Intent(context, DashBoardActivity.class).putExtra(DashBoardActivity.ARG_FROM_SPLASH_SCREEN, true));
        app.settle();
        // Without the permission the connected flag stays false after the first launch.
        assertEquals(false, EventEdgeApplication.beaconConnected);
        app.current().finish();
        app.settle();

        // Before the second launch, the device gets the LE feature, an enabled adapter and coarse
        // location.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        app.launch(new Intent(context, DashBoardActivity.class).putExtra(DashBoardActivity.ARG_FROM_SPLASH_SCREEN, true));
        app.settle();
        assertTrue("ranging on the event's region", EventEdgeApplication.beaconConnected);

        // The listener is a private field, so reflection reads it from the live dashboard to
        // deliver a discovery as the SDK would.
        Field ranging = DashBoardActivity.class.getDeclaredField("rangingListener");
        ranging.setAccessible(true);
        BeaconManager.RangingListener listener = (BeaconManager.RangingListener) ranging.get(app.current());
        // The beacon's second argument, 7, equals the uid inserted above; the region argument is
        // null.
        listener.onBeaconsDiscovered(null, Collections.singletonList(new Beacon("B9407F30", 7, 1, -59, -65)));
        app.settle();
        assertTrue(app.current() instanceof BeaconDialogActivity);
        assertTrue(app.text().contains("Welcome to the expo floor"));
        // The connection's row id names this message, and its status must now be A.
        try (Cursor c = DatabaseUtil.getDatabaseInstance().rawQuery("SELECT status FROM event_chat_messages WHERE message_id = 4304", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("message published", "A", c.getString(0));
        }
        app.current().finish();
        app.settle();

        // the notification shown while in the background brings the major back through the splash
        SharedPreferenceUtil.putValue(BeaconBroadcastReceiver.EXTRA_BEACON_MAJOR, 7);
        SharedPreferenceUtil.save();
        app.launch(new Intent(context, DashBoardActivity.class));
        app.settle();
        assertTrue(app.current() instanceof BeaconDialogActivity);
        // The major is consumed: once the dialog opens the key is gone, so a later start does not
        // show the dialog again.
        assertTrue(!SharedPreferenceUtil.contains(BeaconBroadcastReceiver.EXTRA_BEACON_MAJOR));
    }
}
