// Stand-in for the Flurry analytics SDK's com.flurry.android.FlurryAgent. Flurry reports to a remote
// service that is not available here: events are only written to the log while logging is enabled.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static boolean sLogEnabled = true;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    /** Location reporting needs the remote service; the setting has no effect here. */
    public static void setReportLocation(boolean reportLocation) {
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (sLogEnabled) Log.d(TAG, "event " + eventId + (parameters != null ? " " + parameters : ""));
    }
}
