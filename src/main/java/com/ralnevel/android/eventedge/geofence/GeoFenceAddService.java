/*
 * Runs on the IntentService worker thread: it reads the event's active geofence rows into Geofence
 * objects, then blocks on Play services twice, first removing everything registered under the same
 * PendingIntent and then adding the new list. The PendingIntent, rebuilt identically on each run,
 * is what ties a new run to the fences of the last one.
 */
package com.ralnevel.android.eventedge.geofence;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * Registers the current event's geofences with Play services location, replacing the ones
 * registered before; transitions go to GeofenceTransitionsIntentService. Without feature 41, Play
 * services or the location permission it logs why and registers nothing.
 */
public class GeoFenceAddService extends IntentService {

    private static final String TAG = GeoFenceAddService.class.getSimpleName();

    /**
     * Column order here matches the cursor indexes read in getGeofences.
     */
    private static final String GET_GEOFENCES = "SELECT geofence_id, latitude, longitude, radius FROM event_geofences "
            + "WHERE fk_event_id = ? AND status = 'A'";

    public GeoFenceAddService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without feature 41 it returns before touching Play services.
        if (!CommonsDAO.hasFeature(41)) {
            return;
        }
        int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (available != ConnectionResult.SUCCESS) {
            Log.e(TAG, "Geofences not added: " + GoogleApiAvailability.getInstance().getErrorString(available));
            return;
        }
        GeofencingClient client = LocationServices.getGeofencingClient(this);
        // Same component and request code 0 on every run, so this PendingIntent matches the one
        // used before and removeGeofences clears those fences. It must be mutable because Play
        // services fills the transition details into the delivered intent.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0,
                new Intent(this, GeofenceTransitionsIntentService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        ArrayList<Geofence> geofences = getGeofences();
        try {
            // Tasks.await blocks, which is allowed only off the main thread, as onHandleIntent is.
            // Removal runs even with no rows, so a changed event or deleted rows leaves no stale
            // fences.
            Tasks.await(client.removeGeofences(pendingIntent));
            // GeofencingRequest.Builder refuses to build with no geofences, so the add step is
            // skipped when the list is empty.
            if (!geofences.isEmpty()) {
                // With INITIAL_TRIGGER_ENTER, a device already inside a fence gets an entry
                // transition right at registration.
                GeofencingRequest request = new GeofencingRequest.Builder()
                        .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                        .addGeofences(geofences)
                        .build();
                Tasks.await(client.addGeofences(request, pendingIntent));
            }
            // Logs zero as well when only the removal ran.
            Log.d(TAG, geofences.size() + " geofences added");
        } catch (SecurityException e) {
            // Raised when the location permission isn't granted; nothing is registered then.
            Log.e(TAG, "Geofences not added: location permission missing");
        } catch (ExecutionException e) {
            // A failed task arrives wrapped; its ApiException status code is turned into readable
            // text by GeofenceErrorMessages.
            Throwable cause = e.getCause();
            Log.e(TAG, cause instanceof ApiException
                    ? GeofenceErrorMessages.getErrorString(this, ((ApiException) cause).getStatusCode())
                    : String.valueOf(cause));
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Tasks.await cleared by throwing.
            Thread.currentThread().interrupt();
        }
    }

    private ArrayList<Geofence> getGeofences() {
        ArrayList<Geofence> geofences = new ArrayList<Geofence>();
        Cursor cursor = null;
        try {
            // Only the geofences of the event open now are read.
            cursor = DatabaseUtil.getDatabaseInstance().rawQuery(GET_GEOFENCES, new String[]{EventEdgeApplication.EVENT_ID});
            while (cursor.moveToNext()) {
                // The request id is the geofence id, which GeoFenceDAO.checkForValidGeofence expects back.
                geofences.add(new Geofence.Builder()
                        .setRequestId(cursor.getString(0))
                        .setCircularRegion(cursor.getDouble(1), cursor.getDouble(2), cursor.getFloat(3))
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build());
            }
        } catch (Exception e) {
            // On a failed read the list holds the rows read so far, and onHandleIntent registers
            // just those.
            e.printStackTrace();
        } finally {
            // The cursor is closed even when the query throws.
            DatabaseUtil.closeResource(null, cursor);
        }
        return geofences;
    }
}
