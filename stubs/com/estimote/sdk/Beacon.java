// Stand-in for the Estimote SDK's Beacon: one advertisement as ranging reports it.
package com.estimote.sdk;

public class Beacon {
    private final String proximityUUID;
    private final int major;
    private final int minor;
    final int measuredPower;
    final int rssi;

    public Beacon(String proximityUUID, int major, int minor, int measuredPower, int rssi) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    public int getMajor() {
        return major;
    }
}
