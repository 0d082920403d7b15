/*
 * Builds and runs the SQLite queries behind the session schedule screens, and keeps the user's
 * personal schedule, notes, check-ins and device-calendar copies in step with data pushed from the
 * backend. Schedule lists are built by joining a shared SELECT head, a chosen group-by column, a
 * shared FROM/JOIN body and one WHERE fragment, then handing the SQL and its positional arguments
 * to a cursor loader. Most reads go through DatabaseUtil's shared database, close their cursor in
 * a finally block, and return a default value when a query throws. Times are compared as
 * "yyyy-MM-dd HH:mm:ss" strings taken from getEventCurrentTime. That method reformats "now" in the
 * event's time zone through the static eventDateFormat, which canShowReminderOption reuses.
 */
package com.ralnevel.android.eventedge.schedule;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.about.SponsorVO;
import com.ralnevel.android.eventedge.alarm.AlarmUtil;
import com.ralnevel.android.eventedge.dispatcher.QueueDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.DateUtil;
import com.ralnevel.android.eventedge.util.DateUtil2;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;
import com.ralnevel.android.storage.SharedPreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only data access for sessions (agendas). Every query filters on the current
 * EventEdgeApplication.EVENT_ID unless an id is passed in, and a session counts as visible only
 * when it is active ('A') and either has is_private = 0 or has an active app_user row with
 * feature_id 1.
 */
public class ScheduleDAO
{

	// '#' is replaced by an optional category filter
	private static String GET_AGENDA_LIST_NEW1 = "SELECT agenda_id as _id,location_name,agenda_title,start_time, "+
			" (SELECT category_color_code FROM event_agenda_categories eac, event_categories ec"+
			" WHERE ec.category_id = eac.fk_category_id AND eac.fk_agenda_id = agenda_id AND ec.fk_event_id = ? AND ec.status = 'A' AND eac.status = 'A' #"+
			" ORDER BY category_name COLLATE NOCASE) AS category_color_code "+
			",end_time"+
			", (? BETWEEN start_time AND end_time) AS is_happening, myschedule_id IS NOT NULL AS on_schedule,featured ";

	/**
	 * One row comes back only when the session is active, on the schedule with shouldRemind = 1,
	 * and either public or linked to an active app_user row. shouldShowReminder turns "any row"
	 * into true.
	 */
	private static final String SHOULD_SHOW_REMINDER = "SELECT agenda_id, ea.status, my.myschedule_id, app.connection_id from event_agendas ea"+
			" LEFT JOIN t_my_schedule my on ea.agenda_id = my.fk_agenda_id"+
			" LEFT JOIN app_user app ON app.record_id = agenda_id  AND app.feature_id = 1 AND app.status = 'A' "+
			" where ea.status = 'A' AND myschedule_id is not null and my.shouldRemind = 1 and "+
			" (is_private = 0 OR app.connection_id  not null) and ea.agenda_id = ?";

	/**
	 * Returns reminder-enabled sessions for one event, ordered by start time. GROUP BY agenda_id
	 * collapses the duplicate rows that several app_user matches would otherwise produce.
	 */
	private static final String GET_MYAGENDA_LIST_FOR_REMINDER_BYTIME_FOR_ALL =
			"SELECT agenda_id as _id,agenda_title,start_time,event_agendas.fk_event_id FROM event_agendas"
					+ " JOIN t_my_schedule AS MS ON agenda_id = MS.fk_agenda_id AND MS.shouldRemind='1' "
					+ " LEFT JOIN app_user ON app_user.record_id =event_agendas.agenda_id AND app_user.status  = 'A' "
					+ " AND feature_id = 1 " + " WHERE event_agendas.status='A'"
					+ " AND event_agendas.fk_event_id=?"
					+ " AND (app_user.connection_id IS NOT NULL OR is_private = 0)"
					+ " GROUP BY agenda_id" + " ORDER BY start_time";

	/**
	 * Appended after a WHERE fragment, so it begins with AND. Its single placeholder is always the
	 * last argument the list queries bind.
	 */
	private static final String WHERE_STATUS_EVENT_USER   = " AND event_agendas.status = 'A' AND event_agendas.fk_event_id = ? AND (app_user.connection_id IS NOT NULL OR is_private = 0) ";
	/**
	 * Filters on the on_schedule alias from the SELECT head, which is 1 when a t_my_schedule row
	 * was joined.
	 */
	private static final String WHERE_ON_MY_SCHEDULE      = " AND on_schedule = 1 ";
	/**
	 * Each of these fragments opens the WHERE clause, so exactly one of them is used per query,
	 * and every other condition follows as an AND fragment.
	 */
	private static final String WHERE_BY_DATE             = " WHERE date(start_time)= ? ";
	private static final String WHERE_BY_LOCATION         = " WHERE location_id= ? ";
	private static final String WHERE_BY_UPCOMING         = " WHERE ? < start_time ";
	/**
	 * is_happening is the 0/1 result of a BETWEEN, while the argument is bound as a string, so it
	 * is cast to INTEGER for the equality to match; "1" selects sessions running now.
	 */
	private static final String WHERE_BY_HAPPENING_NOW    = " WHERE is_happening = CAST(? AS INTEGER) ";
	private static final String WHERE_BY_PREVIOUS         = " WHERE end_time < ? ";
	/**
	 * The track filter is split in two: this part checks the category id, and the next part ties
	 * the category join row to the session.
	 */
	private static final String WHERE_BY_TRACK_OR_CATEGORY1 = " WHERE fk_category_id = ? ";
	private static final String WHERE_BY_TRACK_OR_CATEGORY2 = " AND agenda_id=event_agenda_categories.fk_agenda_id ";
	private static final String WHERE_ALL_ON_MY_SCHEDULE = " WHERE on_schedule = 1 ";
	private static final String WHERE_AGENDA_SEARCH       = " WHERE (agenda_title LIKE ? OR location_name LIKE ? OR esad.value LIKE ? OR elad.value LIKE ?) ";
	/**
	 * Used when search results are grouped by category, so a session with several categories
	 * appears once under each category name rather than once in total.
	 */
	private static final String GROUP_BY_CATEGORY = " GROUP BY  groupby, agenda_id ";

	/**
	 * Public join fragments, shared with other screens. Their placeholder-free form lets them be
	 * concatenated anywhere without shifting the argument order.
	 */
	public static final String JOIN_AGENDA_APP_USER = " LEFT JOIN app_user ON app_user.record_id =event_agendas.agenda_id AND app_user.status  = 'A' "
					+ " AND feature_id = 1 ";
	public static final String JOIN_AGENDA_LOCATION = " LEFT JOIN event_agenda_locations ON agenda_id = event_agenda_locations.fk_agenda_id";

	public static final String JOIN_LOCATION = " LEFT JOIN event_locations ON (location_id = event_agenda_locations.fk_location_id AND event_locations.status = 'A' )";
	public static final String JOIN_AGENDA_CATEGORIES = " LEFT JOIN event_agenda_categories ON agenda_id = event_agenda_categories.fk_agenda_id";
	public static final String JOIN_CATEGORIES = " LEFT JOIN event_categories ON (category_id = event_agenda_categories.fk_category_id AND event_categories.status = 'A' ) ";
	public static final String JOIN_MYSC = " LEFT JOIN t_my_schedule AS MS ON agenda_id = MS.fk_agenda_id";
	/**
	 * Binds agenda id, calendar event id, modified, event id and remind flag in that order. A
	 * conflict with the table's constraints replaces the existing row instead of failing.
	 */
	private static final String ADD_TO_MYSCHEDULE = "INSERT OR REPLACE INTO t_my_schedule (fk_agenda_id,calendar_event_id,modified, fk_event_id, shouldRemind) VALUES (?,?,?,?,?)";

	private static final String GET_CAT_COLORS          = "SELECT category_id,category_color_code FROM event_categories";
	/**
	 * Shared FROM body for every list query. It joins location, schedule membership and app_user,
	 * so the WHERE fragments can refer to location_id, on_schedule and connection_id.
	 */
	private static final String GET_AGENDA_LIST_NEW2    = " FROM event_agendas  LEFT JOIN event_agenda_locations ON agenda_id = event_agenda_locations.fk_agenda_id LEFT JOIN event_locations ON (location_id = event_agenda_locations.fk_location_id AND event_locations.status = 'A' ) LEFT JOIN t_my_schedule AS MS ON agenda_id = MS.fk_agenda_id LEFT JOIN app_user ON app_user.record_id =event_agendas.agenda_id AND app_user.status  = 'A'  AND feature_id = 1 ";
	/**
	 * Distinct calendar days (yyyy-MM-dd) of the visible sessions for one event, used to fill the
	 * date picker.
	 */
	private static final String GET_DIST_DATES          = "SELECT DISTINCT strftime('%Y-%m-%d', start_time) FROM event_agendas   LEFT JOIN app_user ON app_user.record_id =event_agendas.agenda_id AND app_user.status  = 'A'  AND feature_id = 1 WHERE event_agendas.status = 'A'  AND  event_agendas.fk_event_id = ? AND(app_user.connection_id IS NOT NULL OR is_private = 0) order by start_time";
	private static final String GET_MYSC_DIST_DATES     = "select distinct strftime('%Y-%m-%d', start_time) from event_agendas JOIN t_my_schedule ON agenda_id = fk_agenda_id WHERE event_agendas.status = 'A'   AND  event_agendas.fk_event_id = ? order by start_time";
	/**
	 * This string opens a parenthesised subquery that GET_DIST_LOCS_WHERE closes. The optional
	 * my-schedule join is spliced in between, so the three parts must be concatenated in that
	 * order. Its placeholders are event id, feature id and event id.
	 */
	private static final String GET_DIST_LOCS           = "SELECT DISTINCT location_id, location_name FROM event_locations WHERE location_id IN (SELECT fk_location_id  FROM event_agenda_locations LEFT JOIN event_agendas ON  event_agenda_locations.fk_agenda_id = event_agendas.agenda_id AND event_agendas.status = 'A' AND event_agendas.fk_event_id = ? LEFT JOIN app_user ON app_user.record_id = event_agendas.agenda_id AND  app_user.feature_id = ? AND app_user.status = 'A' AND app_user.fk_event_id = ? ";
	private static final String GET_MYSC_DIST_LOCS      = " JOIN t_my_schedule ON t_my_schedule.fk_agenda_id = event_agendas.agenda_id AND t_my_schedule.fk_event_id = ? ";
	private static final String GET_DIST_LOCS_WHERE     = " WHERE (app_user.connection_id IS NOT NULL OR is_private = 0) AND event_agenda_locations.status = 'A') ORDER BY location_name COLLATE NOCASE";
	/**
	 * Same three-part shape as the location query: GET_DIST_TRACKS_WHERE supplies the closing
	 * parenthesis, and GET_MYSC_DIST_TRACKS may be inserted before it with one more event-id
	 * placeholder.
	 */
	private static final String GET_DIST_TRACKS         = "SELECT category_id,category_name,category_color_code from event_categories WHERE category_id IN (SELECT fk_category_id FROM event_agenda_categories LEFT JOIN event_agendas ON  event_agenda_categories.fk_agenda_id = event_agendas.agenda_id AND event_agendas.status = 'A' AND event_agendas.fk_event_id = ?  LEFT JOIN app_user ON app_user.record_id = event_agendas.agenda_id AND  app_user.feature_id = ? AND app_user.status = 'A' AND app_user.fk_event_id = ? ";
	private static final String GET_MYSC_DIST_TRACKS    = " JOIN t_my_schedule ON t_my_schedule.fk_agenda_id = event_agendas.agenda_id AND t_my_schedule.fk_event_id = ? ";
	private static final String GET_DIST_TRACKS_WHERE   = " WHERE (app_user.connection_id IS NOT NULL OR is_private = 0)) ORDER BY category_name COLLATE NOCASE";
	/**
	 * LIMIT 1 makes this return at most a single running session. The current time is the first
	 * argument and the event id the second.
	 */
	private static final String GET_HAPPN_NOW           = "SELECT agenda_id as _id,agenda_title,start_time,end_time FROM event_agendas LEFT JOIN app_user ON app_user.record_id =event_agendas.agenda_id AND app_user.status  = 'A'  AND feature_id = 1 "
			+ " WHERE ? BETWEEN start_time AND end_time AND event_agendas.status = 'A'   AND  event_agendas.fk_event_id = ? "
			+ " AND (is_private = 0  OR connection_id IS NOT NULL) LIMIT 1";

	private static final String GET_HAPPN_NOW_COUNT     = "SELECT COUNT(DISTINCT agenda_id) FROM event_agendas LEFT JOIN app_user ON app_user.record_id =event_agendas.agenda_id AND app_user.status  = 'A'  AND feature_id = 1  WHERE ? BETWEEN start_time AND end_time AND event_agendas.status = 'A'   AND  event_agendas.fk_event_id = ? AND (is_private = 0 OR connection_id IS NOT NULL)";
	/**
	 * Counts schedule rows that still have a matching agenda, with no event or status filter, so
	 * it totals across every stored event.
	 */
	private static final String GET_MYSC_COUNT          = "SELECT count(myschedule_id) FROM t_my_schedule JOIN event_agendas ON fk_agenda_id = agenda_id";
	/**
	 * DELETE_MYSCHEDULE also matches the app group and is used when syncing from the backend;
	 * REMOVE_MYSCHEDULE matches only agenda and event and is used for local removal.
	 */
	private static final String DELETE_MYSCHEDULE       = "DELETE FROM t_my_schedule WHERE fk_agenda_id = (?) AND fk_event_id = ? AND fk_app_group_id=?";
	private static final String REMOVE_MYSCHEDULE       = "DELETE FROM t_my_schedule WHERE fk_agenda_id = (?) AND fk_event_id = ?";
	private static final String IS_ALREADY_NOTE_ADDED  		= "SELECT fk_session_id FROM t_notes WHERE fk_session_id = ? AND fk_event_id = ?";
	private static final String IS_IN_MYSCHEDULE        = "SELECT myschedule_id  FROM t_my_schedule WHERE fk_agenda_id = ? ";
	private static final String IS_IN_MYSCHEDULE_AND_SHOW_REMINDER        = "SELECT myschedule_id  FROM t_my_schedule WHERE fk_agenda_id = ?  AND shouldRemind = 1";
	private static final String IS_ADDED_FROM_BACKEND = "SELECT added_by FROM t_my_schedule WHERE fk_agenda_id = ? AND added_by = 'B'";
	/**
	 * Column order for sync inserts: agenda id, modified, event id, app group id, added_by, remind
	 * flag, calendar event id. insertMySchedules binds indexes 1 to 7 to match.
	 */
	private static final String INSERT_MYSCHEDULE 		= "INSERT OR REPLACE INTO t_my_schedule (fk_agenda_id,modified, fk_event_id,fk_app_group_id, added_by,shouldRemind, calendar_event_id) VALUES (?,?,?,?,?,?,?)";
	private static final String GET_NOTES_FOR_SESSION	= "SELECT agenda_title,note FROM event_agendas LEFT JOIN t_notes ON event_agendas.agenda_id=t_notes.fk_session_id"
	+ " WHERE event_agendas.agenda_id=?";

	/**
	 * The BETWEEN test compares text timestamps. This orders correctly only because the stored
	 * times and the bound time both use the fixed-width "yyyy-MM-dd HH:mm:ss" layout, which sorts
	 * from year down to second.
	 */
	private static final String IS_HAPPENING            = "SELECT CASE WHEN ? BETWEEN start_time AND end_time THEN 1 ELSE 0 END AS is_happening from event_agendas where agenda_id =? AND status = 'A' ";
	private static final String CAN_SHOW_REMINDER            = "SELECT CASE WHEN ? < start_time THEN 1 ELSE 0 END AS canShow from event_agendas where agenda_id =? AND status = 'A' ";
	private static final String INSERTNOTES             = "insert or replace into t_notes (note,fk_session_id, fk_event_id) values(?, ?, ?)";
	private static final String GETNOTES                = "SELECT note from t_notes where fk_session_id =? ";
	private static final String GETALLTNOTES            = "SELECT fk_session_id, note from t_notes WHERE fk_event_id = ?";
	private static final String GET_SCHEDULE_DETAIL     = "SELECT agenda_title, start_time, end_time FROM event_agendas WHERE agenda_id = ? AND status = 'A'  ";
	/**
	 * The category joins yield one row per category of the session, all sharing the same session
	 * columns. getSession reads the session fields from the first row and only the category
	 * columns from the rest.
	 */
	private static final String GET_AGENDA_VO =
			"SELECT agenda_id, agenda_title, start_time, end_time, strftime('%Y-%m-%d', start_time) AS date,checked_in,"
					+ "category_name, location_name, event_agendas.status,category_id, location_id,featured"
					+ " FROM event_agendas LEFT JOIN event_agenda_locations ON agenda_id = event_agenda_locations.fk_agenda_id LEFT"
					+ " JOIN event_locations ON (location_id = event_agenda_locations.fk_location_id AND event_locations.status = 'A' ) LEFT JOIN event_agenda_categories"
					+ " ON agenda_id = event_agenda_categories.fk_agenda_id LEFT JOIN event_categories ON (category_id = event_agenda_categories.fk_category_id AND event_categories.status = 'A' ) "
					+ " WHERE agenda_id= ? AND event_agendas.status = 'A'  AND (event_agenda_locations.status='A' or event_agenda_locations.status IS NULL)  ORDER BY category_name";


	private static final String GET_SCNAME              = "SELECT agenda_title FROM event_agendas WHERE agenda_id = ? AND status = 'A'  ";
	private static final String GET_CALENDER_EVENT_ID   = "SELECT calendar_event_id FROM t_my_schedule WHERE fk_agenda_id = ? ";
	/**
	 * Bound as start time, start time, end time, start time, end time, event id; isTimeClashes
	 * supplies them in that exact sequence.
	 */
	private static final String IS_TIME_CLASHES         = "SELECT fk_agenda_id FROM t_my_schedule LEFT JOIN event_agendas on t_my_schedule.fk_agenda_id = agenda_id WHERE date(start_time) == date( ? ) AND ( ? <= start_time AND ? >= start_time) || ( ? between start_time AND end_time) || ( ? between start_time AND end_time) AND t_my_schedule.fk_event_id = ?";
	private static final String INSERT_TO_MYCHECK_IN    = "INSERT OR REPLACE into event_check_in (agenda_checkIn_id,checkIn_type,modified) VALUES (?,?,?)";
	private static final String DELETE_MYCHECK_IN       = "DELETE FROM event_check_in WHERE agenda_checkIn_id = ?";

	private static final String GET_VENUE_FOR_SCHEDULE  = "SELECT fk_venue_id FROM event_locations JOIN event_agenda_locations ON location_id = event_agenda_locations.fk_location_id JOIN event_venue_locations ON location_id =event_venue_locations.fk_location_id WHERE fk_agenda_id =? AND event_locations.status = 'A'  ";
	private static final String GET_SPONSOR_FOR_SCHEDULE= "SELECT sponsor_logo, sponsor_link, sponsor_id,sponsor_name  FROM event_sponsors LEFT JOIN event_agenda_sponsors ON fk_sponsor_id = sponsor_id WHERE fk_agenda_id = ? AND event_sponsors.status='A' ORDER BY sponsor_order";
	private static final String GET_AGENDA_COUNT_BY_LOC_ID= "SELECT agenda_id FROM event_agendas LEFT JOIN event_agenda_locations ON agenda_id = event_agenda_locations.fk_agenda_id LEFT JOIN app_user ON app_user.record_id =event_agendas.agenda_id AND app_user.status  = 'A'  AND feature_id = 1  WHERE fk_location_id= ?  AND event_agendas.status = 'A' AND event_agendas.fk_event_id = ? AND (app_user.connection_id IS NOT NULL OR is_private = 0)  GROUP BY agenda_id ";
	private static final String GET_SPONSER_DETAIL      = "SELECT sponsor_id, sponsor_name, sponsor_link,sponsor_phone,sponsor_email,fk_feature_id FROM event_sponsors WHERE sponsor_id = ?";
	private static final String GET_MY_RATING           = "SELECT my_rating FROM event_rating WHERE row_id = ? AND fk_small_field_id = ? AND is_rated = 1 AND status = 'A'";
	private static final String GET_AVG_RATING          = "SELECT avg_rate FROM event_rating WHERE row_id = ? AND fk_small_field_id = ? AND has_avg_rating = 1 AND status = 'A'";
	private static final String GET_INTERACTIVE_MAP_FOR_SCHEDULE ="SELECT emp.map_pin_id, em.map_id, emp.fk_feature_id, em.show_in_exhibitor, em.fk_feature_id FROM event_maps em JOIN event_map_pin_connections empc ON empc.fk_map_id = em.map_id "
	+ "JOIN event_map_pins emp ON emp.map_pin_id = empc.fk_map_pin_id WHERE emp.row_id = ? AND emp.fk_feature_id = ? AND "
	+ "em.status = 'A' ORDER BY em.sort_order LIMIT 1";

	private static final String CHECK_IN_TO_AGENDA = "UPDATE event_agendas SET checked_in = 1 WHERE agenda_id = ?";

	/**
	 * Adds a groupby column holding the session's category name, or the EMPTY_CATEGORY marker when
	 * it has no category row whose status is other than 'I'.
	 */
	private static final String GET_CATEGORY_GROUP_BY = " ,CASE WHEN (SELECT COUNT(*) FROM   event_categories a, event_agenda_categories AS b WHERE agenda_id = b.fk_agenda_id AND a.category_id = b.fk_category_id AND a.status IS NOT 'I') > 0  THEN category_name ELSE 'ZZ!@' END AS groupby ";
	/**
	 * Buckets each session as 0 when already ended, 1 when running and 2 when upcoming. Both
	 * placeholders take the current time, so ORDER BY groupby lists past, then current, then
	 * future sessions.
	 */
	private static final String GET_HAPPENING_GROUP_BY = " ,CASE WHEN end_time < ? THEN 0 WHEN ? BETWEEN start_time AND end_time THEN 1 ELSE 2 END as groupby ";
	private static final String GET_TIME_GROUP_BY = " ,strftime('%Y-%m-%d', start_time) as groupby ";
	private static final String GET_LOCATION_GROUP_BY = " ,CASE WHEN (SELECT COUNT(*) FROM   event_locations a, event_agenda_locations AS b WHERE agenda_id = b.fk_agenda_id AND a.location_id = b.fk_location_id AND a.status IS NOT 'I') > 0  THEN location_name ELSE 'ZZ!@' END AS groupby ";
	/**
	 * Every list query ends with this, so each query must supply a groupby column. Within a group,
	 * sessions sort by start time and then title.
	 */
	private static final String ORDER_BY = " ORDER BY groupby, start_time, agenda_title";
	private static final String GROUP_BY = " GROUP BY agenda_id ";
	/**
	 * Same marker text that the category and location group-by expressions emit for sessions
	 * without an active category or location.
	 */
	private static final String EMPTY_CATEGORY = "ZZ!@";
	/**
	 * The "All" entry that the my-schedule pickers place first. Its id is what getSortingList
	 * checks for before switching to the unfiltered my-schedule query.
	 */
	private static final String FIRST_PAGE_AS_ALL_TAG_VALUE = "All";
	private static final String FIRST_PAGE_AS_ALL_ID = "ALL";

	/**
	 * Reads sorting (the selected picker id), sortmode (0 date, 1 track, 2 location, 3 time
	 * status) and the my-schedule flag from the bundle, then assembles the query. Always grouped
	 * by day through GET_TIME_GROUP_BY. Returns null if building the loader throws.
	 */
	static SQLiteCursorLoader getSortingList(Context context, Bundle bundle) {

		try {
			String sorting = "";
			int sortmode = 0;
			boolean isInMySc = false;
			if (bundle != null) {
				if(bundle.containsKey("sorting")) {
					sorting = bundle.getString("sorting");
				}

				if(bundle.containsKey("sortmode")) {
					sortmode = bundle.getInt("sortmode");
				}

				if(bundle.containsKey("isInMtSc")) {
					isInMySc = bundle.getBoolean("isInMtSc");
				}
			}
			String currentDate;
			currentDate = getEventCurrentTime();

			// The category filter inside the colour subquery is added only for a real track id;
			// with "All" the placeholder is removed so that no extra argument is needed.
			String str1 = GET_AGENDA_LIST_NEW1;
			if (sortmode == 1 && !sorting.equals(FIRST_PAGE_AS_ALL_ID)) {
				str1 = str1.replace("#", " AND ec.category_id = ? ");
			} else {
				str1 = str1.replace("#", "");
			}

			StringBuilder queryString = new StringBuilder(str1);

			queryString.append(GET_TIME_GROUP_BY);

			queryString.append(GET_AGENDA_LIST_NEW2);

			// Track mode needs the category joins so that WHERE_BY_TRACK_OR_CATEGORY1 can refer to
			// fk_category_id.
			if (sortmode == 1) {
				queryString.append(JOIN_AGENDA_CATEGORIES);
				queryString.append(JOIN_CATEGORIES);
			}
			SQLiteCursorLoader loader = null;
			// The "All" page of the my-schedule view ignores sortmode and lists every scheduled
			// session. Its three arguments fill the subquery event id, the current time and the
			// trailing event-status fragment.
			if (isInMySc && sorting.equals(FIRST_PAGE_AS_ALL_ID)) {
				queryString.append(WHERE_ALL_ON_MY_SCHEDULE);
				queryString.append(WHERE_STATUS_EVENT_USER);
				queryString.append(GROUP_BY);
				queryString.append(ORDER_BY);
				// No filter argument is passed here because WHERE_ALL_ON_MY_SCHEDULE has no
				// placeholder.
				loader = new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(),
						queryString.toString(), new String[] { EventEdgeApplication.EVENT_ID, currentDate, EventEdgeApplication.EVENT_ID });

			} else if (sortmode == 0) {
				queryString.append(WHERE_BY_DATE);
				if (isInMySc) {
					queryString.append(WHERE_ON_MY_SCHEDULE);
				}
				queryString.append(WHERE_STATUS_EVENT_USER);
				queryString.append(GROUP_BY);
				queryString.append(ORDER_BY);
				// Arguments: event id for the colour subquery, current time for is_happening, the
				// chosen yyyy-MM-dd day for date(start_time), and the event id for
				// WHERE_STATUS_EVENT_USER.
				loader = new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(),
						queryString.toString(),
						new String[] { EventEdgeApplication.EVENT_ID, currentDate, sorting, EventEdgeApplication.EVENT_ID });

			} else if (sortmode == 2) {
				queryString.append(WHERE_BY_LOCATION);
				if (isInMySc) {
					queryString.append(WHERE_ON_MY_SCHEDULE);
				}
				queryString.append(WHERE_STATUS_EVENT_USER);
				queryString.append(GROUP_BY);
				queryString.append(ORDER_BY);
				loader = new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(),
						queryString.toString(),
						new String[] { EventEdgeApplication.EVENT_ID, currentDate, sorting, EventEdgeApplication.EVENT_ID });

			} else if (sortmode == 3) {
				// sorting "0" means past sessions, "1" running sessions, and any other value
				// upcoming ones. The value is then replaced with what the chosen fragment binds:
				// the current time for past and upcoming, "1" for the happening flag.
				if (sorting.equals("0")) {
					sorting = currentDate;
					queryString.append(WHERE_BY_PREVIOUS);
				} else if (sorting.equals("1")) {
					sorting = "1";
					queryString.append(WHERE_BY_HAPPENING_NOW);
				} else {
					sorting = currentDate;
					queryString.append(WHERE_BY_UPCOMING);
				}

				if (isInMySc) {
					queryString.append(WHERE_ON_MY_SCHEDULE);
				}
				queryString.append(WHERE_STATUS_EVENT_USER);
				queryString.append(GROUP_BY);
				queryString.append(ORDER_BY);
				loader = new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(),
						queryString.toString(),
						new String[] { EventEdgeApplication.EVENT_ID, currentDate, sorting, EventEdgeApplication.EVENT_ID });
			} else {// TRACK mode as default
				queryString.append(WHERE_BY_TRACK_OR_CATEGORY1);
				queryString.append(WHERE_BY_TRACK_OR_CATEGORY2);
				if (isInMySc) {
					queryString.append(WHERE_ON_MY_SCHEDULE);
				}
				queryString.append(WHERE_STATUS_EVENT_USER);
				queryString.append(GROUP_BY);
				queryString.append(ORDER_BY);
				// Track mode binds five values because the category id is used twice, once in the
				// colour subquery and once in the WHERE clause; for example track "7" gives
				// [eventId, "7", now, "7", eventId].
				loader = new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(),
						queryString.toString(),
						new String[] { EventEdgeApplication.EVENT_ID, sorting, currentDate,
								sorting, EventEdgeApplication.EVENT_ID });
			}
			return loader;
		} catch (Exception e) {

			// Any failure yields a null loader rather than an exception, so callers must cope with
			// null.
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Returns an open cursor that the caller must close, or null if the query threw. Columns are
	 * _id, agenda_title, start_time and fk_event_id.
	 */
	public static Cursor getMyScheduleListForAlarm() {
		Cursor cur = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cur = db.rawQuery(GET_MYAGENDA_LIST_FOR_REMINDER_BYTIME_FOR_ALL, new String[] {
					EventEdgeApplication.EVENT_ID});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cur;
	}

	/**
	 * Get the searched result.
	 * 
	 * @param context
	 *            for the loader
	 * @param bundle
	 *            to get the sort id and search param
	 * @return loader
	 */
	static SQLiteCursorLoader getSearchingList(Context context, Bundle bundle) {

		// The current event time is fetched once so that every placeholder needing it gets the
		// same value.
		String currentDate;
		currentDate = getEventCurrentTime();
		try {
			// The text is wrapped in % for LIKE matching; with no search text, "%%" matches every
			// non-null value. For example "ai" becomes "%ai%".
			String search = "%%";
			String sorting= null;
			boolean isInMySc = false;
			int sortmode=0;
			if (bundle != null) {
				if(bundle.containsKey("searchText")) {
					search = "%" + bundle.getString("searchText") + "%";
				}
				if(bundle.containsKey("sorting")) {
					sorting = bundle.getString("sorting");
				}
				if(bundle.containsKey("isInMtSc")) {
					isInMySc = bundle.getBoolean("isInMtSc");
				}
				if(bundle.containsKey("sortmode")) {
					sortmode = bundle.getInt("sortmode");
				}
			}
			// Arguments are collected in the order their placeholders occur in the final SQL:
			// subquery event id, optional category id, is_happening time, optional two group-by
			// times, the four aux join values, four search terms and the trailing event id.
			ArrayList<String> strArr = new ArrayList<String>();
			strArr.add(EventEdgeApplication.EVENT_ID);

			String str1 = GET_AGENDA_LIST_NEW1;

			if(sortmode == 1){
				str1 = str1.replace("#", " AND ec.category_id = ? ");
				strArr.add(sorting);
			}
			else {
				str1 = str1.replace("#", "");
			}

			StringBuilder queryString = new StringBuilder(str1);
			// Added here because the is_happening placeholder in the SELECT head comes before any
			// placeholder in the group-by column appended next.
			strArr.add(currentDate);

			if(sortmode == 0 ){
				queryString.append(GET_TIME_GROUP_BY);
			}
			else if(sortmode == 2){
				queryString.append(GET_LOCATION_GROUP_BY);
			}
			else if(sortmode == 3){
				// GET_HAPPENING_GROUP_BY has two placeholders, so the current time is added twice
				// more.
				queryString.append(GET_HAPPENING_GROUP_BY);
				//passing current time twice if requires
				strArr.add(currentDate);
				strArr.add(currentDate);
			}
			else { // group by category by default
				queryString.append(GET_CATEGORY_GROUP_BY);
			}

			queryString.append(GET_AGENDA_LIST_NEW2);
			if(sortmode == 1){
				queryString.append(" LEFT JOIN event_agenda_categories ON agenda_id = event_agenda_categories.fk_agenda_id");
				queryString.append(" LEFT JOIN event_categories ON (category_id = event_agenda_categories.fk_category_id AND event_categories.status = 'A' ) ");
			}
            // The small and large aux-data joins let the search also match custom field values
            // (esad.value, elad.value) stored for the session. _id is the agenda_id alias from the
            // SELECT head.
            queryString.append(" LEFT JOIN event_small_aux AS esa ON esa.fk_feature_id=? AND esa.fk_event_id=? AND esa.status = 'A'" +
                               " LEFT JOIN event_small_aux_data AS esad ON esad.fk_record_id = _id AND esad.fk_small_field_id = esa.small_field_id AND esad.status= 'A' ");
            queryString.append(" LEFT JOIN event_large_aux AS ela ON ela.fk_feature_id=? AND ela.fk_event_id=? AND ela.status = 'A'" +
                               " LEFT JOIN event_large_aux_data AS elad ON elad.fk_record_id = _id AND elad.fk_large_field_id = ela.large_field_id AND elad.status= 'A' ");
            queryString.append(WHERE_AGENDA_SEARCH);
            // Values for the aux joins in SQL order: feature id 1 and event id for the small aux
            // table, then the same pair for the large aux table.
            strArr.add(String.valueOf(1));
            strArr.add(EventEdgeApplication.EVENT_ID);
            strArr.add(String.valueOf(1));
            strArr.add(EventEdgeApplication.EVENT_ID);
			strArr.add(search);
			strArr.add(search);
			strArr.add(search);
			strArr.add(search);
			if(isInMySc ){
				queryString.append(" AND on_schedule = 1 ");
			}
			queryString.append(WHERE_STATUS_EVENT_USER);
			strArr.add(EventEdgeApplication.EVENT_ID);
			// In track mode the rows are grouped by category as well as by agenda, keeping one row
			// per category of a session; every other mode collapses each session to one row.
			if(sortmode == 1){
				queryString.append(GROUP_BY_CATEGORY);
			}
			else {
				queryString.append(GROUP_BY);
			}

			queryString.append(ORDER_BY);    

			String[] mStringArray = new String[strArr.size()];
			mStringArray = strArr.toArray(mStringArray);
			return new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(),
					queryString.toString(), mStringArray);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Returns a SessionVO with only the title set for one session running now, or null when none
	 * is running or the query fails.
	 */
	public static SessionVO getHappeningAgenda() {
		SessionVO vo = null;
		Cursor mCursor = null;

		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			String[] params = { String.valueOf(getEventCurrentTime()), EventEdgeApplication.EVENT_ID};
			mCursor = db.rawQuery(GET_HAPPN_NOW, params);
			if (mCursor.moveToFirst()) {
				vo = new SessionVO();
				vo.setTitle(mCursor.getString(mCursor.getColumnIndex("agenda_title")));
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, mCursor);
		}
		return vo;
	}
	/**
	 * Number of distinct visible sessions running at the current event time; 0 when none or on
	 * error.
	 */
	public static int getHappeningAgendaCount() {
		int count = 0;
		Cursor mCursor = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			String[] params = { String.valueOf(getEventCurrentTime()), EventEdgeApplication.EVENT_ID};
			mCursor = db.rawQuery(GET_HAPPN_NOW_COUNT, params);
			if (mCursor.moveToFirst()) {
				count = mCursor.getInt(0);
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, mCursor);
		}
		return count;
	}

	/**
	 * Get the list of sorted dates
	 * 
	 * @param isInMySc
	 *            flag to add the static first page
	 * @return alist to be shown in spinner
	 */
	static List<HashMap<String, String>> getDateList(boolean isInMySc, List<HashMap<String, String>> list) {

		Cursor mCursor = null;

		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			// Outside the my-schedule view, dates come from all visible sessions; inside it, only
			// from scheduled sessions, and the "All" entry is added first.
			String sortdate = GET_DIST_DATES;

			if (isInMySc) {
				sortdate = GET_MYSC_DIST_DATES;
			}

			mCursor = db.rawQuery(sortdate, new String[] { EventEdgeApplication.EVENT_ID });
			// "All" is added after the query runs but before any date, so it is the first entry
			// added by this method; the list is not cleared, so entries already in it stay ahead.
			if (isInMySc) {
				setFirstPageWithTitleAsAll(list);//Adding the "All" to the myscheduler date list.
			}

			HashMap<String, String> hp;
			if (mCursor.moveToFirst()) {
				SimpleDateFormat dbDateParser = DateUtil2.getDbDateParser();
				do {
					hp = new HashMap<String, String>();
					hp.put("id", mCursor.getString(0));
					String date = null;
					try {
						// A time part is appended to the yyyy-MM-dd value before it is parsed with
						// the database date parser. If parsing fails, the entry keeps its id but
						// gets a null display value.
						date = DateUtil2.getDisplayDate(dbDateParser.parse(mCursor.getString(0) + " 23:58:58"));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					hp.put("value", date);
					list.add(hp);

				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {

			e.printStackTrace();
		}finally {
			DatabaseUtil.closeResource(null, mCursor);
		}
		return list;
	}

	/**
	 * Adds the static "All" page as the first page.
	 */
	private static void setFirstPageWithTitleAsAll(List<HashMap<String, String>> list) {

		// Each picker entry is a map with "id" (the value passed back as the sorting key) and
		// "value" (the label shown).
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("id", FIRST_PAGE_AS_ALL_ID);
		hashMap.put("value", FIRST_PAGE_AS_ALL_TAG_VALUE);
		list.add(hashMap);
	}

	/**
	 * Get the list of locations
	 * 
	 * @param isInMySc
	 *            flag to add the static first page
	 * @return alist to be shown in spinner
	 */
	static List<HashMap<String, String>> getLocationList(boolean isInMySc, List<HashMap<String, String>> list) {
		Cursor mCursor = null;

		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			String sortdate = GET_DIST_LOCS;
			String[] args;
			// The my-schedule variant adds one more event-id placeholder for the extra join, so
			// its argument array has four entries instead of three.
			if (isInMySc) {
				sortdate += GET_MYSC_DIST_LOCS;
				args = new String[] {
						EventEdgeApplication.EVENT_ID,
						String.valueOf(1),
						EventEdgeApplication.EVENT_ID,
						EventEdgeApplication.EVENT_ID};
			} else {
				args = new String[] {
						EventEdgeApplication.EVENT_ID,
						String.valueOf(1),
						EventEdgeApplication.EVENT_ID};
			}

			// This closes the subquery opened in GET_DIST_LOCS; without it the SQL is incomplete.
			sortdate += GET_DIST_LOCS_WHERE;
			mCursor = db.rawQuery(sortdate, args);
			if (isInMySc) {
				setFirstPageWithTitleAsAll(list);//Adding the "All" to the myscheduler date list.
			}
			HashMap<String, String> hp;
			if (mCursor.moveToFirst()) {
				do {
					String locationId = mCursor.getString(0);
					String locationName = mCursor.getString(1);
					// Rows with a null id or an empty name are skipped, so locations without a
					// name never reach the picker.
					if (locationId != null && locationName != null
							&& locationName.length() > 0) {
						hp = new HashMap<>();
						hp.put("id", locationId);
						hp.put("value", locationName);
						list.add(hp);
					}

				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		finally {
			DatabaseUtil.closeResource(null, mCursor);
		}
		return list;
	}

	/**
	 * Get the list of tracks
	 * 
	 * @param isInMySc
	 *            flag to add the static first page
	 * @return alist to be shown in spinner
	 */
	static List<HashMap<String, String>> getTrackList(boolean isInMySc, List<HashMap<String, String>> list) {

		Cursor mCursor = null;

		try {
			// Unlike the date and location lists, the track list clears the caller's list first,
			// so calling it twice does not duplicate entries.
			list.clear();
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			String sortdate = GET_DIST_TRACKS;
			String[] args;

			if (isInMySc) {
				sortdate += GET_MYSC_DIST_TRACKS;
				args = new String[] {
						EventEdgeApplication.EVENT_ID,
						String.valueOf(1),
						EventEdgeApplication.EVENT_ID,
						EventEdgeApplication.EVENT_ID};
			} else {
				args = new String[] {
						EventEdgeApplication.EVENT_ID,
						String.valueOf(1),
						EventEdgeApplication.EVENT_ID};
			}

			sortdate += GET_DIST_TRACKS_WHERE;
			mCursor = db.rawQuery(sortdate, args);
			if (isInMySc) {
				setFirstPageWithTitleAsAll(list);//Adding the "All" to the myscheduler date list.
			}
			HashMap<String, String> hp;
			if (mCursor.moveToFirst()) {
				do {
					hp = new HashMap<String, String>();
					hp.put("id", mCursor.getString(0));
					hp.put("value", mCursor.getString(1));
					list.add(hp);
					
				} while (mCursor.moveToNext());
			}
		} catch (Exception e) {

			e.printStackTrace();
		}finally {
			DatabaseUtil.closeResource(null, mCursor);
		}
		return list;
	}

	/**
	 * True when the session's schedule row has added_by 'B'; false when it does not, and also when
	 * the query throws a DbException.
	 */
	static boolean isAddedFromBackend(String scheduleID) {

		Cursor mCursor = null;
		boolean resultFlag = false;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			mCursor = db.rawQuery(IS_ADDED_FROM_BACKEND, new String[] { scheduleID });
			if (mCursor.getCount() > 0) {
				resultFlag = true;
			} else {
				resultFlag = false;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}finally {
			DatabaseUtil.closeResource(null, mCursor);
		}
		return resultFlag;
	}
	/**
	 * True when any t_my_schedule row exists for the agenda, whatever its event or reminder flag.
	 */
	static boolean isInMySchedule(String scheduleID) {

		Cursor mCursor = null;
		boolean resultFlag = false;
		try {

			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			mCursor = db.rawQuery(IS_IN_MYSCHEDULE, new String[] { scheduleID });
			if (mCursor.getCount() > 0) {
				resultFlag = true;
			} else {
				resultFlag = false;
			}

		} catch (DbException e) {
			e.printStackTrace();
		}finally {
			DatabaseUtil.closeResource(null, mCursor);
		}
		return resultFlag;
	}

	/**
	 * The starting value of true is always overwritten: a matching row gives true, no row gives
	 * false, and a DbException also gives false.
	 */
	static boolean shouldShowReminder(String agenda_id) {
		Cursor mCursor = null;
		boolean resultFlag = true;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			mCursor = db.rawQuery(SHOULD_SHOW_REMINDER
					, new String[] {agenda_id});
			if (mCursor.moveToFirst()) {
				resultFlag = true;
			}
			else
				resultFlag =  false;

		} catch (DbException e) {
			e.printStackTrace();
			resultFlag =  false;
		}
		finally {
			DatabaseUtil.closeResource(null, mCursor);
		}
		return resultFlag;
	}

	/**
	 * Reads the existing remind flag before a sync write replaces the row, so a device-added entry
	 * keeps the user's reminder choice.
	 */
	private static boolean isInMyScheduleAndShowReminder(String scheduleID) {

		Cursor mCursor = null;
		boolean resultFlag = false;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			mCursor = db.rawQuery(IS_IN_MYSCHEDULE_AND_SHOW_REMINDER, new String[] { scheduleID });
			if (mCursor.getCount() > 0) {
				resultFlag = true;
			} else {
				resultFlag = false;
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
		finally {
			DatabaseUtil.closeResource(null, mCursor);
		}
		return resultFlag;
	}

	/**
	 * Deletes the local schedule row for the agenda in the current event only; it does not touch
	 * the device calendar or the server.
	 */
	static void removeMySchedule(String scheduleID) {
		SQLiteStatement ss = null;
		
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			ss = db.compileStatement(REMOVE_MYSCHEDULE);
			// delete from T_MY_SCHEDULE
			ss.bindString(1, scheduleID);
			ss.bindString(2, EventEdgeApplication.EVENT_ID);
			ss.execute();
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(ss, null);
		}
	}

	/**
	 * Inserts or replaces the local schedule row for the current event with the given calendar id
	 * and reminder flag.
	 */
	static void addMySchedule(String scheduleID, String calEventID, boolean reminder) {
		SQLiteStatement ss = null;
		try {

			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			ss = db.compileStatement(ADD_TO_MYSCHEDULE);
			ss.bindString(1, scheduleID);

			// A missing calendar event id is stored as an empty string, never as SQL NULL.
			ss.bindString(2, TextUtils.isEmpty(calEventID) ? "" : calEventID);
			// modified is left null for locally added rows.
			ss.bindNull(3);
			ss.bindString(4, EventEdgeApplication.EVENT_ID);
			ss.bindString(5, CommonUtil.toString(reminder));

			ss.execute();

		} catch (DbException e) {
			e.printStackTrace();
		}finally {
			DatabaseUtil.closeResource(ss, null);
		}
	}

	/**
	 * Queues a request whose "sessions" array holds the single id, under the given method name,
	 * for later dispatch by QueueDAO. If adding the array fails, the request is still queued
	 * without it.
	 */
	static void postMySchedule(Context context, String scheduleID, String method) {
		JSONObject eejson = AccountsAPI.getEERequestJSONObject();
		try {
			JSONArray outer = new JSONArray();
			outer.put(scheduleID);
			eejson.put("sessions", outer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		QueueDAO.addToQueue(context, eejson, "t_my_schedule", method);
	}

	/**
	 * Same payload as postMySchedule, but it is sent at once and the web service response is
	 * returned to the caller.
	 */
	static JSONObject postMyScheduleLive(String scheduleID, String method) {
		JSONObject eejson = AccountsAPI.getEERequestJSONObject();
		try {
			JSONArray outer = new JSONArray();
			outer.put(scheduleID);
			eejson.put("sessions", outer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return AccountsAPI.getResponseFromWebservice(method, eejson);
	}

	/**
	 * Queues an "addCheckIn" request for the session.
	 */
	private static void postCheckIn(Context context, String scheduleID) {
		JSONObject eejson = AccountsAPI.getEERequestJSONObject();
		try {
			JSONArray outer = new JSONArray();
			outer.put(scheduleID);
			eejson.put("sessions", outer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		QueueDAO.addToQueue(context, eejson, "event_agendas", "addCheckIn");
	}

	static boolean isTimeClashes(String startTime, String endTime) {

		Cursor mCursor = null;
		boolean timeclash = false;

		try {

			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			// True when the clash query returns any row, false otherwise, including when a
			// DbException is thrown.
			mCursor = db.rawQuery(
					IS_TIME_CLASHES,
					new String[] { startTime, startTime, endTime, startTime, endTime,
							EventEdgeApplication.EVENT_ID});
			if (mCursor.getCount() > 0) {
				timeclash = true;
			} else {
				timeclash = false;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}finally {
			DatabaseUtil.closeResource(null, mCursor);
		}
		return timeclash;
	}

	/**
	 * Returns the stored note, or "" when the session has none.
	 */
	static String getNotes(String sessionID) {
		Cursor cur = null;
		String note = "";
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cur = db.rawQuery(GETNOTES, new String[] { sessionID });
			int count = cur.getCount();
			if (count > 0) {
				cur.moveToFirst();
				note = cur.getString(cur.getColumnIndex("note"));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}finally {
			DatabaseUtil.closeResource(null, cur);
		}
		return note;
	}

	/**
	 * INSERT OR REPLACE lets a repeated save for the same session overwrite rather than fail, as
	 * far as the table's constraints make the rows conflict.
	 */
	static void saveNotes(String note, String sessionID) {
		SQLiteStatement ss = null;
		try {

			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();

			ss = db.compileStatement(INSERTNOTES);
			ss.bindString(1, note);
			ss.bindString(2, sessionID);
			ss.bindString(3, EventEdgeApplication.EVENT_ID);
			ss.execute();
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(ss, null);
		}
	}

	/**
	 * Returns {start_time, end_time}. The array always has two slots, which stay null if the
	 * DbException path is taken; the agenda is expected to exist and be active.
	 */
	static String[] getScheduleTime(String scheduleID) {
		String[] str = new String[2];
		Cursor cur = null;

		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cur = db.rawQuery(GET_SCHEDULE_DETAIL, new String[] { "" + scheduleID });
			cur.moveToFirst();
			str[0] = cur.getString(cur.getColumnIndex("start_time"));
			str[1] = cur.getString(cur.getColumnIndex("end_time"));
		} catch (DbException e) {
			e.printStackTrace();
		}finally {
			DatabaseUtil.closeResource(null, cur);
		}
		return str;
	}

	/**
	 * Maps category id to a parsed ARGB colour for every category row, whatever its status.
	 */
	static HashMap<String, Integer> getCatColors() {
		Cursor c = null;
		HashMap<String, Integer> catColor = new HashMap<>();
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();

			c = db.rawQuery(GET_CAT_COLORS, null);
			if (c.moveToFirst()) {
				do {
					int ucolor;
					try {
						// Any colour string that Color.parseColor rejects, including a missing
						// one, falls back to grey #999999, so one bad row does not drop the whole
						// map.
						ucolor = Color.parseColor(c.getString(1));
					} catch (Exception e) {
						ucolor = Color.parseColor("#999999");
					}
					catColor.put(c.getString(0), ucolor);
				} while (c.moveToNext());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DatabaseUtil.closeResource(null, c);
		}
		return catColor;
	}

	/**
	 * Returns 0 if the query fails.
	 */
	static int getMyScheduleCount() {
		Cursor cur = null;
		int count = 0;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cur = db.rawQuery(GET_MYSC_COUNT, null);
			cur.moveToFirst();
			count = cur.getInt(0);

		} catch (Exception e) {

			e.printStackTrace();
		}finally {
			DatabaseUtil.closeResource(null, cur);
		}
		return count;

	}

	/**
	 * Returns {title, display time}, used as the header lines of exported notes. It is null only
	 * when the query throws before the array is created.
	 */
	private static String[] getScheduleBasicInfoForNote(Context context, String scheduleID) {
		Cursor cursor = null;
		String[] strArray = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GET_SCHEDULE_DETAIL,
					new String[] { String.valueOf(scheduleID) });

			strArray = new String[2]; // store session title and time of
			// session
			cursor.moveToFirst();
			strArray[0] = cursor.getString(cursor.getColumnIndex("agenda_title"));
			String start_time = cursor.getString(cursor.getColumnIndex("start_time"));
			String end_time = cursor.getString(cursor.getColumnIndex("end_time"));
			String displayTime = getDisplayTime(context, start_time, end_time);
			
			strArray[1] = displayTime;

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return strArray;

	}

	/**
	 * Formats the start time, end time and date in the event time zone and fills them into the
	 * schedule_detail_full_datetime string resource. Returns "" if either timestamp fails to
	 * parse.
	 */
	public static String getDisplayTime(Context context, String start_time, String end_time){

		String eventfulldate = "";
		try {
			Date dateTime = DateUtil2.parseDBDateInEventTime(start_time);
			String stdatestr = DateUtil2.getTimeDateLowercase(dateTime);
			String fulldate = DateUtil2.getDisplayDateInEventTimeZone(start_time);
			String etdatestr = DateUtil2.getTimeDateLowercase(DateUtil2.parseDBDateInEventTime(end_time));
			eventfulldate = context.getString(R.string.schedule_detail_full_datetime, stdatestr, etdatestr, fulldate);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return eventfulldate;
	}

	public static String getSessionName(String agendaId) {
		String sessionNmae = "";
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GET_SCNAME, new String[] { "" + agendaId });

			cursor.moveToFirst();
			sessionNmae = cursor.getString(0);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return sessionNmae;
	}

	/**
	 * Builds a SessionVO from GET_AGENDA_VO. Returns null when the session is not found, inactive,
	 * or any read throws, for example when a timestamp cannot be parsed.
	 */
	static SessionVO getSession(Context context, String agendaID) {
		Cursor cursor = null;
		SessionVO session = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GET_AGENDA_VO, new String[] { agendaID });
			if (cursor.moveToFirst()) {
				session = new SessionVO();
				// Categories come from every row of the cursor, while location and all other
				// fields come from the first row only.
				ArrayList<LableValue> categories = new ArrayList<>(2);
				session.setId(cursor.getLong(cursor.getColumnIndex("agenda_id")));
				session.setTitle(cursor.getString(cursor.getColumnIndex("agenda_title")));
				String startDate = cursor.getString(cursor.getColumnIndex("start_time"));

				Date stDate = ScheduleDateUtil.getDBDate(startDate);
				session.setStartTime(stDate.getTime());
				session.setStartTimeStr(startDate);
				String endTime = cursor.getString(cursor.getColumnIndex("end_time"));
				session.setEndTimeStr(endTime);
				Date etDate = ScheduleDateUtil.getDBDate(endTime);
				session.setEndTime(etDate.getTime());
				if (cursor.getInt(cursor.getColumnIndex("checked_in")) == 0) {
					session.setCheckedIn(false);
				} else {
					session.setCheckedIn(true);
				}
				String isFeature = cursor.getString(cursor.getColumnIndex("featured"));
				// featured is treated as a Y/N flag, matched ignoring case.
				if (isFeature.equalsIgnoreCase("Y")) {
					session.setFeature(true);
				} else {
					session.setFeature(false);
				}
				String time = getDisplayTime(context, cursor.getString(cursor.getColumnIndex("start_time")), cursor.getString(cursor.getColumnIndex("end_time")));
				session.setDate(time);
				int categoryIdIndex = cursor.getColumnIndex("category_id");
				int categoryNameIndex = cursor.getColumnIndex("category_name");
				String categoryId = cursor.getString(categoryIdIndex);
				String categoryName = cursor.getString(categoryNameIndex);

				if (!TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(categoryName)) {
					categories.add(new LableValue(categoryName, categoryId));
				}

				int locationIdIndex = cursor.getColumnIndex("location_id");
				int locationNameIndex = cursor.getColumnIndex("location_name");
				String locationId = cursor.getString(locationIdIndex);
				String locationName = cursor.getString(locationNameIndex);
				if (!TextUtils.isEmpty(locationId) && !TextUtils.isEmpty(locationName)) {
					LableValue locationVO = new LableValue(locationName, locationId);
                    session.setLocation(locationVO);
				}
				// Every remaining row is the same session with a different category; only the
				// non-empty category pairs are added.
				if (cursor.moveToNext()) {
					do {

						categoryId = cursor.getString(categoryIdIndex);
						categoryName = cursor.getString(categoryNameIndex);
						if (!TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(categoryName)) {
							categories.add(new LableValue(categoryName, categoryId));
						}
					} while (cursor.moveToNext());
				}
				session.setCategories(categories);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return session;

	}

	/**
	 * Returns the device calendar event id stored for the session, or -1 if none.
	 */
	static int getCalendarEventID(String agenda_id) {
		Cursor c = null;
		// -1 means no schedule row exists. A row stored with an empty calendar id reads as 0
		// through SQLite's text-to-integer conversion, so callers test for > 0.
		int calEventID  = -1;
		try{
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			c = db.rawQuery(GET_CALENDER_EVENT_ID, new String[] {"" + agenda_id });

			if(c.moveToFirst()){
				calEventID = c.getInt(c.getColumnIndex("calendar_event_id"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally {
			DatabaseUtil.closeResource(null, c);
		}
		return calEventID;
	}

	/**
	 * Returns the stored "selected_calendar_id" preference, defaulting to 1 when none is stored.
	 */
	static int listSelectedCalendars(Context context) {
		return SharedPreferenceUtil.getInt("selected_calendar_id", 1);
	}

	/**
	 * Inserts a device calendar event for the session into the given calendar and returns the new
	 * event id taken from the inserted row's URI. Returns null when WRITE_CALENDAR is not granted.
	 */
	static String makeNewCalendarEntry(Context context,int selected_calendar_id, String agenda_id) {

		// Checked on every call because the permission can be revoked at runtime.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}

		ContentValues cvEvent1 = new ContentValues();

		SessionVO sessionVO = getSession(context, agenda_id);

		cvEvent1.put("calendar_id", selected_calendar_id);

		cvEvent1.put("title", sessionVO.getTitle());
		cvEvent1.put("description", sessionVO.getDescription());
		if(sessionVO.getLocation() != null){
			cvEvent1.put("eventLocation", sessionVO.getLocation().getLable());
		}

		try {
			// Start and end are stored as epoch milliseconds; if parsing fails, dtstart and dtend
			// are left out of the values.
			Date curDateTime = ScheduleDateUtil.getDBDate(sessionVO.getStartTimeStr());
			long curTime=curDateTime.getTime();
			cvEvent1.put("dtstart", curTime);

			curDateTime = ScheduleDateUtil.getDBDate(sessionVO.getEndTimeStr());
			curTime=curDateTime.getTime();
			cvEvent1.put("dtend", curTime);

		} catch (Exception e) {
			e.printStackTrace();
		}
		cvEvent1.put("allDay", 0);
		cvEvent1.put("eventStatus", 1);
		cvEvent1.put("hasAlarm", 0);

		// The device's default zone id is sent as the event time zone.
		String timeZone = TimeZone.getDefault().getID();
		cvEvent1.put("eventTimezone", timeZone);


		// Insert event to calendar
		String selected_cal_event_id;
		Uri newEvent = context.getContentResolver().insert(
				CalendarContract.Events.CONTENT_URI, cvEvent1);
		assert newEvent != null;
		// The content provider returns a URI ending in the new row id, which is the value later
		// stored in t_my_schedule.calendar_event_id.
		selected_cal_event_id = newEvent.getLastPathSegment();
		return selected_cal_event_id;
	}

	// Remove events from Calendar
	static void deleteCalendarEntry(Context context,int calID){

		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			return;
		}

		// Deletes by event id from the Events table; without WRITE_CALENDAR the method does
		// nothing.
		Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calID);
		context.getContentResolver().delete(deleteUri, null, null);

	}
	/**
	 * This method calculate if current time is between start time of the
	 * event and end time of the event
	 * 
	 * @param agendaID
	 *            which needs to checked
	 * @return true if the session is happening now
	 */
	static boolean isHappeningNow(String agendaID) {
		Cursor cursor = null;
		boolean isHappening = false;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			// The current event time is bound first and the agenda id second; any exception is
			// reported as "not happening".
			cursor = db.rawQuery(IS_HAPPENING, new String[] { getEventCurrentTime(), agendaID });
			if (cursor.moveToFirst()) {
				isHappening = (cursor.getInt(0) == 1);
			}
		} catch (Exception e) {
			// treated as not happening
			isHappening = false;
		}
		finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return isHappening;
	}
	/**
	 * Checks whether the current event time plus the reminder offset is
	 * still before the start time of the session.
	 *
	 * @param agenda_id
	 *            which needs to checked
	 * @return true if the reminder option can be shown
	 */
	static boolean canShowReminderOption(String agenda_id) {
		Cursor cursor = null;
		boolean isHappening = false;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			String eventTime = getEventCurrentTime();
			Date eventDate  = DateUtil.getDBDate(eventTime);
			Calendar eventCal = Calendar.getInstance();
			eventCal.setTime(eventDate);
			// Shifts the current event time forward by the reminder offset, in milliseconds,
			// before comparing it with the start time. For example, at 10:00:00 with an offset of
			// 300000, the test time is 10:05:00, so a session starting at 10:04 gives 0. The time
			// is formatted with the shared eventDateFormat in whatever zone getEventCurrentTime
			// last set.
			eventCal.setTimeInMillis(eventCal.getTimeInMillis()+AlarmUtil.getTimeDifference());
			cursor = db.rawQuery(CAN_SHOW_REMINDER, new String[] {eventDateFormat.format(eventCal.getTime()), agenda_id });
			if (cursor.moveToFirst()) {
				isHappening = (cursor.getInt(0) == 1);
			}
		} catch (Exception e) {
			// treated as not showable
			isHappening = false;
		}
		finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return isHappening;
	}

	/**
	 * Returns "" when the session has no note. Otherwise it returns the title line, the time line
	 * and two blank lines, followed by the note text.
	 */
	static String getFormatedNote(Context context, String scheduleID) {

		Cursor cur = null;
		StringBuilder note = new StringBuilder();
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cur = db.rawQuery(GETNOTES, new String[] { "" + scheduleID });
			int count = cur.getCount();
			if (count > 0) {
				cur.moveToFirst();
				// getScheduleBasicInfoForNote returns null if its query throws, which would end
				// this loop with an exception.
				for (String aData : getScheduleBasicInfoForNote(context,
						scheduleID)) {

					note.append(aData);
					note.append("\n");
				}
				note.append("\n\n");
				note.append(cur.getString(cur.getColumnIndex("note")));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		finally {
			DatabaseUtil.closeResource(null, cur);
		}
		return note.toString();
	}

	/**
	 * Concatenates every note of the current event, each with the same header as getFormatedNote
	 * and followed by a "---" separator line.
	 */
	static String getAllFormatedNote(Context context) {

		Cursor mCursor = null;
		StringBuilder notes = new StringBuilder("");

		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			mCursor = db.rawQuery(GETALLTNOTES, new String[] { EventEdgeApplication.EVENT_ID });
			int count = mCursor.getCount();

			if (count > 0) {

				mCursor.moveToFirst();

				// The loop runs count times and advances the cursor manually at the end of each
				// pass.
				for (int i = 0; i < count; i++) {

					for (String aData : getScheduleBasicInfoForNote(context,
							mCursor.getString(0))) {

						notes.append(aData);
						notes.append("\n");
					}
					notes.append("\n\n");
					notes.append(mCursor.getString(1));
					notes.append("\n\n");
					notes.append("---");
					notes.append("\n\n");
					mCursor.moveToNext();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DatabaseUtil.closeResource(null, mCursor);
		}
		return notes.toString();
	}

	/**
	 * Returns the venue of the session's first active location, or "" when none is found.
	 */
	static String getVenueId(String scheduleID) {
		String venueID= "";
		Cursor cur = null;
		try{
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cur = db.rawQuery(GET_VENUE_FOR_SCHEDULE, new String[]{"" + scheduleID});
			if(cur.moveToFirst()){
				venueID = cur.getString(0);
			}
		}catch(DbException e){
			e.printStackTrace();
		}
		finally {
			DatabaseUtil.closeResource(null, cur);
		}
		return venueID;
	}

	/**
	 * Get the sponsers for schedule
	 * @param scheduleID for which sponsors are needed
	 * @return the list of sponsorVO
	 */
	static List<SponsorVO> getSponsors(String scheduleID) {
		List<SponsorVO> list = new ArrayList<>();
		Cursor cursor = null;
		try{
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			// Sponsors come back in sponsor_order and only active ones are included; the list is
			// empty, never null, when there are none.
			cursor = db.rawQuery(GET_SPONSOR_FOR_SCHEDULE, new String[]{"" + scheduleID});
			int count = cursor.getCount();
			if(count > 0){
				cursor.moveToFirst();
				for(int i = 0; i<count; i++){
					SponsorVO sponsorVO = new SponsorVO();
					sponsorVO.setSponsorImage(cursor.getString(0));
					sponsorVO.setSponsorWebsite(cursor.getString(1));
					sponsorVO.setSponsorID(cursor.getString(2));
					sponsorVO.setLabel(cursor.getString(3));
					list.add(sponsorVO);
					cursor.moveToNext();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return list;

	}

	/**
	 * Returns an empty SponsorVO rather than null when the id is not found or the query fails, so
	 * callers cannot use null to detect absence.
	 */
	static SponsorVO getSponsorDetail(String sponsorId) {
		Cursor cursor = null;
		SponsorVO sponsorVO = new SponsorVO();
		try{
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GET_SPONSER_DETAIL, new String[]{sponsorId});
			if(cursor.moveToFirst()){

				sponsorVO.setSponsorID(sponsorId);
				sponsorVO.setFeatureId(cursor.getInt(cursor.getColumnIndex("fk_feature_id")));
				sponsorVO.setSponsorPhone(cursor.getString(cursor.getColumnIndex("sponsor_phone")));
				sponsorVO.setSponsorWebsite(cursor.getString(cursor.getColumnIndex("sponsor_link")));
				sponsorVO.setSponsorEmail(cursor.getString(cursor.getColumnIndex("sponsor_email")));
				sponsorVO.setLabel(cursor.getString(cursor.getColumnIndex("sponsor_name")));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return sponsorVO;
	}

	/**
	 * Marks the session as checked in locally and then queues the server request; the request is
	 * queued only if the local update did not throw.
	 */
	static void checkIn(Context context, String scheduleID) {
		SQLiteStatement ss = null;
		SQLiteDatabase db;
		try {
			db = DatabaseUtil.getDatabaseInstance();
			ss = db.compileStatement(CHECK_IN_TO_AGENDA);
			ss.bindString(1,scheduleID);
			ss.execute();
			postCheckIn(context,scheduleID);

		} catch (DbException e) {
			e.printStackTrace();

		}finally {
			DatabaseUtil.closeResource(ss, null);
		}

	}

	/**
	 * Returns "now" in the current event's time zone as "yyyy-MM-dd HH:mm:ss", the format every
	 * time comparison in these queries expects.
	 */
	public static String getEventCurrentTime() {
		return getEventCurrentTime(EventEdgeApplication.EVENT_ID);
	}

	/**
	 * Parses the current event time back into a Date; throws ParseException if DateUtil cannot
	 * read it.
	 */
	public static Date getEventCurrentDate() throws ParseException {
		return getEventCurrentDate(EventEdgeApplication.EVENT_ID);
	}

	private static Date getEventCurrentDate(String eventId) throws ParseException {
		String eventCurrentTime = getEventCurrentTime(eventId);
		return DateUtil.getDBDate(eventCurrentTime);
	}

	/**
	 * Formats "now" for the given event. The time zone is set on the shared eventDateFormat only
	 * when the event has one configured.
	 */
	public static String getEventCurrentTime(String eventId) {
		Calendar taskStartCal = Calendar.getInstance();
		String eventTimeZone = EventSettings.getString(
				"event_timezone", eventId);

		// With no configured zone, eventDateFormat keeps the zone from its last use: the device
		// default at first, or a previous event's zone later.
		if (!TextUtils.isEmpty(eventTimeZone)) {
			TimeZone timeZone = TimeZone.getTimeZone(eventTimeZone);
			taskStartCal.setTimeZone(timeZone);
			eventDateFormat.setTimeZone(timeZone);
		}
		taskStartCal.setTime(new Date());
		return eventDateFormat.format(taskStartCal.getTime());
	}

	/**
	 * Shared by getEventCurrentTime and canShowReminderOption, so the zone set by the former also
	 * applies to the latter.
	 */
	private static SimpleDateFormat eventDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * Formats "now" in the configured server zone. TimeZone.getTimeZone returns GMT for an
	 * unrecognised id.
	 */
	public static String getServerCurrentTime() {
		Calendar taskStartCal = Calendar.getInstance();
		TimeZone serverTimeZone = TimeZone.getTimeZone(EventSettings.getString("server_timezone", EventEdgeApplication.EVENT_ID));
		serverDateFormat.setTimeZone(serverTimeZone);
		return serverDateFormat.format(taskStartCal.getTime());
	}

	private static SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * Clears everything kept for the event's schedule: device calendar entries first, then the
	 * local rows, then the table's last-modified marker.
	 */
	public static void clearMyScheduleData(Context context, String eventId){
		// Calendar entries must go first because their ids are read from the t_my_schedule rows
		// deleted next.
		clearDeviceCalendarEvents(context, eventId);
		try{
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			db.delete("t_my_schedule", "fk_event_id=?", new String[]{eventId});
		}catch (Exception e){
			e.printStackTrace();
		}
		// Resets the sync marker for t_my_schedule, so the stored last-modified value for this
		// event no longer reflects the deleted rows.
		CommonsDAO.resetLastModified("t_my_schedule", eventId);
	}

	/**
	 * Deletes the device calendar event of each schedule row for the given event, or of every row
	 * when eventId is empty. Does nothing without WRITE_CALENDAR.
	 */
	public static void clearDeviceCalendarEvents(Context context, String eventId){

		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		Cursor myScCursor = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			if (!TextUtils.isEmpty(eventId)) {
				String selection = "fk_event_id=?";
				String[] selectionArgs = new String[]{eventId};
				myScCursor = db.rawQuery("SELECT calendar_event_id FROM t_my_schedule WHERE " + selection
						, selectionArgs);

			} else {
				myScCursor = db.rawQuery("SELECT calendar_event_id FROM t_my_schedule", null);

			}
			if (myScCursor.moveToFirst()) {
				do {
					// Each delete has its own try block, so one failing calendar delete does not
					// stop the rest.
					try {
						long calEventID = myScCursor.getLong(0);
						if (calEventID > 0) {
							Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calEventID);
							context.getContentResolver().delete(deleteUri, null, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (myScCursor.moveToNext());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		finally {
			DatabaseUtil.closeResource(null, myScCursor);
		}
	}

	/**
	 * Re-creates the calendar copy of each scheduled session that already has one, so the calendar
	 * matches the current session data and calendar choice. Rows with no calendar id are skipped.
	 */
	public static void updateDeviceCalendarEvents(Context context, String eventId){
		if(TextUtils.isEmpty(eventId))
			return;
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		Cursor myScCursor = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			String selection = "fk_event_id=?";
			String[] selectionArgs = new String[]{eventId};
			myScCursor = db.rawQuery("SELECT calendar_event_id,fk_agenda_id FROM t_my_schedule WHERE " + selection
					, selectionArgs);
			if (myScCursor.moveToFirst()) {
				int selected_calendar_id = listSelectedCalendars(context);
				do {
					try {
						long calEventID = myScCursor.getLong(0);
						String agendaId = myScCursor.getString(1);
						// An existing entry is always deleted, but it is re-created only when a
						// calendar is selected (id > 0).
						if (calEventID > 0) {
							Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calEventID);
							context.getContentResolver().delete(deleteUri, null, null);
							if (selected_calendar_id > 0) {
								String newCalEventId = makeNewCalendarEntry(context, selected_calendar_id, String.valueOf(
										agendaId));
								String query = "UPDATE t_my_schedule SET calendar_event_id=? WHERE fk_agenda_id=?";
								// The new calendar id is written back per agenda so later deletes
								// target the new event.
								db.execSQL(query,new String[]{newCalEventId, agendaId});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (myScCursor.moveToNext());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		finally {
			DatabaseUtil.closeResource(null, myScCursor);
		}
	}
	/**
	 * Returns the session title and note of the session, if present.
	 * @param agenda_id id of the session
	 * @return the row as content values, or null if the session is not found
	 */
	static ContentValues getNoteForSession(String agenda_id) {
		ContentValues values = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GET_NOTES_FOR_SESSION,
					new String[]{String.valueOf(agenda_id)});

			// The LEFT JOIN returns the title even when no note exists, in which case "note" is
			// null; values stays null only when the agenda id has no row.
			if (cursor.moveToFirst()) {
				values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, values);
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return values;
	}
	/**
	 * Returns the reminder lead time in minutes as a string: "5" when the reminder preference is
	 * 0, otherwise the AlarmUtil offset converted from milliseconds. For example, 900000 ms gives
	 * "15".
	 */
	static String getReminderInterval(){
		String reminderTime = "5";
		try {
			int myScheduleReminderCode = EventPreferenceUtil.getInt(
					"mySchedule_reminder", EventEdgeApplication.EVENT_ID, 0);
			if(myScheduleReminderCode != 0) {
				reminderTime = String.valueOf((AlarmUtil.getTimeDifference()/60)/1000);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return reminderTime;
	}

	/**
	 * Cancels the pending alarm for the session. agenda_id must be an integer string, since it is
	 * parsed into the request code.
	 */
	static void removeAlertNotification(Context c,String agenda_id){
		AlarmManager alarmManager = (AlarmManager)c. getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.receivers");
		// The cancel matches only an alarm registered with an equal "com.receivers" intent and the
		// same request code.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(c, Integer.parseInt(agenda_id), intent, 0);
		alarmManager.cancel(alarmIntent);

	}

	/**
	 * Applies backend schedule changes. Entries with status "D" are deleted locally along with
	 * their calendar events; all others are inserted or replaced, keeping or recreating the
	 * calendar copy. Prepared statements are reused across entries and closed at the end.
	 */
	public static void insertMySchedules(Context context, JSONArray mySc) {
		SQLiteStatement sqlInsert = null, ssDelete = null;

		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			sqlInsert = db.compileStatement(INSERT_MYSCHEDULE);
			ssDelete = db.compileStatement(DELETE_MYSCHEDULE);
			int calID = listSelectedCalendars(context);
			int myScheduleReminderCode = EventPreferenceUtil.getInt(
					"mySchedule_reminder", EventEdgeApplication.EVENT_ID, 0);
			// A null entry would throw here; a DbException stops the whole batch, leaving earlier
			// entries applied.
			for (int i = 0; i < mySc.length(); i++) {
				JSONObject work = mySc.optJSONObject(i);
				String status = work.optString("status");
				String agendaID = work.optString("fk_agenda_id", "0");

				// 'D' denotes a need to be deleted from the database.
				if (status.equalsIgnoreCase("D")) {
					try{
						// Deleting the calendar event first keeps the calendar from holding an
						// entry for a session that is no longer scheduled.
						if(getCalendarEventID(agendaID)>0)
							deleteCalendarEntry(context, getCalendarEventID(agendaID));
					}catch(Exception ex){
						ex.printStackTrace();
					}
					ssDelete.clearBindings();
					ssDelete.bindString(1, agendaID);
					ssDelete.bindString(2,
							work.optString("fk_event_id"));
					ssDelete.bindString(3,
							work.optString("fk_app_group_id"));
					ssDelete.execute();
				} else { 
					// A missing add_by counts as "D" (device). Device-added rows keep the remind
					// flag already stored locally; backend-added rows get a reminder only when the
					// reminder preference is non-zero.
					String added_by  = work.optString("add_by", "D");
					boolean shouldRemind = false;
					if(added_by.equals("D")) {
						shouldRemind = isInMyScheduleAndShowReminder(agendaID);
					} else if(myScheduleReminderCode != 0) {
						shouldRemind = true;
					}
					String calEventID = null;
					try{
						// Only sessions that already had a calendar entry get a new one. If no
						// calendar is selected, calEventID stays null and an empty id is stored,
						// so the entry is dropped.
						if(getCalendarEventID(agendaID)>0) {
							deleteCalendarEntry(context, getCalendarEventID(agendaID));
							if (calID > 0)
								calEventID = makeNewCalendarEntry(context,calID,agendaID);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
					sqlInsert.bindString(1, agendaID);
					sqlInsert.bindString(2,
							work.optString("modified"));
					sqlInsert.bindString(3,
							work.optString("fk_event_id"));
					sqlInsert.bindString(4, work.optString(
							"fk_app_group_id", "-1"));
					sqlInsert.bindString(5, added_by);
					sqlInsert.bindString(6, CommonUtil.toString(shouldRemind));
					// An empty string is stored for "no calendar event", which getCalendarEventID
					// reads as 0.
					sqlInsert.bindString(7, TextUtils.isEmpty(calEventID) ? "" : calEventID);

					sqlInsert.execute();
					// Bindings are cleared after executing so no value carries over into the next
					// entry.
					sqlInsert.clearBindings();

				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(sqlInsert, null);
			DatabaseUtil.closeResource(ssDelete, null);
		}

	}

	// Adds the checked-in sessions received from the backend to the device DB.
	public static void insertCheckIn(JSONArray mySc) {

		SQLiteStatement sqlInsert = null;
		SQLiteDatabase db;
		SQLiteStatement delete = null;

		try {
			db = DatabaseUtil.getDatabaseInstance();
			sqlInsert = db.compileStatement(INSERT_TO_MYCHECK_IN);

			delete = db.compileStatement(DELETE_MYCHECK_IN);

			// Same status convention as the schedule sync: "D" deletes the check-in for the
			// agenda, and anything else inserts or replaces it with its type and modified time.
			for (int i = 0; i < mySc.length(); i++) {

				JSONObject work = mySc.optJSONObject(i);
				String status = work.optString("status");

				// 'D' denotes a need to be deleted from the database.
				if (status.equalsIgnoreCase("D")) {
					// Bindings are cleared before each use because the compiled statements are
					// shared across the loop.
					delete.clearBindings();
					delete.bindString(1, work
							.optString("fk_agenda_id"));
					delete.execute();
				} else {
					sqlInsert.clearBindings();
					sqlInsert.bindString(1, work
							.optString("fk_agenda_id"));
					sqlInsert.bindString(2, work
							.optString("check_in_type"));
					sqlInsert.bindString(3, work
							.optString("modified"));
					sqlInsert.execute();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeResource(sqlInsert, null);
			DatabaseUtil.closeResource(delete, null);
		}
	}
	/**
	 * Logs the AddNote analytics event if no note exists yet for the session.
	 *@param sessionID
	 *@param eventID
	 *@return always false
	 */
	static boolean trackNoteAddedEvent(String sessionID, String eventID){

		// Logs "AddNote" to both analytics loggers only when no note exists yet, so it must run
		// before saveNotes to count first notes. It returns false in every case.
		Cursor mCursor = null;
		try{
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			mCursor = db.rawQuery(IS_ALREADY_NOTE_ADDED, new String[]{sessionID,eventID});
			if(!mCursor.moveToFirst()){
				AnalyticsUtil.logEvent("AddNote");
				FlurryAgent.logEvent("AddNote");
			}
		}
		catch(DbException e){
			e.printStackTrace();
		}
		finally {
			DatabaseUtil.closeResource(null, mCursor);
		}
		return false;
	}

	/**
	 * Returns the user's rating for the session and rating field, or -1 when it is not rated or
	 * the query fails.
	 */
	static float getMyRating(String smallFieldId, String agendaId){

	float rating = -1;

	Cursor mCursor = null;
	try{
		SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
		// The agenda id binds to row_id and the field id to fk_small_field_id, the reverse of the
		// parameter order.
		mCursor = db.rawQuery(GET_MY_RATING, new String[]{agendaId,smallFieldId});
		if(mCursor.moveToFirst()){
			rating = mCursor.getFloat(0);
		}
	
	}
	catch(DbException e){
	
		e.printStackTrace();
	}
	finally {
		DatabaseUtil.closeResource(null, mCursor);
	}
	return  rating;
}
	/**
	 * Returns the stored average rating, or -1 when no average is flagged or the query fails.
	 */
	static float getAvgRating(String smallFieldId, String agendaId){
	float avgRating = -1;
	Cursor mCursor = null;
	try{
		SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
		mCursor = db.rawQuery(GET_AVG_RATING, new String[]{agendaId,smallFieldId});
		if(mCursor.moveToFirst()){
			avgRating = mCursor.getFloat(0);
		}

	}
	catch(DbException e){
		e.printStackTrace();
	}
	finally {
		DatabaseUtil.closeResource(null, mCursor);
	}
	return avgRating;
}

	/**
	 * Counts distinct visible sessions at one location in the current event.
	 */
	public static int getAgendaCountByLocId(int locatonId) {
		int itemCount = 0;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GET_AGENDA_COUNT_BY_LOC_ID, new String[]{String.valueOf
					(locatonId), EventEdgeApplication.EVENT_ID});
			if (cursor.moveToFirst()) {
				// Because the query groups by agenda_id, the row count equals the number of
				// sessions; an empty result leaves the count at 0.
				itemCount = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return itemCount;
	}

	/**
	 * Finds the first active map, by sort order, that pins this session under feature id 1.
	 * Returns null when there is none.
	 */
	static int[] getInteractiveMapId(String session_id) {
		int[] result = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GET_INTERACTIVE_MAP_FOR_SCHEDULE, new String[]{session_id,
					String.valueOf(1)});
			if (cursor.moveToFirst()) {
				// Slots hold, in order: pin id, map id, the pin's feature id, show_in_exhibitor
				// and the map's feature id.
				result = new int[5];
				result[0] = cursor.getInt(0);
				result[1] = cursor.getInt(1);
				result[2] = cursor.getInt(2);
				result[3] = cursor.getInt(3);
				result[4] = cursor.getInt(4);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return result;
	}

}
