package com.ralnevel.android.eventedge.beacon;

/**
 * A beacon of the event (beacon_master), keyed by its major. The ranging state (entered, exited,
 * notified, lastNotified) is kept on the same object across list reloads.
 */
public class MyBeacon {
	public int id;
	public int major;
	public double minDistance;
	public double maxDistance;
	public String name;
	public boolean entered;
	public boolean exited;
	public boolean notified;
	public long lastNotified;

	@Override
	public String toString() {
		return name + " (" + major + ")";
	}
}
