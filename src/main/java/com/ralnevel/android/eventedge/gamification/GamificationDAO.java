/*
 * Stores and queries the gamification tables of the local SQLite database: completed tasks,
 * popularity flags, redeem codes and types, bonus logs and bonus-rule counters, all scoped by
 * event id. Server JSON arrays come in through the insert and save methods. Each of these compiles
 * one INSERT OR REPLACE statement per call and reuses it for every row. The listing methods return
 * SQLiteCursorLoader instances built from UNION ALL queries, and their positional arguments must
 * stay in the same order as the placeholders. Bonus eligibility is decided by getEarnedBonusByRule
 * from the rule rows, the per-profile redeem log and the master-rule counter, which
 * increaseMasterConsumeCount, updateMasterConsumeCount and saveBonusRuleMasterCount keep up to
 * date. Caught failures are printed or ignored rather than rethrown.
 */
package com.ralnevel.android.eventedge.gamification;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.CroutonUtil;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static; the class holds no instance state and gets the database from
 * DatabaseUtil on every call.
 */
public class GamificationDAO {

	/**
	 * Loads one task's detail with its highest active point value, and both placeholders take the
	 * same task id. Once the task has a completion row, the CASE also requires the completed code
	 * to equal the joined redeem code, so point_value and complete_time come from the code
	 * actually redeemed. Otherwise every active code of the task counts. It is an aggregate
	 * without GROUP BY, so it yields one row even when nothing matches.
	 */
	private final static String GET_DETAIL = "SELECT gmfn_task_id,task_name,task_description,image,start_time,end_time,featured,"
			+ "MAX(point_value) AS point_value, completed_task_id IS NOT NULL AS  is_completed,complete_time FROM gmfn_task_master a "
			+ "LEFT JOIN gmfn_task_redeem_codes ON (gmfn_task_redeem_codes.fk_gmfn_task_id = a.gmfn_task_id AND gmfn_task_redeem_codes.status = 'A' ) "
			+ " LEFT JOIN gmfn_redeem_code ON (gmfn_redeem_code.gmfn_code_id = gmfn_task_redeem_codes.fk_gmfn_code_id "
			+ " AND gmfn_redeem_code.status = 'A' ) " + "LEFT JOIN gmfn_completed_tasks AS gct "
			+ "ON gct.fk_gmfn_task_id = a.gmfn_task_id " + "WHERE  "
			+ "CASE WHEN complete_time IS NOT NULL THEN gmfn_task_id=? AND gct.fk_gmfn_code_id = gmfn_code_id ELSE gmfn_task_id=? END ";

	/**
	 * First half of the earn-point list: open tasks of the event whose name matches the LIKE
	 * pattern, excluding completed tasks and tasks that belong to any group, and limited to the
	 * current time window. The all-zero date on either bound lets a row through. Placeholders in
	 * order: event id, search pattern, current time for end_time, current time for start_time. The
	 * que column uses integer division, so 5 joined question rows give 2.
	 */
	private final static String GET_EARN_POINT_Part1 = "SELECT gmfn_task_id as _id, task_name, task_description, image,"
			+ "start_time, end_time,featured,MAX(point_value) AS point_value, 'T' as Type, popular, 0 AS Count ,a.sort_order as order1, "
			+ "count(survey_question_id)/2 AS que " + "FROM gmfn_task_master a "
			+ "LEFT JOIN event_survey_questions ON (fk_survey_id = gmfn_task_id AND type = 'T' AND event_survey_questions.status = 'A') "
			+ "LEFT JOIN gmfn_task_redeem_codes ON (gmfn_task_redeem_codes.fk_gmfn_task_id = a.gmfn_task_id AND gmfn_task_redeem_codes.status = 'A' ) "
			+ "AND gmfn_task_redeem_codes.fk_gmfn_task_id = a.gmfn_task_id "
			+ "LEFT JOIN gmfn_redeem_code ON (gmfn_redeem_code.gmfn_code_id = gmfn_task_redeem_codes"
			+ ".fk_gmfn_code_id  AND gmfn_redeem_code.status = 'A' ) "
			+ "WHERE a.fk_event_id=? AND task_name LIKE ? AND a.status = 'A' "
			+ "And _id NOT IN (select fk_gmfn_task_id from gmfn_completed_tasks) " + "AND _id NOT IN "
			+ "(select fk_gmfn_task_id from gmfn_group_tasks)  "
			+ "AND (end_time >= ? OR end_time = '0000-00-00 00:00:00') "
			+ "AND (start_time <= ? OR start_time = '0000-00-00 00:00:00')" + " GROUP BY _id";

	/**
	 * Joins the task rows and the group rows; both halves must keep the same column count and
	 * order, because UNION ALL matches columns by position.
	 */
	private final static String GET_EARN_POINT_Part2 = " UNION ALL ";

	/**
	 * Second half: one row per active group of the event whose name matches the pattern, with
	 * Count holding its uncompleted in-window tasks. point_value adds up each such task's highest
	 * active code value, e.g. tasks worth at most 10 and 25 give 35. end_time is the all-zero date
	 * when the earliest end is that date, otherwise the latest end. Placeholders: two current
	 * times for the point subquery, then event id, pattern and two current times.
	 */
	private final static String GET_EARN_POINT_Part3 = "SELECT gmfn_group_id AS _id , group_name AS task_name, "
			+ "group_description AS task_description, NULL AS image, MIN(start_time) AS start_time, "
			+ " CASE WHEN MIN(end_time) ='0000-00-00 00:00:00' THEN '0000-00-00 00:00:00' "
			+ " ELSE  MAX(end_time)  END AS end_time, " + "a.featured AS featured , "
			+ "(SELECT SUM(point_value) FROM (SELECT MAX(point_value) AS point_value FROM gmfn_redeem_code LEFT JOIN gmfn_task_redeem_codes "
			+ "ON (gmfn_task_redeem_codes.fk_gmfn_code_id = gmfn_code_id AND gmfn_task_redeem_codes.status = 'A' ) "
			+ " LEFT JOIN gmfn_group_tasks ON (gmfn_task_redeem_codes.fk_gmfn_task_id = gmfn_group_tasks.fk_gmfn_task_id AND gmfn_group_tasks.status = 'A' ) "
			+ " LEFT JOIN gmfn_task_master ON (gmfn_task_redeem_codes.fk_gmfn_task_id = gmfn_task_id AND gmfn_task_master.status = 'A') "
			+ "WHERE gmfn_redeem_code.status = 'A' AND  fk_gmfn_group_id = a.gmfn_group_id " + "AND gmfn_group_tasks"
			+ ".fk_gmfn_task_id "
			+ " NOT IN (select fk_gmfn_task_id from gmfn_completed_tasks) AND "
			+ " (end_time >= ? OR end_time = '0000-00-00 00:00:00') AND (start_time <= ? OR start_time = '0000-00-00 00:00:00') "
			+ " GROUP BY gmfn_task_redeem_codes.fk_gmfn_task_id)) AS point_value, "
			+ "'G' AS Type , a.popular, COUNT(fk_gmfn_task_id) AS Count , a.sort_order as order1, 0 AS que "
			+ "FROM gmfn_group_master a "
			+ "LEFT JOIN gmfn_group_tasks ON (gmfn_group_id = gmfn_group_tasks.fk_gmfn_group_id AND gmfn_group_tasks"
			+ ".status = 'A' ) "
			+ "LEFT JOIN gmfn_task_master ON (gmfn_task_id = gmfn_group_tasks.fk_gmfn_task_id AND gmfn_task_master"
			+ ".status = 'A' ) "
			+ "WHERE a.fk_event_id=? AND group_name LIKE ? AND a.status = 'A' "
			+ "And fk_gmfn_task_id NOT IN (select fk_gmfn_task_id from gmfn_completed_tasks) " + " AND "
			+ " (end_time >= ? OR end_time = '0000-00-00 00:00:00') AND (start_time <= ? OR start_time = '0000-00-00 00:00:00') "
			+ "GROUP BY fk_gmfn_group_id ";

	/**
	 * Marks one task popular by id; run once for each id in the server array.
	 */
	private final static String UPDATE_POPULAR = "UPDATE gmfn_task_master SET popular=1 WHERE gmfn_task_id=?";

	/**
	 * Clears the popular flag on every task of one event.
	 */
	private final static String UPDATE_POPULAR_ZERO = "UPDATE gmfn_task_master SET popular=0 WHERE fk_event_id=?";

	/**
	 * Upserts a completion row, replacing an existing row on a key conflict. Placeholders: task
	 * id, code id, completion time, question id, event id, modified.
	 */
	private final static String INSERT_COMPLETED = "INSERT OR REPLACE into gmfn_completed_tasks "
			+ "(fk_gmfn_task_id,fk_gmfn_code_id,complete_time,fk_question_id,fk_event_id,modified) values(?,?,?,?,?,?)";

	/**
	 * Column names; several also serve as map keys in the results of getTypeList,
	 * getPointValueList and getPointsByTask.
	 */
	public static final String GMFN_REDEEM_TYPE_ID = "gmfn_redeem_type_id";

	public static final String GMFN_TYPE_NAME = "type_name";

	public static final String GMFN_TYPE_DESCRIPTION = "type_description";

	public static final String GMFN_REDEEM_CODE_ID = "gmfn_code_id";

	public static final String GMFN_POINT_VALUE = "point_value";

	public static final String GMFN_REDEEM_VALUE = "redeem_value";

	public static final String GMFN_TASK_ID = "gmfn_task_id";

	public static final String GMFN_IS_WRONG_ANSWER = "gmfc_wrong_ans";

	/**
	 * Lists each distinct redeem type reachable from a task's code links, limited to active types
	 * of the given event. The inner join on the type table drops links whose code is inactive,
	 * because the left-joined code columns are then null. Placeholders: event id, then task id.
	 */
	private final static String GET_REDEEM_TYPE = "SELECT DISTINCT gmfn_redeem_type_id , type_name , type_description FROM gmfn_task_redeem_codes trc"
			+ "  LEFT JOIN gmfn_redeem_code rc ON (trc.fk_gmfn_code_id = rc.gmfn_code_id AND rc.status = 'A' ) "
			+ "JOIN gmfn_redeem_type_master rtm ON (rc.fk_gmfn_redeem_type_id = rtm.gmfn_redeem_type_id AND rtm"
			+ ".status = 'A' AND rtm.fk_event_id=?) "
			+ "WHERE trc.fk_gmfn_task_id = ? ORDER BY gmfn_redeem_type_id  ";

	/**
	 * Case-insensitive code lookup: the caller upper-cases the scanned value and the query
	 * compares it with UPPER(redeem_value). Placeholders: value, task id, redeem type id.
	 */
	private static final String GET_REDEEM_VALUE = "SELECT gmfn_code_id, point_value FROM gmfn_redeem_code "
			+ "JOIN gmfn_task_redeem_codes ON (fk_gmfn_code_id = gmfn_code_id) "
			+ "WHERE UPPER(redeem_value) = ? AND fk_gmfn_task_id = ? AND fk_gmfn_redeem_type_id = ? " + "COLLATE NOCASE";

	/**
	 * Get point by <b>fk_gmfn_redeem_type_id</b>, <b>fk_gmfn_task_id</b> and <b>redeem_value</b>
	 * */
	private static final String GET_POINTS = "SELECT gmfn_code_id, point_value FROM gmfn_redeem_code "
			+ "JOIN gmfn_task_redeem_codes ON (fk_gmfn_code_id = gmfn_code_id) "
			+ "WHERE fk_gmfn_redeem_type_id = ? AND fk_gmfn_task_id = ? AND redeem_value=?";

	/**
	 * Values of the sortFlag bundle entry read by getEarnPointList; any value other than 0 or 1
	 * sorts by start time.
	 */
	public final static int SORT_BY_ON_TASKNAME = 0;

	public final static int SORT_BY_POINT = 1;

	public final static int SORT_BY_DATE = 2;

	/**
	 * Records a completion with question id "0" and a null modified value. SELECT_COMPLETED lists
	 * a standalone task only when its question id is 0, and rows written here always meet that
	 * filter.
	 */
	public static void saveCompletedTask(String taskID, String codeID, String date, String eventId) {
		SQLiteStatement stmt = null;
		try {
			stmt = DatabaseUtil.getDatabaseInstance().compileStatement(INSERT_COMPLETED);
			stmt.bindString(1, taskID);
			stmt.bindString(2, codeID);
			stmt.bindString(3, date);
			stmt.bindString(4, "0");
			stmt.bindString(5, eventId);
			stmt.bindNull(6);
			stmt.execute();
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(stmt, null);
		}
	}

	/**
	 * Same upsert as the four-argument overload but with a caller-supplied question id; a row with
	 * a question id other than 0 is left out of the standalone part of SELECT_COMPLETED.
	 */
	public static void saveCompletedTask(String taskID, String codeID, String date, String questionId, String eventId) {
		SQLiteStatement stmt = null;
		try {
			stmt = DatabaseUtil.getDatabaseInstance().compileStatement(INSERT_COMPLETED);
			stmt.bindString(1, taskID);
			stmt.bindString(2, codeID);
			stmt.bindString(3, date);
			stmt.bindString(4, questionId);
			stmt.bindString(5, eventId);
			stmt.bindNull(6);
			stmt.execute();
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(stmt, null);
		}
	}

	/**
	 * Applies a server array of completion records for one event. An entry whose status is "D" in
	 * any case deletes that task's completion rows for the event. Every other entry is upserted
	 * with question_id defaulting to "0" and the server's modified value stored. A null or empty
	 * array leaves the table untouched. Only DbException is caught.
	 */
	public static void insertCompletedTask(JSONArray result, String eventId) {
		SQLiteStatement stmt = null;
		Cursor cur = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			if (result != null && result.length() > 0) {
				JSONObject obj;
				stmt = db.compileStatement(INSERT_COMPLETED);
				for (int j = 0; j < result.length(); j++) {
					obj = result.optJSONObject(j);
					if (obj.optString("status").equalsIgnoreCase("D")) {
						db.delete("gmfn_completed_tasks", "fk_event_id=? AND fk_gmfn_task_id=?",
								new String[] { eventId, obj.optString("task") });
					} else {
						stmt.bindString(1, obj.optString("task"));
						stmt.bindString(2, obj.optString("code"));
						stmt.bindString(3, obj.optString("completedOn"));
						stmt.bindString(4, obj.optString("question_id", "0"));
						stmt.bindString(5, eventId);
						stmt.bindString(6, obj.optString("modified"));

						stmt.execute();
						// Bindings are cleared for the next row.
						stmt.clearBindings();
					}

				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(stmt, cur);
		}
	}

	/*
	 * ---------------------------------------------------------------------------------------------------------------*
	 * Mark the Gamification Tasks Master based on Server's Data as Popular
	 * ---------------------------------------------------------------------------------------------------------------*/
	static void updatePopular(JSONArray jsonArray) {
		// Each array element is a task id. A null or empty array returns before any statement is
		// compiled.
		if (jsonArray == null || jsonArray.length() == 0) {
			return;
		}

		SQLiteStatement stmt = null;
		try {
			stmt = DatabaseUtil.getDatabaseInstance().compileStatement(UPDATE_POPULAR);

			// An element that cannot be read as a string is printed and skipped, and the remaining
			// ids are still applied.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					stmt.bindString(1, jsonArray.getString(i));
					stmt.execute();
					stmt.clearBindings();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(stmt, null);
		}
	}

	/*
	 * ---------------------------------------------------------------------------------------------------------------*
	 * Reset the Gamification Tasks Master to Popular as False.
	 * ---------------------------------------------------------------------------------------------------------------*/

	static void resetPopularWithZero() {
		// Call this before updatePopular so that only the ids of the newest server array stay
		// marked, since updatePopular only ever sets the flag to 1. The event comes from the
		// application-wide EVENT_ID, not from a parameter.
		SQLiteStatement stmt = null;
		try {
			stmt = DatabaseUtil.getDatabaseInstance().compileStatement(UPDATE_POPULAR_ZERO);
			stmt.bindString(1, EventEdgeApplication.EVENT_ID);
			stmt.execute();
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(stmt, null);
		}
	}

	/*
	 * ---------------------------------------------------------------------------------------------------------------*
	 * Returns list for Gamification's Earn Point Listing.
	 * ---------------------------------------------------------------------------------------------------------------*/
	static SQLiteCursorLoader getEarnPointList(Context context, Bundle bundle) {
		// Builds a cursor loader for the earn-point screen. With a positive arg_parent_id it lists
		// the uncompleted in-window tasks of that one group; otherwise it lists standalone tasks
		// and groups together. Bundle.getLong yields 0 for a missing key, so a bundle without a
		// parent id takes the combined path.
		SQLiteCursorLoader cursorLoader;
		StringBuilder buffer = new StringBuilder();
		// Puts featured rows first, then the stored sort order, then the chosen field. It is
		// appended only when sortFlag is present, so without that flag the query has no ORDER BY.
		String SORT_FIELD_NAME = "ORDER BY  featured DESC,order1,";
		// "%%" matches every name, so a missing searchText filters nothing; searchText "run"
		// becomes "%run%".
		String search = "%%";
		if (bundle != null) {
			if (bundle.containsKey("searchText")) {
				search = "%" + bundle.getString("searchText") + "%";
			}
			if (bundle.containsKey("sortFlag")) {
				int SORT_BY = bundle.getInt("sortFlag");
				if (SORT_BY == SORT_BY_ON_TASKNAME) {
					buffer.append(SORT_FIELD_NAME).append(" task_name COLLATE NOCASE");
				} else if (SORT_BY == SORT_BY_POINT) {
					buffer.append(SORT_FIELD_NAME).append(" point_value DESC");
				} else {
					buffer.append(SORT_FIELD_NAME).append(" start_time DESC");
				}
			}
		}

		// The group branch does not apply the search pattern. Its placeholders are event id, group
		// id and two current times.
		if (bundle != null && bundle.getLong("arg_parent_id") > 0) {
			long gId = bundle.getLong("arg_parent_id");
			cursorLoader = new SQLiteCursorLoader(
					context,
					DatabaseUtil.getmOpenHelper(),
					"SELECT gmfn_task_id as _id , task_name,task_description ,image,start_time,end_time,featured, "
							+ "MAX(point_value) AS point_value, 'T' as Type, popular, 0 AS Count , a.sort_order as order1 "
							+ "FROM gmfn_task_master a , gmfn_group_tasks b "
							+ "	LEFT JOIN gmfn_task_redeem_codes ON (gmfn_task_redeem_codes.fk_gmfn_task_id = a.gmfn_task_id  "
							+ "AND gmfn_task_redeem_codes.status = 'A') "
							+ "	LEFT JOIN gmfn_redeem_code ON (gmfn_redeem_code.gmfn_code_id = gmfn_task_redeem_codes"
							+ ".fk_gmfn_code_id AND gmfn_redeem_code.status = 'A') "
							+ "WHERE a.fk_event_id=? AND a.status = 'A' "
							+ "And _id NOT IN (select fk_gmfn_task_id from gmfn_completed_tasks) AND _id "
							+ "IN (select fk_gmfn_task_id from gmfn_group_tasks) and "
							+ " b.fk_gmfn_group_id = ? AND a.gmfn_task_id = b.fk_gmfn_task_id "
							+ "  AND  "
							+ "(end_time >= ? OR end_time = '0000-00-00 00:00:00') "
							+ "  AND (start_time <= ? OR start_time = '0000-00-00 00:00:00') "
							+ "GROUP BY _id  " + buffer.toString(),
					new String[] { EventEdgeApplication.EVENT_ID, gId + "", ScheduleDAO.getEventCurrentTime(),
							ScheduleDAO.getEventCurrentTime() });
		} else {
			// Ten arguments in placeholder order: event id, pattern and two times for the task
			// half; two times for the group point subquery; then event id, pattern and two times
			// for the group half. Adding a placeholder to either query means inserting its value
			// at the matching position in this array.
			cursorLoader = new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(),

			// Task
					GET_EARN_POINT_Part1 + GET_EARN_POINT_Part2
							+
							// Group
							GET_EARN_POINT_Part3 + buffer.toString(),

					// Task
					// Group
					new String[] { EventEdgeApplication.EVENT_ID, search, ScheduleDAO.getEventCurrentTime(),
							ScheduleDAO.getEventCurrentTime(), ScheduleDAO.getEventCurrentTime(),
							ScheduleDAO.getEventCurrentTime(),

							EventEdgeApplication.EVENT_ID, search, ScheduleDAO.getEventCurrentTime(),
							ScheduleDAO.getEventCurrentTime() });
		}
		return cursorLoader;
	}

	/**
	 * Completed-activity list in four UNION ALL parts, each taking one event id. The parts are:
	 * standalone completed tasks with question id 0 and the redeemed code's value; groups with at
	 * least one completed task, adding up their completed codes' values and taking the latest
	 * completion time; bonus log entries; and bonus rule log entries. Bonus rows use _id -1 and
	 * type 'B'. The final ORDER BY sorts the whole union: featured first, newest completion first,
	 * then name.
	 */
	private static final String SELECT_COMPLETED = "SELECT gc.fk_gmfn_task_id  as _id,a.task_name as task_name ,a.task_description "
			+ "as task_description,a.image as image ,a.start_time ,point_value,complete_time,'T' AS Type , 0 AS Count,a.featured as featured,"
			+ "a.popular as popular   FROM gmfn_completed_tasks gc,gmfn_task_master a "
			+ "JOIN gmfn_redeem_code grc ON (grc.gmfn_code_id = gc.fk_gmfn_code_id) WHERE a.fk_event_id=? "
			+ "AND a.status != 'D' AND a.gmfn_task_id =gc.fk_gmfn_task_id "
			+ "AND _id NOT IN (SELECT fk_gmfn_task_id FROM gmfn_group_tasks) "
			+ "AND fk_question_id = 0 "
			+ "UNION ALL "
			+ "SELECT gmfn_group_id AS _id , group_name AS task_name, task_description ,image,start_time,"
			+ "(SELECT SUM(point_value) FROM (SELECT point_value AS point_value  "
			+ "FROM gmfn_redeem_code  JOIN gmfn_completed_tasks ON (gmfn_code_id  = gmfn_completed_tasks"
			+ ".fk_gmfn_code_id  )"
			+ "	 JOIN gmfn_task_master ON (gmfn_task_id = gmfn_completed_tasks.fk_gmfn_task_id  )  "
			+ "LEFT JOIN gmfn_group_tasks ON (gmfn_completed_tasks .fk_gmfn_task_id = gmfn_group_tasks.fk_gmfn_task_id)"
			+ " WHERE gmfn_redeem_code.status != 'D' AND fk_gmfn_group_id = a.gmfn_group_id  "
			+ "GROUP BY gmfn_completed_tasks.fk_gmfn_task_id)) AS point_value, "
			+ "(SELECT MAX(complete_time) FROM gmfn_completed_tasks "
			+ "JOIN gmfn_task_master ON (gmfn_task_id = gmfn_completed_tasks.fk_gmfn_task_id ) "
			+ "JOIN gmfn_group_tasks gt ON (gt.fk_gmfn_task_id = gmfn_completed_tasks.fk_gmfn_task_id) "
			+ "WHERE gt.fk_gmfn_group_id = a.gmfn_group_id) AS complete_time,"
			+ "'G' AS Type , COUNT(fk_gmfn_task_id) AS Count,a.featured as featured,a.popular AS popular "
			+ "FROM gmfn_group_master a LEFT JOIN gmfn_group_tasks "
			+ "ON (gmfn_group_id = gmfn_group_tasks.fk_gmfn_group_id  )"
			+ "	LEFT JOIN gmfn_task_master ON (gmfn_task_id = "
			+ "gmfn_group_tasks.fk_gmfn_task_id )"
			+ "	WHERE a.fk_event_id=? AND a.status != 'D' AND fk_gmfn_task_id "
			+ "IN (SELECT fk_gmfn_task_id FROM gmfn_completed_tasks) GROUP BY fk_gmfn_group_id  "
			+ "UNION ALL "
			+ "SELECT -1 AS _id, remark AS task_name, '' AS task_desciption, '' AS image, '' AS start_time, point_value, "
			+ "modified AS complete_time, 'B' AS Type, 0 AS Count, 'N' AS featured, 0 AS popular "
			+ "FROM gmfn_bonus_redeem_log "
			+ "WHERE gmfn_bonus_redeem_log.status='A' AND fk_event_id = ? "
			+ "UNION ALL "
			+ "SELECT -1 AS _id, CASE WHEN attribute = '' THEN rule_name ELSE rule_name END AS task_name, '' AS task_desciption, "
			+ "'' AS image, '' AS start_time, point_value, gbrl.modified AS complete_time, 'B' AS Type, 0 AS Count, 'N' "
			+ "AS featured, 0 AS popular "
			+ "FROM gmfn_bonus_rule_redeem_log gbrl JOIN gmfn_event_bonus_rules ON fk_bonus_rule_id = bonus_rule_id "
			+ "AND gbrl.status='A' WHERE gbrl.fk_event_id = ? "
			+ "ORDER BY featured DESC, complete_time DESC, task_name";

	/**
	 * Returns a loader for completed items. With a positive arg_parent_id it lists the completed
	 * tasks of that group, oldest completion first. Otherwise it runs SELECT_COMPLETED, binding
	 * the current event id once for each union part.
	 */
	static SQLiteCursorLoader getCompletedList(Context context, Bundle bundle) {
		SQLiteCursorLoader cursorLoader;
		String eventId = EventEdgeApplication.EVENT_ID;
		if (bundle != null && bundle.getLong("arg_parent_id") > 0) {
			long gId = bundle.getLong("arg_parent_id");
			cursorLoader = new SQLiteCursorLoader(
					context,
					DatabaseUtil.getmOpenHelper(),
					"SELECT gmfn_task_id as _id , task_name,task_description ,image,start_time, "
							+ "point_value AS point_value, gmfn_completed_tasks.complete_time, 'T' as Type,  0 AS Count ,a.featured as "
							+ "featured,a.popular as popular FROM gmfn_task_master a , gmfn_group_tasks b "
							+ "JOIN gmfn_completed_tasks ON (gmfn_task_id = gmfn_completed_tasks.fk_gmfn_task_id) "
							+ "LEFT JOIN gmfn_redeem_code ON (gmfn_redeem_code.gmfn_code_id = gmfn_completed_tasks.fk_gmfn_code_id ) "
							+ "WHERE a.fk_event_id=? AND a.status != 'D' "
							+ "AND _id IN (select fk_gmfn_task_id from gmfn_group_tasks) "
							+ "AND b.fk_gmfn_group_id = ? "
							+ "AND a.gmfn_task_id = b.fk_gmfn_task_id "
							+ "GROUP BY _id ORDER BY complete_time,task_name ", new String[] { eventId, gId + "" });
		} else {
			cursorLoader = new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(), SELECT_COMPLETED,
					new String[] { eventId, eventId, eventId, eventId });
		}
		return cursorLoader;
	}

	/**
	 * Returns one map per redeem type available for a task, in ascending type id, keyed by
	 * GMFN_REDEEM_TYPE_ID, GMFN_TYPE_NAME and GMFN_TYPE_DESCRIPTION. Any exception is printed and
	 * whatever was collected so far is returned, so an error yields a partial or empty list, never
	 * null.
	 */
	static List<HashMap<String, String>> getTypeList(int taskID) {

		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>(3);
		HashMap<String, String> hashMap;
		Cursor cursor = null;

		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GET_REDEEM_TYPE, new String[] { EventEdgeApplication.EVENT_ID, taskID + "" });
			// The setting is read once before the loop and counts as on only when it equals 1.
			boolean isSnowShowFeatureAvailable =
					EventSettings.getInt("snow_shoe_for_gamification", EventEdgeApplication.EVENT_ID) == 1;
			if (cursor.moveToFirst()) {
				do {
					// Redeem type 3 is only listed when the snow shoe setting is enabled.
					if (isSnowShowFeatureAvailable
							|| !(String.valueOf(cursor.getInt(cursor.getColumnIndex(GMFN_REDEEM_TYPE_ID)))
									.equalsIgnoreCase("3"))) {
						hashMap = new HashMap<String, String>();
						hashMap.put(GMFN_REDEEM_TYPE_ID,
								String.valueOf(cursor.getInt(cursor.getColumnIndex(GMFN_REDEEM_TYPE_ID))));
						hashMap.put(GMFN_TYPE_NAME, cursor.getString(cursor.getColumnIndex(GMFN_TYPE_NAME)));
						hashMap.put(GMFN_TYPE_DESCRIPTION,
								cursor.getString(cursor.getColumnIndex(GMFN_TYPE_DESCRIPTION)));
						list.add(hashMap);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return list;
	}

	/**
	 * Get point_vaule and gmfn_code_id.
	 * 
	 * @param redeemTypeid
	 *            gmfn_redeem_type_id
	 * @param qrValue
	 *            is scan qr code
	 * @return point_vaule and gmfn_code_id
	 * */
	static HashMap<String, String> getPointValueList(String redeemTypeid, String qrValue, int taskID) {
		// Only the first matching row is used. The code id is returned as a decimal string and the
		// point value as stored text. A miss or any exception returns null, so callers must check
		// before reading the map; the finally block still closes the cursor on those early
		// returns.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			// Upper-casing here pairs with UPPER(redeem_value) in the query, so "abc" and "ABC"
			// find the same code.
			cursor = db.rawQuery(GET_REDEEM_VALUE, new String[] { qrValue.toUpperCase(), taskID + "", redeemTypeid });
			if (cursor.moveToFirst()) {
				hashMap.put(GMFN_REDEEM_CODE_ID, cursor.getInt(cursor.getColumnIndex(GMFN_REDEEM_CODE_ID)) + "");
				hashMap.put(GMFN_POINT_VALUE, cursor.getString(cursor.getColumnIndex(GMFN_POINT_VALUE)));
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return hashMap;
	}

	// Returns code id and point value for the given redeem type, task and redeem value.
	public static HashMap<String, Integer> getPointsByTask(final String redeemTypeId, final String taskID,
			final String redeemValue) {
		// Unlike getPointValueList, the redeem value must match exactly, and a miss returns an
		// empty map rather than null. Callers tell a hit from a miss by checking for the
		// GMFN_REDEEM_CODE_ID key.
		Cursor cursor = null;
		HashMap<String, Integer> points = new HashMap<String, Integer>(2);
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GET_POINTS, new String[] { redeemTypeId, taskID, redeemValue });
			if (cursor.moveToFirst()) {
				points.put(GMFN_REDEEM_CODE_ID, (cursor.getInt(cursor.getColumnIndex(GMFN_REDEEM_CODE_ID))));
				points.put(GMFN_POINT_VALUE, (cursor.getInt(cursor.getColumnIndex(GMFN_POINT_VALUE))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return points;
	}

	// Clearing existing completed tasks data.
	public static void clearCompletedTask(String eventId) {
		// Removes every completion row of the event; errors are only printed.
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			db.delete("gmfn_completed_tasks", "fk_event_id=?", new String[] { eventId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Clearing existing bonus data.
	public static void clearBonuses(String eventId) {
		// Removes only plain bonus log rows; bonus rule log rows are left as they are.
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			db.delete("gmfn_bonus_redeem_log", "fk_event_id=?", new String[] { eventId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upsert for plain bonus log rows, keyed by the server's log id.
	 */
	private final static String INSERT_BONUS = "INSERT OR REPLACE into gmfn_bonus_redeem_log "
			+ "(gmfn_log_id,fk_event_id,point_value,remark ,modified, status) " + "values(?,?,?,?,?,?)";

	/**
	 * Eight-column variant that also stores a local uid; insertBonusRulePoint uses it for entries
	 * created on the device.
	 */
	private final static String INSERT_BONUS_RULE = "INSERT OR REPLACE into gmfn_bonus_rule_redeem_log "
			+ "(bonus_rule_redeem_log_id,fk_event_id,fk_bonus_rule_id,completed,modified,status,fk_profile_id,uid) "
			+ "values(?,?,?,?,?,?,?,?)";

	/**
	 * Seven-column variant without uid, used for rows received from the server.
	 */
	private final static String INSERT_BONUS_RULES = "INSERT OR REPLACE into gmfn_bonus_rule_redeem_log "
			+ "(bonus_rule_redeem_log_id,fk_event_id,fk_bonus_rule_id,completed,modified,status,fk_profile_id) "
			+ "values(?,?,?,?,?,?,?)";

	/**
	 * Upserts server bonus entries, taking each row's event id from the object's own fk_event_id
	 * field. A row that fails to bind or execute is skipped silently, and the bindings are still
	 * cleared so the next row starts empty.
	 */
	public static void insertBonusPoints(JSONArray optJSONArray, String eventId) {
		if (optJSONArray == null || optJSONArray.length() <= 0) {
			return;
		}
		SQLiteStatement stmt = null;
		Cursor cur = null;
		try {
			stmt = DatabaseUtil.getDatabaseInstance().compileStatement(INSERT_BONUS);
			JSONObject obj;
			for (int j = 0; j < optJSONArray.length(); j++) {
				try {
					obj = optJSONArray.optJSONObject(j);
					stmt.bindString(1, obj.optString("gmfn_log_id"));
					stmt.bindString(2, obj.optString("fk_event_id"));
					stmt.bindString(3, obj.optString("point_value"));
					stmt.bindString(4, obj.optString("remark"));
					stmt.bindString(5, obj.optString("modified"));
					stmt.bindString(6, obj.optString("status"));
					stmt.execute();
				} catch (Exception e) {
				}
				// Bindings are cleared for the next row.
				stmt.clearBindings();
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(stmt, cur);
		}
	}

	/**
	 * Upserts server bonus rule log entries, storing each object's completedOn value in the
	 * completed column. As in insertBonusPoints, failing rows are skipped without output.
	 */
	public static void insertBonusRulePoints(JSONArray optJSONArray, String eventId) {
		if (optJSONArray == null || optJSONArray.length() <= 0) {
			return;
		}
		SQLiteStatement stmt = null;
		Cursor cur = null;
		try {
			stmt = DatabaseUtil.getDatabaseInstance().compileStatement(INSERT_BONUS_RULES);
			JSONObject obj;
			for (int j = 0; j < optJSONArray.length(); j++) {
				try {
					obj = optJSONArray.optJSONObject(j);
					stmt.bindString(1, obj.optString("bonus_rule_redeem_log_id"));
					stmt.bindString(2, obj.optString("fk_event_id"));
					stmt.bindString(3, obj.optString("fk_bonus_rule_id"));
					stmt.bindString(4, obj.optString("completedOn"));
					stmt.bindString(5, obj.optString("modified"));
					stmt.bindString(6, obj.optString("status"));
					stmt.bindString(7, obj.optString("fk_profile_id"));
					stmt.execute();
				} catch (Exception e) {
				}
				// Bindings are cleared for the next row.
				stmt.clearBindings();
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(stmt, cur);
		}
	}

	/**
	 * Upserts one counter row per master rule. Placeholders: count id, event id, master rule id,
	 * count, modified, status.
	 */
	private static final String INSERT_BONUS_RULE_MASTER_COUNT = "INSERT OR REPLACE "
			+ "INTO gmfn_bonus_rule_master_count (count_id,fk_event_id,fk_bonus_rule_master_id,count,modified,status) values(?,?,?,?,?,?)";

	/**
	 * Logs a locally earned bonus rule for the current event and profile with status 'A'. The uid
	 * fills both the log id and the uid column, so updateBonusRuleId can later replace the log id
	 * and deleteBonusRuleId can remove the row by the same uid. The time fills both completed and
	 * modified.
	 */
	static void insertBonusRulePoint(String bonusRuleId, String time, String uid) {
		SQLiteStatement stmt = null;
		try {
			stmt = DatabaseUtil.getDatabaseInstance().compileStatement(INSERT_BONUS_RULE);
			try {
				stmt.bindString(1, uid);
				stmt.bindString(2, EventEdgeApplication.EVENT_ID);
				stmt.bindString(3, bonusRuleId);
				stmt.bindString(4, time);
				stmt.bindString(5, time);
				stmt.bindString(6, "A");
				stmt.bindString(7, EventEdgeApplication.PROFILE_ID);
				stmt.bindString(8, uid);
				stmt.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(stmt, null);
		}
	}
	/**
	 * Returns one row per active rule of a master rule in the event, in ascending min_limit.
	 * earned_count counts this profile's active log entries for the rule, and count is the master
	 * rule's counter for the event. Placeholders: event id, profile id, event id for the counter
	 * join, master rule id, event id.
	 */
	public static final String GET_BONUS_RULE_DETAIL = "SELECT bonus_rule_id,point_value,"
			+ "max_limit,min_limit, fk_rule_master_id, count, "
			+ "(SELECT COUNT(bonus_rule_redeem_log_id) FROM gmfn_bonus_rule_redeem_log "
			+ "WHERE fk_bonus_rule_id = bonus_rule_id "
			+ "AND fk_event_id = ? AND fk_profile_id = ? AND status = 'A') "
			+ "AS earned_count,attribute "
			+ "FROM gmfn_event_bonus_rules a "
			+ "LEFT JOIN gmfn_bonus_rule_master_count counter "
			+ "ON counter.fk_bonus_rule_master_id = fk_rule_master_id AND counter.status = 'A' AND counter.fk_event_id=?"
			+ " WHERE a.fk_rule_master_id=? "
			+ "AND a.status='A' AND a.fk_event_id=? ORDER BY min_limit";
	/**
	 * Adds to pBonusPoint every rule of the master rule the user can still earn; a new list is
	 * created only when pBonusPoint is null and rows exist. With no rule rows, pBonusPoint is
	 * returned as passed, possibly null. When attribute is non-empty, a rule that has its own
	 * attribute must match it, by word sequence for RuleMatch.Contains or by exact equality
	 * otherwise. Rules without an attribute pass the attribute test.
	 */
	static public ArrayList<CroutonUtil.BonusRule> getEarnedBonusByRule(int bonusRule, String attribute,
			CroutonUtil.RuleMatch ruleMatch, ArrayList<CroutonUtil.BonusRule> pBonusPoint) {
		Cursor cursor = null;
		ArrayList<CroutonUtil.BonusRule> bonusPoint = pBonusPoint;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();

			cursor = db.rawQuery(GET_BONUS_RULE_DETAIL,
					new String[] { EventEdgeApplication.EVENT_ID, EventEdgeApplication.PROFILE_ID,
							EventEdgeApplication.EVENT_ID, bonusRule + "", EventEdgeApplication.EVENT_ID });
			if (cursor.moveToFirst()) {
				if (bonusPoint == null) {
					bonusPoint = new ArrayList<CroutonUtil.BonusRule>(cursor.getCount());
				}
				boolean isBonusArribute = false;

				if (cursor.moveToFirst()) {
					// A null or empty attribute turns attribute matching off, so every rule within
					// its limits qualifies.
					boolean isForAttribute = !TextUtils.isEmpty(attribute);
					int columnAttribute = cursor.getColumnIndex("attribute");
					int columnMaxCount = cursor.getColumnIndex("max_limit");
					int columnEarnedCount = cursor.getColumnIndex("earned_count");
					int columnId = cursor.getColumnIndex("bonus_rule_id");
					int columnPoint = cursor.getColumnIndex("point_value");
					int columnMinCount = cursor.getColumnIndex("min_limit");
					int columnCount = cursor.getColumnIndex("count");
					int columnMasterRuleId = cursor.getColumnIndex("fk_rule_master_id");
					do {
						isBonusArribute = false;
						final int maxCount = cursor.getInt(columnMaxCount);
						int earnedCount = cursor.getInt(columnEarnedCount);
						final int minCount = cursor.getInt(columnMinCount);
						final int masterConsumedCount = cursor.getInt(columnCount);
						// For rules with a min_limit, the remaining allowance is measured against
						// the master counter instead of the profile's own log count.
						if (minCount > 0) {
							earnedCount = masterConsumedCount;
						}
						// A max_limit of -1 passes without a count check. Example: max 3 with 2
						// earned leaves 1, so the rule goes on to the attribute test; with 3
						// earned nothing is left and the rule is skipped.
						if (maxCount == -1 || (maxCount - earnedCount > 0)) {
							if (isForAttribute) {
								String bonusAttr = cursor.getString(columnAttribute);
								if (!TextUtils.isEmpty(bonusAttr)) {
									if (ruleMatch == CroutonUtil.RuleMatch.Contains) {
										isBonusArribute = attributeMatch(attribute, bonusAttr);
									} else {
										if (bonusAttr.equals(attribute)) {
											isBonusArribute = true;
										}
									}
								} else {
									isBonusArribute = true;
								}
							} else {
								isBonusArribute = true;
							}
						}

						if (isBonusArribute) {
							CroutonUtil.BonusRule bonusRule2 = new CroutonUtil.BonusRule();
							bonusRule2.id = cursor.getString(columnId);
							bonusRule2.point = cursor.getInt(columnPoint);
							bonusRule2.masterRuleId = cursor.getInt(columnMasterRuleId);
							// The reward counts only once the next consumption reaches min_limit.
							// With min 5 and a counter of 3, 3 + 1 < 5 gives 0 points; with a
							// counter of 4 the full value applies. The rule is still added when
							// its points are zero.
							if (minCount != 0 && masterConsumedCount + 1 < minCount) {
								bonusRule2.point = 0;
							} else {
								bonusRule2.point = cursor.getInt(columnPoint);
							}

							// With both limits set, the rule is kept only while the next
							// consumption stays within max_limit: max 10 with counter 9 adds it,
							// while counter 10 drops it.
							if (minCount > 0 && maxCount != -1) {
								if ((masterConsumedCount + 1) <= maxCount) {
									bonusPoint.add(bonusRule2);
								}
							} else {
								bonusPoint.add(bonusRule2);
							}

							// Master rule 9 grants a single bonus only.
							if ((bonusRule == 9) && bonusPoint.size() == 1) {
								return bonusPoint;
							}

						}
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return bonusPoint;
	}

	/**
	 * Returns true when the attribute's words occur as consecutive words of the text, ignoring
	 * case and the punctuation stripped below. The text is split on single spaces, so doubled
	 * spaces produce empty words that break a sequence. Example: "Big, big world!" with attribute
	 * "big world" cleans to [big, big, world]. The first big moves j to 1, the second fails
	 * against world, j resets and that word is retried as the first key, and then world completes
	 * the match.
	 */
	private static boolean attributeMatch(String stringToSearch, String attribute) {
		String content = stringToSearch;
		content = content.replaceAll("\n", " ");
		content = content.replaceAll("[.!,'\";:]", "");
		content = content.toLowerCase();
		List<String> strings = Arrays.asList(content.split(" "));
		String keys[] = attribute.trim().split(" ");
		boolean success = false;
		int j = 0;
		for (int i = 0; i < strings.size(); i++) {
			if (j < keys.length) {
				if (strings.get(i).trim().equalsIgnoreCase(keys[j])) {
					j++;
					// Once every key has matched, j stays at keys.length, so later words are no
					// longer compared.
					if (j == keys.length) {
						success = true;
					}
				} else {
					// Stepping i back makes the word that broke a partial match get tested again
					// against the first key.
					if (j != 0) {
						j = 0;
						i--;
					}
				}
			}
		}
		return success;
	}

	private static final String UPDATE_BONUS_RULE_LOG_ID = "UPDATE gmfn_bonus_rule_redeem_log "
			+ "SET bonus_rule_redeem_log_id = ? WHERE uid=?";

	/**
	 * Replaces the log id of the row created by insertBonusRulePoint, found by its uid.
	 */
	public static void updateBonusRuleId(String uid, String bonusRuleLogId) {
		SQLiteStatement st = null;
		try {
			st = DatabaseUtil.getDatabaseInstance().compileStatement(UPDATE_BONUS_RULE_LOG_ID);
			st.bindString(1, bonusRuleLogId);
			st.bindString(2, uid);
			st.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(st, null);
		}
	}

	/**
	 * Removes a locally logged bonus rule entry by the uid given to insertBonusRulePoint.
	 */
	public static void deleteBonusRuleId(String uid) {
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			db.delete("gmfn_bonus_rule_redeem_log", "uid=?", new String[] { uid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * ---------------------------------------------------------------------------------------------------------------*
	 * get Gamification data Detail.
	 * ---------------------------------------------------------------------------------------------------------------*/

	static GamificationVO getGamificationVO(String id) {
		// Returns null when the task is not found or the query fails.
		GamificationVO vo = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			// The same id fills both CASE branches of GET_DETAIL.
			cursor = db.rawQuery(GET_DETAIL, new String[] { id, id });
			// An aggregate without GROUP BY always returns one row, so a null task id in column 0
			// is what signals that no task matched. The column indexes below follow GET_DETAIL's
			// select order.
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				vo = new GamificationVO();
				vo.setGmfn_task_id(cursor.getInt(0));
				vo.setTask_name(cursor.getString(1));
				vo.setTask_description(cursor.getString(2));
				vo.setImage(cursor.getString(3));
				vo.setStart_time(cursor.getString(4));
				vo.setEnd_time(cursor.getString(5));
				vo.setFeatured(cursor.getString(6));
				vo.setPoint_value(cursor.getString(7));
				vo.setFromCompleted(CommonUtil.toBoolean(cursor.getString(8)));
				vo.setCompletedOn(cursor.getString(9));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return vo;
	}

	/**
	 * Merges server master rule counters into the local ones. The stored count is the larger of
	 * the local and server values, except that a server count of 0 resets it to 0. Example: local
	 * 4 with server 2 stores 4, server 6 stores 6, and server 0 stores 0. The array itself must be
	 * non-null; null elements are skipped.
	 */
	public static void saveBonusRuleMasterCount(JSONArray bonusRuleMasterCount) {
		SQLiteStatement stmt = null;
		try {
			stmt = DatabaseUtil.getDatabaseInstance().compileStatement(INSERT_BONUS_RULE_MASTER_COUNT);
			for (int i = 0; i < bonusRuleMasterCount.length(); i++) {
				JSONObject obj = bonusRuleMasterCount.optJSONObject(i);
				if (obj != null) {
					int currentCount = getMasterRuleCount(obj.optString("fk_bonus_rule_master_id"));
					int serverCount = obj.optInt("count");
					if (serverCount == 0) {
						currentCount = 0;
					}
					stmt.bindString(1, obj.optString("count_id"));
					stmt.bindString(2, obj.optString("fk_event_id"));
					stmt.bindString(3, obj.optString("fk_bonus_rule_master_id"));
					stmt.bindLong(4, Math.max(currentCount, serverCount));
					stmt.bindString(5, obj.optString("modified"));
					stmt.bindString(6, obj.optString("status"));
					stmt.execute();
					stmt.clearBindings();
				}
			}

		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(stmt, null);
		}
	}

	/**
	 * Returns the count of the first counter row for a master rule, without filtering by event, or
	 * 0 when there is no row or the query fails.
	 */
	private static int getMasterRuleCount(String masterRuleId) {
		Cursor cursor = null;
		int count = 0;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(
					"SELECT count FROM gmfn_bonus_rule_master_count WHERE fk_bonus_rule_master_id=?",
					new String[] { masterRuleId + "" });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return count;
	}

	private static final String INCREASE_MASTER_RULE_COUNTER = "UPDATE gmfn_bonus_rule_master_count "
			+ "SET count=count+1 WHERE fk_bonus_rule_master_id=? AND fk_event_id=?";

	/**
	 * Adds one consumption to a master rule's counter for the event. When no counter row exists
	 * yet, it creates one with count 1.
	 */
	static void increaseMasterConsumeCount(String masterRuleId, String eventId) {
		SQLiteStatement st = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			Cursor cursor = db.rawQuery(
					"SELECT count FROM gmfn_bonus_rule_master_count WHERE " + "fk_bonus_rule_master_id=? AND " +
							"fk_event_id=?", new String[] { masterRuleId, eventId });

			if (cursor.moveToFirst()) {
				st = db.compileStatement(INCREASE_MASTER_RULE_COUNTER);
				st.bindString(1, masterRuleId + "");
				st.bindString(2, eventId);
				st.execute();
			} else {
				// A new counter row gets a null count id, count 1, the empty-date constant as
				// modified, and status 'A'.
				st = db.compileStatement(INSERT_BONUS_RULE_MASTER_COUNT);
				st.bindNull(1);
				st.bindString(2, EventEdgeApplication.EVENT_ID);
				st.bindString(3, masterRuleId);
				st.bindString(4, "1");
				st.bindString(5, Constants.EMPTY_DATE_STR);
				st.bindString(6, "A");
				st.execute();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(st, null);
		}
	}

	private static final String UPDATE_MASTER_RULE_COUNTER = "UPDATE gmfn_bonus_rule_master_count "
			+ "SET count=MAX(count, ?) WHERE fk_bonus_rule_master_id=? AND fk_event_id=?";

	/**
	 * Raises the local counter to the server value when the server is ahead and otherwise leaves
	 * it alone: local 3 with server 5 becomes 5, while local 7 with server 5 stays 7. MAX(count,
	 * ?) in the update also keeps the stored value from ever going down.
	 */
	public static void updateMasterConsumeCount(String masterRuleId, int serverCount, String eventId) {
		SQLiteStatement st = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			int currentCount = getMasterRuleCount(masterRuleId + "");
			if (serverCount > currentCount) {
				st = db.compileStatement(UPDATE_MASTER_RULE_COUNTER);
				st.bindString(1, "" + serverCount);
				st.bindString(2, masterRuleId);
				st.bindString(3, eventId);
				st.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(st, null);
		}

	}

	/**
	 * Deletes all rows of the named table for the event, then calls CommonsDAO.resetLastModified
	 * for the same table and event. If the delete throws, the reset call is skipped.
	 */
	public static void clearGamificationData(String table,String eventId) {
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			db.delete(table, "fk_event_id=?", new String[] { eventId });
			CommonsDAO.resetLastModified(table, eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
