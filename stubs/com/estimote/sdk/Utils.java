// Stand-in for the Estimote SDK's Utils: distance estimate of a beacon.
package com.estimote.sdk;

public class Utils {

    /** Metres from the signal loss against the power measured at 1 m (free-space path loss). */
    public static double computeAccuracy(Beacon beacon) {
        return Math.pow(10d, (beacon.measuredPower - beacon.rssi) / 20d);
    }
}
