/*
 * Maps a geofencing status code to a string resource; GeoFenceAddService uses it to log why adding
 * geofences failed.
 */
package com.ralnevel.android.eventedge.geofence;

import android.content.Context;

import com.google.android.gms.location.GeofenceStatusCodes;
import com.ralnevel.android.eventedge.publicis_media2018.R;

/**
 * Readable text for the status codes the geofencing API reports.
 */
public class GeofenceErrorMessages {

    /**
     * Static helper only; never instantiated.
     */
    private GeofenceErrorMessages() {
    }

    public static String getErrorString(Context context, int errorCode) {
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return context.getString(R.string.geofence_not_available);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return context.getString(R.string.geofence_too_many_geofences);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return context.getString(R.string.geofence_too_many_pending_intents);
            default:
                // Any other code is passed into the fallback text as its format argument, for
                // example 1000 for an unlisted code.
                return context.getString(R.string.geofence_unknown_error, errorCode);
        }
    }
}
