/*
 * Builds one search loader over the current event's local SQLite data by choosing a fixed SQL
 * query and its bind arguments for each dashboard module. getSearchCursor wraps the search text in
 * % wildcards and walks the icons from DashBoardDAO. For each recognised feature value it appends
 * a query string and a matching String array to two parallel lists. Each array must list its
 * values in the exact order the ? marks appear in its SQL text. Both lists go to
 * SQLiteCursorLoader only when there is real search text and at least one query.
 */
package com.ralnevel.android.eventedge.universalsearch;

import android.content.Context;
import android.os.Bundle;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.dashboard.DashBoardDAO;
import com.ralnevel.android.eventedge.dashboard.ModuleVO;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;

public class UniversalSearchDAO {

	/**
	 * Has no event filter and so adds no bind parameter; CMS and ABOUT_INFO use it and carry one
	 * fewer event id than queries built on the variant below.
	 */
	private static final String JOIN_EVENT_HOME_PAGE = "JOIN event_home_page hp ON hp.fk_feature_id = moduleid AND hp.status = 'A' ";

	/**
	 * Restricting by hp.fk_event_id adds one ? ahead of any WHERE parameter, and every query using
	 * it binds the event id there.
	 */
	private static final String JOIN_EVENT_HOME_PAGE_2 = "JOIN event_home_page hp ON hp.fk_feature_id = moduleid AND hp.status = 'A' AND hp.fk_event_id=? ";

	/**
	 * These LEFT JOINs let esad.value be matched by LIKE while records without aux data still
	 * appear; the one ? binds the event id.
	 */
	private static final String JOIN_SMALL_AUX = " LEFT JOIN event_small_aux AS esa ON esa.fk_feature_id = moduleid AND esa.fk_event_id=? AND esa.status = 'A' "
			+ "LEFT JOIN event_small_aux_data AS esad ON esad.fk_record_id = _id AND esad.fk_small_field_id = esa.small_field_id AND esad.status= 'A' ";

	/**
	 * Also binds one event id; a record with several aux values yields several rows, which
	 * DISTINCT or GROUP BY in the callers collapses.
	 */
	private static final String JOIN_LARGE_AUX = " LEFT JOIN event_large_aux AS ela ON ela.fk_feature_id = moduleid AND ela.fk_event_id=? AND ela.status = 'A' "
			+ "LEFT JOIN event_large_aux_data AS elad ON elad.fk_record_id = _id AND elad.fk_large_field_id = ela.large_field_id AND elad.status= 'A' ";
	/**
	 * Adds no parameter; with the WHERE test connection_id IS NOT NULL OR hp.is_private = 0, rows
	 * of a private module survive only when a matching app_user row has a connection.
	 */
	private static final String JOIN_PRIVATE_MODULE = "LEFT JOIN app_user ON app_user.record_id = -1 AND app_user.status = 'A' AND feature_id = moduleid ";

	/**
	 * Binds 11 values: event id for the home-page, small-aux and large-aux joins and the WHERE
	 * clause, then six patterns, then the icon's module id.
	 */
	public static final String SPEAKERS = "SELECT DISTINCT person_id AS _id, listing_menu_title AS header, event_people.fk_feature_id AS moduleid, first_name ||' '|| last_name AS title,"
			+ " job_title AS subtitle, company_name AS description, person_image AS image, 'DUMMY' AS is_connected, 4 AS main_feature_id FROM event_people "
			+ JOIN_PRIVATE_MODULE
			+ JOIN_EVENT_HOME_PAGE_2
			+ JOIN_SMALL_AUX
			+ JOIN_LARGE_AUX
			+ "WHERE event_people.fk_event_id = ? AND event_people.status = 'A' AND (first_name LIKE ? OR last_name LIKE ? "
			+ "OR esad.value LIKE ? OR elad.value LIKE ? OR job_title LIKE ? OR company_name LIKE ?) "
			+ " AND (app_user.connection_id IS NOT NULL OR hp.is_private = 0) AND moduleid = ? ORDER BY hp.sort_order, last_name COLLATE NOCASE";

	/**
	 * Links app_user to each agenda row by agenda_id and feature id 1, so agenda privacy is tested
	 * per row through event_agendas.is_private.
	 */
	public static final String JOIN_AGENDA_APP_USER = " LEFT JOIN app_user ON app_user.record_id ="
			+ "event_agendas"
			+ ".agenda_id AND app_user.status  = 'A'  AND feature_id = "
			+ "1" + " ";

	/**
	 * Has no moduleid filter and fixes moduleId to 1; it binds four event ids, then four patterns.
	 */
	public static String AGENDA = "SELECT DISTINCT agenda_id AS _id, listing_menu_title AS header, 1 AS moduleId, agenda_title, "
			+ "'DUMMY' AS subtitle, CASE WHEN event_locations.status<>'I' THEN location_name else '' END AS description, null AS image, null AS is_connected , start_time, end_time,  1 AS main_feature_id FROM "
			+ "event_agendas"
			+ " LEFT JOIN event_agenda_locations ON agenda_id=fk_agenda_id "
			+ "LEFT JOIN event_locations ON fk_location_id=location_id  "
			+ JOIN_EVENT_HOME_PAGE_2
			+ JOIN_SMALL_AUX
			+ JOIN_LARGE_AUX
			+ JOIN_AGENDA_APP_USER
			+ " WHERE  event_agendas.fk_event_id = ? AND (agenda_title LIKE ? OR location_name LIKE ? OR esad.value LIKE ? OR elad.value LIKE ?) AND event_agendas.status='A' AND (app_user.connection_id IS NOT NULL OR "
			+ "event_agendas" + ".is_private = 0)  " + "ORDER BY start_time, agenda_title COLLATE NOCASE";

	/**
	 * The category join can give one row per category, merged by DISTINCT; binds event id twice,
	 * two patterns and the module id.
	 */
	private static final String VIDEO = "SELECT DISTINCT video_id as _id, listing_menu_title AS header, event_video_masters.fk_feature_id AS moduleid, video_title  AS title, "
			+ "'' AS subtitle, 'DUMMY'  AS description, video_screen AS image, event_video_masters.created, "
			+ "6"
			+ " AS main_feature_id FROM event_video_masters "
			+ " LEFT JOIN event_other_category_connection ON row_id = video_id AND event_other_category_connection.status != 'I' LEFT JOIN event_other_categories ON other_category_id = fk_other_category_id "
			+ JOIN_PRIVATE_MODULE
			+ JOIN_EVENT_HOME_PAGE_2
			+ "WHERE event_video_masters.fk_event_id = ? AND (video_title LIKE ? OR event_other_categories.category_name LIKE ?) AND event_video_masters.status = 'A' "
			+ "AND (app_user.connection_id IS NOT NULL OR hp.is_private = 0)" + " AND moduleid = ?" + " ORDER BY hp.sort_order, title COLLATE NOCASE";

	/**
	 * Also requires show_in_section = 'Y'; binds event id, event id, two patterns, module id.
	 */
	private static final String DOCUMENT = "SELECT DISTINCT material_id as _id, listing_menu_title AS header, event_materials.fk_feature_id AS moduleid, title, "
			+ "'' AS subtitle, null AS description,  null AS image, event_materials.modified AS created_date, "
			+ "11"
			+ " AS main_feature_id FROM event_materials "
			+ " LEFT JOIN event_other_category_connection ON row_id = material_id AND event_other_category_connection.status != 'I' LEFT JOIN event_other_categories ON other_category_id = fk_other_category_id "
			+ JOIN_EVENT_HOME_PAGE_2
			+ JOIN_PRIVATE_MODULE
			+ "WHERE event_materials.fk_event_id = ? AND (title LIKE ? OR event_other_categories.category_name LIKE ?) AND event_materials.status='A' "
			+ "AND (app_user.connection_id IS NOT NULL OR hp.is_private = 0)"
			+ " AND show_in_section = 'Y' AND moduleid = ? "
			+ "  ORDER BY hp.sort_order, title COLLATE NOCASE";

	/**
	 * Binds 20 values: the literal 8 for the map join, event id for the small-aux, large-aux and
	 * home-page joins and the WHERE clause, fourteen patterns, then the module id. Only the lowest
	 * coordinate_id per exhibitor is joined, and GROUP BY _id folds rows the category and aux
	 * joins multiply.
	 */
	private static final String EXHIBITOR = "SELECT DISTINCT exhibitor_id AS _id, listing_menu_title AS header,event_exhibitors.fk_feature_id AS moduleid, exhibitor_name AS title, NULL AS subtitle, venue_name ||' - '|| exhibitor_location AS description " +
			", exhibitor_logo AS image, exhibitor_location,em.map_name ||' - '||emc.booth_name AS location_map, "
			+ "8"
			+ " AS main_feature_id "
			+ " FROM  event_exhibitors "
			+ "LEFT JOIN event_venues ON event_exhibitors.fk_venue_id = venue_id "
			+ "LEFT JOIN event_other_category_connection ON row_id = exhibitor_id AND event_other_category_connection.status != 'I' LEFT JOIN event_other_categories ON other_category_id = fk_other_category_id "
			+ "LEFT JOIN event_exhibitor_mapping_coordinates emc ON coordinate_id = "
			+ "(SELECT MIN(coordinate_id) FROM event_exhibitor_mapping_coordinates WHERE fk_exhibitor_id = event_exhibitors.exhibitor_id "
			+ " AND emc.status = 'A'   ) "
			+ " LEFT JOIN event_exhibitor_maps em ON exhibitor_map_id = fk_exhibitor_map_id AND em.status = 'A' AND em.fk_feature_id = ?  "
			+ JOIN_SMALL_AUX
			+ JOIN_LARGE_AUX
			+ JOIN_PRIVATE_MODULE
			+ JOIN_EVENT_HOME_PAGE_2 + " WHERE event_exhibitors.fk_event_id = ? AND event_exhibitors.status = 'A' "
			+ "AND (event_other_categories.category_name LIKE ? OR exhibitor_name LIKE ? OR exhibitor_text LIKE ? OR description LIKE ? OR exhibitor_location LIKE ? OR esad.value LIKE ? OR elad.value LIKE ? OR "
			+ "location_map LIKE ? OR exhibitor_website LIKE ? OR exhibitor_phone LIKE ? OR exhibitor_email LIKE ? OR facebook_url LIKE ? OR twitter_tag LIKE ? OR linkedin_url LIKE ? )"
			+ "  AND (app_user.connection_id IS NOT NULL OR hp.is_private = 0)" + " AND moduleid = ? GROUP BY _id" + " ORDER BY hp.sort_order, exhibitor_name COLLATE NOCASE";

	/**
	 * Matches venue_name alone and sorts by title only; binds event id twice, one pattern and the
	 * module id.
	 */
	private static final String VENUES = "SELECT venue_id AS _id, listing_menu_title AS header, "
			+ "5"
			+ " AS moduleid, venue_name AS title, null AS subtitle, venue_description AS description, null AS image, "
			+ "5"
			+ " AS main_feature_id "
			+ " FROM event_venues "
			+ JOIN_PRIVATE_MODULE
			+ JOIN_EVENT_HOME_PAGE_2
			+ "WHERE event_venues.fk_event_id=? AND venue_name LIKE ? AND event_venues.status = 'A' "
			+ " AND (app_user.connection_id IS NOT NULL OR hp.is_private = 0)" + " AND moduleid = ?" + " ORDER BY title COLLATE NOCASE";

	/**
	 * Has no private-module check; binds event id, two patterns, module id.
	 */
	private static final String CMS = "SELECT DISTINCT section_id as _id, listing_menu_title AS header, cms_sections.fk_feature_id AS moduleid, section_title AS title, "
			+ "'' AS subtitle, null AS description, icon_image AS image, cms_sections.modified AS created_date, "
			+ "24" + " AS main_feature_id FROM cms_sections " + JOIN_EVENT_HOME_PAGE + "LEFT JOIN event_about_icons ON about_icon_id = "
			+ "fk_section_icon_id WHERE cms_sections.fk_event_id=? AND (title LIKE ? OR description LIKE ?) AND cms_sections.status='A' AND moduleid = ?" + " ORDER BY cms_sections.sort_order, title COLLATE NOCASE";

	/**
	 * With no moduleid test and no event-filtered home-page join, only three values bind, so every
	 * About icon gets the same rows.
	 */
	private static final String ABOUT_INFO = "SELECT DISTINCT about_section_id as _id, listing_menu_title AS header, "
			+ "18"
			+ " AS moduleid, about_title AS title, '' AS subtitle, null "
			+ "AS description, icon_image AS image, "+ "event_about_sections" +".modified AS created_date, "
			+ "18"
			+ " AS main_feature_id FROM "+ "event_about_sections"
			+ " " + JOIN_EVENT_HOME_PAGE + "LEFT JOIN event_about_icons ON about_icon_id = fk_about_icon_id WHERE "+ "event_about_sections" +".fk_event_id=? AND "
			+ "(title LIKE ? OR description LIKE ?) AND "+ "event_about_sections" +".status='A' " + "ORDER BY event_about_sections.sort_order, title COLLATE NOCASE";

	/**
	 * :_status is not a bind parameter; getSearchCursor splices a quoted status list into the
	 * text. The first ? supplies the selected moduleid constant, which the final moduleid = ?
	 * compares with the icon's feature id bound last.
	 */
	private static final String ATTENDEES = "SELECT DISTINCT profile_id AS _id , listing_menu_title AS header, ? AS moduleid, first_name ||' '||last_name AS title, "
			+ " designation AS subtitle, company AS description, picture AS image, 'DUMMY' AS is_connected, "
			+ "26"
			+ " AS main_feature_id"
			+ " FROM acnt_profiles ap JOIN event_home_page hp ON hp.fk_feature_id = moduleid AND hp.status = 'A' AND hp.fk_event_id=? "
			+ " LEFT JOIN acnt_my_connections ON profile_id = fk_friend_id "
			+ " WHERE ap.fk_event_id= ? AND ap.status NOT IN (:_status) AND searchable = 'Y' "
			+ " AND (title LIKE ?"
			+ " OR nick_name LIKE ?"
			+ " OR company LIKE ?"
			+ " OR designation LIKE ?"
			+ " OR salutation LIKE ?"
			+ " OR website LIKE ?)"
			+ " AND moduleid = ? ORDER BY last_name COLLATE NOCASE";

	/**
	 * Returns null when the bundle is null, the search text is missing or empty, no icon yields a
	 * query, or anything throws.
	 */
	static SQLiteCursorLoader getSearchCursor(Context context, Bundle bundle) {
		SQLiteCursorLoader cursorLoader = null;
		// Its length of 2 is what the final check uses to tell that no search text was given.
		String searchText = "%%";
		if (bundle != null) {
			try {
				if (bundle.containsKey("searchText")) {
					// Gives a substring match: "con" becomes "%con%", and even "a" becomes "%a%",
					// length 3, which passes the check below.
					searchText = "%" + bundle.getString("searchText") + "%";
				}
				ArrayList<ModuleVO> dashBoardIcons = DashBoardDAO.getDashboardIcons();
				if (dashBoardIcons != null && dashBoardIcons.size() > 0) {
					// Every add to queryVector is paired with one add to argsVector in the same
					// branch, keeping the indexes aligned.
					ArrayList<String> queryVector = new ArrayList<String>();
					ArrayList<String[]> argsVector = new ArrayList<String[]>();
					int iconCount = dashBoardIcons.size();
					for (int index = 0; index < iconCount; index++) {
						ModuleVO dashBoardVO = dashBoardIcons.get(index);

						// Each branch compares what CommonsDAO.is returns for the icon's feature
						// id; agenda also needs hasFeatureOrExtra(1). Icons matching no branch add
						// nothing, and repeated icons add repeated queries.
						if (CommonsDAO.is(dashBoardVO.getFk_feature_id()) == 1
								&& CommonsDAO.hasFeatureOrExtra(1)) {
							queryVector.add(AGENDA);
							argsVector.add(new String[] { EventEdgeApplication.EVENT_ID, EventEdgeApplication.EVENT_ID,
									EventEdgeApplication.EVENT_ID, EventEdgeApplication.EVENT_ID, searchText,
									searchText, searchText, searchText });
						}

						if (CommonsDAO.is(dashBoardVO.getFk_feature_id()) == 4) {
							queryVector.add(SPEAKERS);
							argsVector.add(new String[] { EventEdgeApplication.EVENT_ID, EventEdgeApplication.EVENT_ID,
									EventEdgeApplication.EVENT_ID, EventEdgeApplication.EVENT_ID, searchText,
									searchText, searchText, searchText, searchText, searchText,
									String.valueOf(dashBoardVO.getFk_feature_id()) });
						}

						if (CommonsDAO.is(dashBoardVO.getFk_feature_id()) == 26) {
                            // profile statuses left out of the attendee search
                            String status = "'D', 'I'";
                            // If show_profile_before_login is false for this event, status 'R' is
                            // excluded too.
                            if(!EventSettings.getBoolean("show_profile_before_login", EventEdgeApplication.EVENT_ID)){
                                status = "'D', 'I', 'R'";
                            }
                            // The pattern and replacement hold no regex or $ characters, so the
                            // list is inserted literally.
                            queryVector.add(ATTENDEES.replaceAll(":_status", status));
							// Ten values: literal 26 for the selected moduleid, event id for the
							// home-page join and WHERE, six patterns, the icon's feature id.
							argsVector.add(new String[] { String.valueOf(26), EventEdgeApplication.EVENT_ID, EventEdgeApplication.EVENT_ID, searchText, searchText, searchText,
									searchText, searchText, searchText, String.valueOf(dashBoardVO.getFk_feature_id()) });
						}

						if (CommonsDAO.is(dashBoardVO.getFk_feature_id()) == 8) {
							queryVector.add(EXHIBITOR);
							argsVector
									.add(new String[] { String.valueOf(8),
                                            EventEdgeApplication.EVENT_ID,
                                            EventEdgeApplication.EVENT_ID,
                                            EventEdgeApplication.EVENT_ID,
                                            EventEdgeApplication.EVENT_ID,
											searchText, searchText,
											searchText, searchText, searchText, searchText, searchText, searchText,
											searchText, searchText, searchText, searchText, searchText, searchText,
											String.valueOf(dashBoardVO.getFk_feature_id()) });
						}

						if (CommonsDAO.is(dashBoardVO.getFk_feature_id()) == 6) {
							queryVector.add(VIDEO);
							argsVector.add(new String[] { EventEdgeApplication.EVENT_ID, EventEdgeApplication.EVENT_ID,
									searchText, searchText, String.valueOf(dashBoardVO.getFk_feature_id()) });
						}

						if (CommonsDAO.is(dashBoardVO.getFk_feature_id()) == 11) {
							queryVector.add(DOCUMENT);
							argsVector.add(new String[] { EventEdgeApplication.EVENT_ID, EventEdgeApplication.EVENT_ID,
									searchText, searchText, String.valueOf(dashBoardVO.getFk_feature_id()) });
						}
						if (CommonsDAO.is(dashBoardVO.getFk_feature_id()) == 5) {
							queryVector.add(VENUES);
							argsVector.add(new String[] { EventEdgeApplication.EVENT_ID, EventEdgeApplication.EVENT_ID,
									searchText, String.valueOf(dashBoardVO.getFk_feature_id()) });
						}
						if (CommonsDAO.is(dashBoardVO.getFk_feature_id()) == 24) {
							queryVector.add(CMS);
							argsVector.add(new String[] { EventEdgeApplication.EVENT_ID, searchText, searchText,
									String.valueOf(dashBoardVO.getFk_feature_id()) });
						}
						// No feature id is passed because ABOUT_INFO has no moduleid placeholder.
						if (CommonsDAO.is(dashBoardVO.getFk_feature_id()) == 18) {
							queryVector.add(ABOUT_INFO);
							argsVector.add(new String[] { EventEdgeApplication.EVENT_ID, searchText, searchText });
						}
					}

					// searchText always holds two wildcards, so a length over 2 means at least one
					// typed character.
					if (searchText.length() > 2 && queryVector.size() > 0) {
						cursorLoader = new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(), queryVector, argsVector);
					}
				}
			} catch (Exception e) {
				// Failures are only printed; cursorLoader is still null because its assignment is
				// the last step that can throw.
				e.printStackTrace();
			}
		}
		return cursorLoader;
	}

}
