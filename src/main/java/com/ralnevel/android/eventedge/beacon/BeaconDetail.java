package com.ralnevel.android.eventedge.beacon;

/**
 * The beacon connection BeaconDAO.getMyBeaconDetail picked: what to open (featureId, rowId) and
 * the messages. nav_type 0 alerts on entry, 1 on exit, 2 on both.
 */
public class BeaconDetail {
	public int id;
	public int featureId;
	public int rowId;
	public String enterMessage;
	public String exitMessage;
	public int nav_type;
}
