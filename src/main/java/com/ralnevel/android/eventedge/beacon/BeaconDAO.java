/*
 * Reads the beacon setup for the current event from the local SQLite database. getMyBeaconList
 * merges active beacon rows into the app-wide myBeaconList, keyed by major. getMyBeaconDetail
 * picks the first active, time-valid connection of a beacon whose target is still open, using
 * checkSurvey and checkGamingTask to skip answered surveys and completed tasks. Time checks use
 * ScheduleDAO.getEventCurrentTime, and every query swallows exceptions and closes its cursor in
 * finally.
 */
package com.ralnevel.android.eventedge.beacon;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.storage.DatabaseUtil;

public class BeaconDAO {

	private static final String GET_MY_BEACOMS = "SELECT beacon_id,uid,min_range,max_range,name FROM beacon_master WHERE fk_event_id=? AND status = 'A'";

	/**
	 * A connection matches when the event time lies between its start and end, or when both start
	 * and end hold the fixed timestamp written in the query, so those rows ignore the time.
	 */
	private static final String GET_BEACON_DETAIL = "SELECT connection_id,fk_feature_id,fk_row_id,entry_msg,exit_msg,type FROM beacon_connections AS bc WHERE fk_beacon_id=? AND bc.status = 'A' AND (datetime(?) BETWEEN datetime(bc.start_time) AND datetime(bc.end_time) OR (bc.start_time = '0000-00-00 00:00:00' AND bc.end_time = '0000-00-00 00:00:00'))";

	/**
	 * A task counts only while it is active, inside its time window and absent from
	 * gmfn_completed_tasks.
	 */
	private static final String CHECK_GAMING = "SELECT gmfn_task_id FROM gmfn_task_master AS gm WHERE gm.status = 'A' AND (datetime(?) BETWEEN datetime(gm.start_time) AND datetime(gm.end_time) OR (gm.start_time = '0000-00-00 00:00:00' AND gm.end_time = '0000-00-00 00:00:00')) AND gmfn_task_id=? AND gmfn_task_id NOT IN (SELECT fk_gmfn_task_id FROM gmfn_completed_tasks)";

	private static final String CHECK_SURVEY = "SELECT survey_id FROM event_survey_masters AS sm WHERE sm.status = 'A' AND (datetime(?) BETWEEN datetime(sm.start_time) AND datetime(sm.end_time) OR (sm.start_time = '0000-00-00 00:00:00' AND sm.end_time = '0000-00-00 00:00:00')) AND survey_id=? AND survey_id NOT IN (SELECT fk_survey_id FROM event_survey_responses)";

	/**
	 * Returns null when there are no active beacon rows or the query fails. Otherwise it returns
	 * the shared list, which is created on first use with the row count as its capacity.
	 */
	public static SparseArray<MyBeacon> getMyBeaconList() {
		SparseArray<MyBeacon> list = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GET_MY_BEACOMS, new String[] { EventEdgeApplication.EVENT_ID });
			if (cursor.moveToFirst()) {
				list = EventEdgeApplication.myBeaconList;
				if (list == null) {
					list = new SparseArray<MyBeacon>(cursor.getCount());
					EventEdgeApplication.myBeaconList = list;
				}
				cursor.moveToFirst();
				do {
					// Existing entries are updated in place, so runtime fields such as entered or
					// notified survive a reload; rows no longer returned stay in the list.
					MyBeacon vo = list.get(cursor.getInt(1));
					if (vo == null) {
						vo = new MyBeacon();
					}
					vo.id = cursor.getInt(0);
					vo.major = cursor.getInt(1);
					vo.minDistance = cursor.getDouble(2);
					vo.maxDistance = cursor.getDouble(3);
					vo.name = cursor.getString(4);
					list.put(vo.major, vo);
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return list;
	}

	/**
	 * True only when the query returns a row; any exception leaves it false.
	 */
	public static boolean checkGamingTask(String id) {
		boolean available = false;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			String time = ScheduleDAO.getEventCurrentTime();
			cursor = db.rawQuery(CHECK_GAMING, new String[] { time, String.valueOf(id) });
			if (cursor.moveToFirst()) {
				available = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return available;
	}

	/**
	 * A survey counts only while it is active, inside its window and without a stored response;
	 * failures return false.
	 */
	public static boolean checkSurvey(String id) {
		boolean available = false;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			String time = ScheduleDAO.getEventCurrentTime();
			cursor = db.rawQuery(CHECK_SURVEY, new String[] { time, String.valueOf(id) });
			if (cursor.moveToFirst()) {
				available = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return available;
	}

	public static BeaconDetail getMyBeaconDetail(int beaconId) {
		BeaconDetail vo = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			String time = ScheduleDAO.getEventCurrentTime();
			// The argument order follows the placeholders: beacon id first, then the event time.
			cursor = db.rawQuery(GET_BEACON_DETAIL, new String[] { String.valueOf(beaconId), time });
			if (cursor.moveToFirst()) {
				boolean available = false;
				// stop at the first connection whose target feature is still available
				do {
					String rowId = cursor.getString(2);
					int featureId = cursor.getInt(1);
					switch (featureId) {
						case -2:
						case -1:
						case 9:
							available = true;
							break;
						case 11:
							available = true;
							break;
						case 12:
							available = checkSurvey(rowId);
							break;
						case 25:
							available = checkGamingTask(rowId);
							break;
						default:
							break;
					}
				}
				while (!available && cursor.moveToNext());

				// The loop leaves the cursor on the matching row, so the fields are read from it;
				// if every row failed, nothing is built and null is returned.
				if (available) {
					vo = new BeaconDetail();
					vo.id = cursor.getInt(0);
					vo.featureId = cursor.getInt(1);
					vo.rowId = cursor.getInt(2);
					vo.enterMessage = cursor.getString(3);
					vo.exitMessage = cursor.getString(4);
					vo.nav_type = cursor.getInt(5);
				}

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		// Printed after the cursor is closed, including when the result is null.
		if (EventEdgeApplication.isInDebug) {
			System.out.println("" + vo);
		}
		return vo;
	}
}
