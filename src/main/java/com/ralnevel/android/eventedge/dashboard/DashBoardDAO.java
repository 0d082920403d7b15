/*
 * Reads and writes the event dashboard tables through the shared database from DatabaseUtil.
 * Module rows from event_home_page become ModuleVO objects, and rows from event_deep_linking
 * become BottomBarVO objects for the bottom bar. Every method opens its own cursor or statement
 * and closes it in a finally block. A database error is caught inside the method: queries then
 * return null, false or an empty list, and writes do nothing. The private-record sync date is read
 * from app_user and stored in last_sync_info under the name "app_user_private_module".
 */
package com.ralnevel.android.eventedge.dashboard;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;

import java.util.ArrayList;

public class DashBoardDAO {

	/**
	 * Sets status 'A' on every event_home_page row whose fk_feature_id matches, for every event,
	 * because the query has no event filter.
	 */
	public static void updateModuleStatus(String feature_id) {
		SQLiteStatement statement = null;
		try {
			SQLiteDatabase sqLiteDatabase = DatabaseUtil
					.getDatabaseInstance();
			statement = sqLiteDatabase.compileStatement(UPDATE_STATUS);
			statement.bindString(1, feature_id);
			statement.execute();
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(statement, null);
		}

	}

	/**
	 * Returns the first row for this event and feature, or null when no row matches or the query
	 * throws. The query also selects status and is_private, but only its first six columns are
	 * read.
	 */
	public static ModuleVO getModuleVO(int featureid, String event_id) {
		Cursor cursor = null;
		ModuleVO vo_dashboard = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GET_MODULE_VO, new String[] { event_id,
					String.valueOf(featureid) });
			if (cursor.moveToFirst()) {
				vo_dashboard = new ModuleVO();
				vo_dashboard.setMenu_id(cursor.getString(0));
				vo_dashboard.setFk_feature_id(cursor.getInt(1));
				vo_dashboard.setMenu_name(cursor.getString(2));
				vo_dashboard.setListing_menu_title(cursor.getString(3));
				vo_dashboard.setIcon(cursor.getString(4));
				vo_dashboard.setEmptyText(cursor.getString(5));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return vo_dashboard;
	}

	/**
	 * get all visible ,available (non-deleted) modules on dashboard
	 * */
	public static ArrayList<ModuleVO> getDashboardIcons() {
		Cursor cursor = null;
		ArrayList<ModuleVO> dashboardIconList = new ArrayList<ModuleVO>();
		ModuleVO vo_dashboard = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			// The event id is taken from EventEdgeApplication.EVENT_ID, not from a parameter, so
			// the list is always for the current event.
			cursor = db.rawQuery(GET_MODULE_LIST, new String[] { EventEdgeApplication.EVENT_ID });
			if (cursor.moveToFirst()) {
				do {
					vo_dashboard = new ModuleVO();
					vo_dashboard.setMenu_id(cursor.getString(0));
					vo_dashboard.setFk_feature_id(cursor.getInt(1));
					vo_dashboard.setMenu_name(cursor.getString(2));
					vo_dashboard.setListing_menu_title(cursor.getString(3));
					vo_dashboard.setIcon(cursor.getString(4));
					vo_dashboard.setEmptyText(cursor.getString(5));
					final String status = cursor.getString(6);
					// hidden modules are not shown on the dashboard
					if (!"H".equalsIgnoreCase(status)) {
						dashboardIconList.add(vo_dashboard);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// When an exception is thrown, the modules added before it are returned as a partial
			// list, not an empty one.
			return dashboardIconList;
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return dashboardIconList;
	}

	/**
	 * Returns true when at least one matching row has a status other than 'I' or 'H', or has no
	 * status. It returns false on any exception, and isCheckHidden has no effect on the result.
	 */
	public static boolean hasFeature(int featureid, boolean isCheckHidden) {
		int numberOfHiddenRecord = 0;
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try {
			sqLiteDatabase = DatabaseUtil.getDatabaseInstance();

			cursor = sqLiteDatabase.rawQuery(GET_VISIBLE_MODULE,
					new String[] { EventEdgeApplication.EVENT_ID,
							String.valueOf(featureid) });
			numberOfHiddenRecord = cursor.getCount();
		} catch (Exception e) {
			return false;
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		if (numberOfHiddenRecord > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * If there is no row or the MAX is null or empty, returns Constants.EMPTY_DATE_STR, so callers
	 * never get null.
	 */
	public static String getMaxDateForHomePagePrivateRecord(String event_id) {
		String maxDate = null;
		Cursor maxDateRef = null;
		try {
			SQLiteDatabase sqLiteDatabase = DatabaseUtil
					.getDatabaseInstance();
			try {
				maxDateRef = sqLiteDatabase.rawQuery(
						GET_HOMEPAGE_FOR_PRIVATE_RECORD, new String[] {
								event_id });

				if (maxDateRef.moveToFirst()) {
					maxDate = maxDateRef.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, maxDateRef);
		}
		if (TextUtils.isEmpty(maxDate)) {
			maxDate = Constants.EMPTY_DATE_STR;
		}
		return maxDate;
	}

	public static void updateLastModifiedHomePagePrivateRecord(String latestDate,String event_id) {
		SQLiteStatement statement = null;
		try {
			SQLiteDatabase sqLiteDatabase = DatabaseUtil.getDatabaseInstance();
			statement = sqLiteDatabase.compileStatement(UPDATE_LAST_MODIFIED_HOME_PAGE_PRIVATE_RECORD);
			// The fixed table_name key lets this row be told apart from other sync entries in
			// last_sync_info.
			statement.bindString(1, "app_user_private_module");
			statement.bindString(2, latestDate);
			statement.bindString(3, event_id);
			statement.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(statement, null);
		}
	}

	/** DB QUERIES */

	private static final String GET_VISIBLE_MODULE = "SELECT status FROM event_home_page WHERE fk_event_id = ? AND fk_feature_id = ? AND (status NOT IN ('I','H') OR status IS NULL)";

	private static final String GET_MODULE_VO = "SELECT menu_id, fk_feature_id, menu_name, listing_menu_title, icon, empty_text, ehp.status, is_private FROM "
			+ "event_home_page ehp WHERE ehp.fk_event_id = ? AND fk_feature_id = ? ";

	/**
	 * The LEFT JOIN keeps a private module only when an active app_user record with record_id -1
	 * for that feature has a connection_id. Public modules, with is_private 0, are kept in all
	 * cases. Rows with status 'I' are removed here, and getDashboardIcons then removes 'H' rows.
	 */
	private static final String GET_MODULE_LIST = "SELECT DISTINCT menu_id, fk_feature_id, menu_name, listing_menu_title, icon, empty_text, ehp.status, is_private FROM "
			+ "event_home_page ehp LEFT JOIN app_user ON app_user.record_id = -1 AND app_user.status = 'A' AND feature_id = fk_feature_id  WHERE ehp.fk_event_id = ? "
			+ "AND (ehp.status<>'I' or ehp.status IS NULL)  AND (app_user.connection_id IS NOT NULL OR is_private = 0) ORDER BY ehp.sort_order";

	private static final String UPDATE_STATUS = "UPDATE event_home_page SET status = 'A' WHERE fk_feature_id = ?";

	private static final String UPDATE_LAST_MODIFIED_HOME_PAGE_PRIVATE_RECORD = "INSERT OR REPLACE INTO last_sync_info (table_name, last_sync_date, fk_event_id) VALUES (?,?,?)";
	private static final String GET_HOMEPAGE_FOR_PRIVATE_RECORD = "SELECT MAX(modified) FROM app_user WHERE fk_event_id=? AND record_id = -1";

	/**
	 * Returns null, not an empty list, when no banner is active or the query fails.
	 */
	static ArrayList<BottomBarVO> getBottomBarInfo() {
		Cursor cursor = null;
		ArrayList<BottomBarVO> list = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			// The event's current time is bound twice, so a row matches when start_time <= now <=
			// end_time.
			String date = ScheduleDAO.getEventCurrentTime();
			cursor = db.rawQuery(GET_ADBAR, new String[] {
					EventEdgeApplication.EVENT_ID, date, date });
			if (cursor.moveToFirst()) {
				list = new ArrayList<BottomBarVO>(cursor.getCount());
				// This second moveToFirst has no effect, because the cursor is already on the
				// first row.
				cursor.moveToFirst();
				do {
					BottomBarVO vo = new BottomBarVO();
					vo.adbar_id = cursor.getInt(0);
					vo.raw_id = cursor.getInt(1);
					vo.feature_id = cursor.getInt(2);
					vo.img = cursor.getString(3);
					vo.start_time = cursor.getString(4);
					vo.end_time = cursor.getString(5);
					vo.link = cursor.getString(6);
					vo.main_type = cursor.getInt(7);
					vo.row_type = cursor.getString(8);
					list.add(vo);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}

		return list;
	}

	private static final String GET_ADBAR = "SELECT deep_link_id, row_id,fk_feature_id, img, start_time, end_time,link,main_type, row_type FROM "
			+ " event_deep_linking WHERE fk_event_id=? AND ?>=start_time AND ?<=end_time AND status='A' ";
}
