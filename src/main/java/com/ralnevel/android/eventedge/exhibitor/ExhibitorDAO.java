/*
 * Reads exhibitor data from the local SQLite database for a single exhibitor's details and for the
 * exhibitor list. The two detail methods run up to three queries in a row on one database handle.
 * First comes the exhibitor row; its feature id then fills in the category query and the map-pin
 * query. Each cursor is closed before the next is opened, and the last one in the finally block.
 * The list method builds SQL from the string fragments declared at the top, adding bind arguments
 * in exactly the order their '?' markers appear. It hands the text and arguments to an
 * SQLiteCursorLoader.
 */
package com.ralnevel.android.eventedge.exhibitor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.schedule.LableValue;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;

public class ExhibitorDAO {
	/**
	 * Select for the name-sorted list. The category is cut down to the alphabetically first active
	 * category per exhibitor, groupby becomes the upper-cased first letter of the trimmed '#'
	 * column, and location_map is "map - booth" for the booth name that sorts first. Its three '?'
	 * take feature id, feature id, event id.
	 */
	private static final String GET_EXHIBITORS_NAME = "SELECT DISTINCT exhibitor_id AS _id, exhibitor_name, exhibitor_logo, exhibitor_location,  (SELECT category_name from event_other_categories ec, event_other_category_connection ecc where ec.fk_feature_id = ? and ec.other_category_id = ecc.fk_other_category_id and ecc.row_id = exhibitor_id  AND ec.status = 'A' AND ecc.status = 'A' ORDER BY category_name LIMIT 1) AS category_name , upper(substr(TRIM(#),1,1)) AS groupby , featured, favorite_id IS NOT NULL AS favorited,(SELECT em.map_name ||' - '||emc.booth_name FROM event_exhibitor_mapping_coordinates emc LEFT JOIN  event_exhibitor_maps em ON exhibitor_map_id = fk_exhibitor_map_id AND em.fk_feature_id = ? AND em.fk_event_id =? WHERE emc.fk_exhibitor_id = event_exhibitors.exhibitor_id  AND emc.status = 'A' AND em.status = 'A' ORDER BY emc.booth_name LIMIT 1) AS location_map FROM event_exhibitors";
	/**
	 * Select for the category-sorted list. category_name comes from the join in GET_EXHIBITORS3,
	 * so an exhibitor in two active categories gives one row per category. groupby is the whole
	 * upper-cased '#' column. Its two '?' take feature id, then event id.
	 */
	private static final String GET_EXHIBITORS_CATEGORY = "SELECT DISTINCT exhibitor_id AS _id, exhibitor_name, exhibitor_logo, exhibitor_location, category_name,  upper(#) AS groupby , featured, favorite_id IS NOT NULL AS favorited,category_color_code,(SELECT em.map_name ||' - '||emc.booth_name FROM event_exhibitor_mapping_coordinates emc LEFT JOIN  event_exhibitor_maps em ON exhibitor_map_id = fk_exhibitor_map_id AND em.fk_feature_id = ? AND em.fk_event_id =? WHERE emc.fk_exhibitor_id = event_exhibitors.exhibitor_id  AND emc.status = 'A' AND em.status = 'A' ORDER BY emc.booth_name LIMIT 1) AS location_map FROM event_exhibitors ";

	/**
	 * Joins categories and favorites for both list selects, and both its '?' are the feature id.
	 * favorite_id is non-null only when an active favorite row exists, which the selects turn into
	 * the favorited flag.
	 */
	private static final String GET_EXHIBITORS3 = "  LEFT JOIN event_other_category_connection ON event_other_category_connection.fk_feature_id = ?  AND row_id = exhibitor_id  AND event_other_category_connection.status = 'A'  LEFT JOIN event_other_categories ON (fk_other_category_id = other_category_id AND event_other_categories.status = 'A') LEFT JOIN event_favorites ON exhibitor_id = fk_row_id AND event_favorites.status = 'A' AND event_favorites.fk_feature_id =  ?  ";
	private static final String GET_FEATURED_EXHIBITOR = " AND featured = 'Y' ";
	/**
	 * favorited here is the 0/1 alias computed in the select, not a table column.
	 */
	private static final String GET_FAVORTIED_EXHIBITOR = " AND favorited = 1 ";
	/**
	 * All seven '?' are bound to the same %text% pattern. esad and elad are aliases from the
	 * aux-data joins that getExhibitorListNew appends, so this fragment only works after those
	 * joins.
	 */
	private static final String EXHIBITOR_SEARCH = " AND (exhibitor_name LIKE ? OR exhibitor_text LIKE ? OR category_name LIKE ? OR exhibitor_location LIKE ? OR location_map LIKE ? OR esad.value LIKE ? OR elad.value LIKE ?) ";

	private static final String EXHIBITOR_ORDER_BY_NAME = " ORDER BY exhibitor_name COLLATE NOCASE,category_name ASC ";
	/**
	 * Binds feature id then event id, the reverse of FOR_NAME. LENGTH(groupby) > 0 drops rows
	 * whose group key is empty or NULL, so in category mode exhibitors with no category are left
	 * out.
	 */
	private static final String FOR_CATEGORIES = " WHERE event_exhibitors.fk_feature_id= ? AND event_exhibitors.fk_event_id = ? AND event_exhibitors.status='A' AND LENGTH(groupby) > 0 ";

	/**
	 * Collapses the extra rows that the category and aux-data joins produce, leaving one row per
	 * exhibitor in name mode.
	 */
	private static final String FOR_NAME_GROUP_BY = " GROUP BY exhibitor_id ";
	private static final String FOR_NAME = " WHERE event_exhibitors.fk_event_id = ? AND event_exhibitors.fk_feature_id= ? AND event_exhibitors.status='A' AND LENGTH(groupby) > 0  ";
	private static final String EXHIBITOR_ORDER_BY_CATEGORY = " ORDER BY category_name COLLATE NOCASE, exhibitor_name COLLATE NOCASE ";

	/**
	 * The '' literal at index 2 fills the constructor's third string argument, so column indexes
	 * line up with argument positions. WHERE filters on the _id alias.
	 */
	private static final String GET_EXHIBITOR_VO = "SELECT exhibitor_id AS _id, exhibitor_name, '', exhibitor_location, exhibitor_phone, exhibitor_email, exhibitor_website, exhibitor_text, exhibitor_logo, facebook_url,twitter_tag,linkedin_url, event_exhibitors.featured, favorite_id IS NOT NULL AS favorited, event_exhibitors.fk_feature_id FROM event_exhibitors  LEFT JOIN event_favorites AS EF ON exhibitor_id = EF.fk_row_id AND EF.status = 'A' AND EF.fk_feature_id = event_exhibitors.fk_feature_id  WHERE _id = ? AND event_exhibitors.status = 'A' ";
	/**
	 * Same as GET_EXHIBITOR_VO plus emc.booth_name at index 15. The coordinate '?' comes before
	 * the id '?' in the text, so it is bound first.
	 */
	private static final String GET_EXHIBITOR_VO_INTRECTIVE_MAP = "SELECT exhibitor_id AS _id, exhibitor_name, '', exhibitor_location, exhibitor_phone, exhibitor_email, exhibitor_website, exhibitor_text, exhibitor_logo, facebook_url,twitter_tag,linkedin_url, event_exhibitors.featured, favorite_id IS NOT NULL AS favorited, event_exhibitors.fk_feature_id ,emc.booth_name FROM event_exhibitors  LEFT JOIN event_favorites AS EF ON exhibitor_id = EF.fk_row_id AND EF.status = 'A' AND EF.fk_feature_id = event_exhibitors.fk_feature_id  LEFT JOIN event_exhibitor_mapping_coordinates emc ON coordinate_id = ?  WHERE _id = ? AND event_exhibitors.status = 'A'";
	/**
	 * Takes four arguments: feature id for the connection, feature id for the category, exhibitor
	 * id, event id.
	 */
	private static final String GET_EXHIBITOR_CATEGORIES = "SELECT other_category_id, category_name  FROM event_other_categories eoc, event_other_category_connection eocc WHERE eoc.other_category_id = eocc.fk_other_category_id AND eocc.fk_feature_id = ? AND eoc.fk_feature_id = ? AND eoc.status = 'A' AND eocc.status = 'A' AND eocc.row_id = ? AND eoc.fk_event_id = ? ORDER BY category_name";

	/**
	 * Stand-alone form of the location_map subquery used in the list selects; it needs feature id,
	 * then event id.
	 */
	private static final String GET_LOCATION_NAME = ",(SELECT em.map_name ||' - '||emc.booth_name FROM event_exhibitor_mapping_coordinates emc LEFT JOIN  event_exhibitor_maps em ON exhibitor_map_id = fk_exhibitor_map_id AND em.fk_feature_id = ? AND em.fk_event_id =? WHERE emc.fk_exhibitor_id = event_exhibitors.exhibitor_id  AND emc.status = 'A' AND em.status = 'A' ORDER BY emc.booth_name LIMIT 1) AS location_map";
	/**
	 * Columns 0 to 3 feed the Location constructor, 4 is the pin's feature id, 5 the map's
	 * show_in_exhibitor value and 6 the map's feature id. The inner JOIN drops pins with no active
	 * map.
	 */
	private static final String GET_EXHIBITOR_LOCATIONS = "SELECT fk_map_pin_id, emp.title, em.title, fk_map_id, emp.fk_feature_id, em.show_in_exhibitor, em.fk_feature_id FROM event_map_pins emp LEFT JOIN event_map_pin_connections empc ON emp.map_pin_id = empc.fk_map_pin_id JOIN event_maps em ON em.map_id = empc.fk_map_id AND em.status = 'A' WHERE emp.fk_feature_id = ? AND emp.row_id = ? AND emp.status = 'A' ORDER BY emp.title ";

	/**
	 * Binds feature id, then exhibitor id.
	 */
	private static String GET_VIDEO_FOR_EXHIBITOR = "select video_id, video_screen, created from event_video_masters LEFT JOIN event_video_connection on event_video_connection.fk_feature_id = ?  AND video_id = event_video_connection.fk_video_id  where fk_exhibitor_id = ?";

	/**
	 * Loads one active exhibitor with its categories and map-pin locations. It returns null when
	 * no active exhibitor has this id or when any query throws.
	 */
	public static ExhibitorVO getExhibitorVO(long id) {
		Cursor cursor = null;
		ExhibitorVO exhibitorVO = null;
		ArrayList<LableValue> categories = new ArrayList<LableValue>();
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(GET_EXHIBITOR_VO, new String[] { String.valueOf(id) });
			if (cursor.moveToFirst()) {
				// featured is true only for the exact string "Y". favorited comes from the 0/1
				// result of the IS NOT NULL test.
				exhibitorVO = new ExhibitorVO(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), "Y".equals(cursor.getString(12)), CommonUtil.toBoolean(cursor.getString(13)));
				exhibitorVO.setFeatureId(cursor.getInt(14));
				cursor.close();

				// Uses the feature id read from the exhibitor row, so categories are looked up
				// under the exhibitor's own feature.
				cursor = db.rawQuery(GET_EXHIBITOR_CATEGORIES, new String[] { exhibitorVO.getFeatureId() + "", exhibitorVO.getFeatureId() + "", String.valueOf(id), EventEdgeApplication.EVENT_ID });

				// On a new cursor moveToNext moves to the first row, so an empty result skips the
				// loop.
				if (cursor.moveToNext()) {
					do {
						String catId = cursor.getString(0);
						String catName = cursor.getString(1);
						// Rows with an empty id or name are skipped, so the list can hold fewer
						// entries than the query returned.
						if (!TextUtils.isEmpty(catId) && !TextUtils.isEmpty(catName)) {
							categories.add(new LableValue(catName, catId));
						}
					} while (cursor.moveToNext());
				}

			}
			exhibitorVO.seCategories(categories);

			// The category cursor is closed here because the variable is reused. Only the last
			// cursor reaches the finally block.
			cursor.close();
			cursor = db.rawQuery(GET_EXHIBITOR_LOCATIONS, new String[] { String.valueOf(exhibitorVO.getFeatureId()), String.valueOf(id) });

			if (cursor.moveToFirst()) {
				// The list is attached only when at least one pin row exists; with none,
				// setLocations is never called.
				ArrayList<ExhibitorVO.Location> arrayList = new ArrayList<ExhibitorVO.Location>(cursor.getCount());
				exhibitorVO.setLocations(arrayList);
				do {
					ExhibitorVO.Location location = new ExhibitorVO.Location(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
					location.setFeatureId(cursor.getInt(4));
					location.setShowInExhibitor(cursor.getInt(5));
					location.setFeatureIdForInteractiveMap(cursor.getInt(6));
					arrayList.add(location);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// Closes whichever cursor the variable holds last; earlier ones were closed inline.
			DatabaseUtil.closeResource(null, cursor);
		}
		return exhibitorVO;
	}

	/**
	 * Same steps as getExhibitorVO, but it also reads booth_name from the mapping-coordinate row
	 * whose coordinate_id equals coordinateId. Because that join is LEFT, the booth name is null
	 * when no such coordinate exists.
	 */
	public static ExhibitorVO getExhibitorMAPVO(long id, long coordinateId) {
		Cursor cursor = null;
		ExhibitorVO exhibitorVO = null;
		ArrayList<LableValue> categories = new ArrayList<LableValue>();
		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			// Argument order follows the SQL text: the coordinate id for the join, then the
			// exhibitor id for WHERE.
			cursor = db.rawQuery(GET_EXHIBITOR_VO_INTRECTIVE_MAP, new String[] { String.valueOf(coordinateId), String.valueOf(id) });
			if (cursor.moveToFirst()) {
				exhibitorVO = new ExhibitorVO(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), "Y".equals(cursor.getString(12)), CommonUtil.toBoolean(cursor.getString(13)));
				exhibitorVO.setFeatureId(cursor.getInt(14));
				// Column 15 exists only in the map variant of the select.
				exhibitorVO.setLocationBoothName(cursor.getString(15));
				cursor.close();

				cursor = db.rawQuery(GET_EXHIBITOR_CATEGORIES, new String[] { exhibitorVO.getFeatureId() + "", exhibitorVO.getFeatureId() + "", String.valueOf(id), EventEdgeApplication.EVENT_ID });

				if (cursor.moveToNext()) {
					do {
						String catId = cursor.getString(0);
						String catName = cursor.getString(1);
						if (!TextUtils.isEmpty(catId) && !TextUtils.isEmpty(catName)) {
							categories.add(new LableValue(catName, catId));
						}
					} while (cursor.moveToNext());
				}

			}
			exhibitorVO.seCategories(categories);

			cursor.close();
			cursor = db.rawQuery(GET_EXHIBITOR_LOCATIONS, new String[] { String.valueOf(exhibitorVO.getFeatureId()), String.valueOf(id) });

			if (cursor.moveToFirst()) {
				ArrayList<ExhibitorVO.Location> arrayList = new ArrayList<ExhibitorVO.Location>(cursor.getCount());
				exhibitorVO.setLocations(arrayList);
				do {
					ExhibitorVO.Location location = new ExhibitorVO.Location(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
					location.setFeatureId(cursor.getInt(4));
					location.setShowInExhibitor(cursor.getInt(5));
					location.setFeatureIdForInteractiveMap(cursor.getInt(6));
					arrayList.add(location);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			DatabaseUtil.closeResource(null, cursor);
		}
		return exhibitorVO;
	}

	/**
	 * Join fragment that picks, per exhibitor, the mapping-coordinate row with the smallest
	 * coordinate_id, then its active map. It has one '?', for the feature id.
	 */
	public static final String JOIN_EXHIBITOR_MAP = " LEFT JOIN event_exhibitor_mapping_coordinates emc ON coordinate_id = (SELECT MIN(coordinate_id) FROM event_exhibitor_mapping_coordinates WHERE fk_exhibitor_id = event_exhibitors.exhibitor_id  AND emc.status = 'A'   )  LEFT JOIN event_exhibitor_maps em ON exhibitor_map_id = fk_exhibitor_map_id AND em.status = 'A' AND em.fk_feature_id = ?  ";

	/**
	 * Builds the list loader from the bundle keys sort_mode, extra_list_tab, search and
	 * extra_feature_id. It returns null when the bundle is null or when building throws.
	 */
	public static SQLiteCursorLoader getExhibitorListNew(Context context, Bundle bundle) {
		// Default feature id, used when the bundle has no extra_feature_id.
		String featureID = String.valueOf(8);
		try {
			if (bundle != null) {
				int sortMode = bundle.getInt("sort_mode");
				Constants.ListTab tab = (Constants.ListTab) bundle.getSerializable("extra_list_tab");
				String searchText = bundle.getString("search");
				if (!TextUtils.isEmpty(searchText)) {
					// Wraps the text for a substring LIKE match, e.g. "ab" becomes "%ab%".
					searchText = "%" + searchText + "%";
				}
				if (bundle != null && bundle.containsKey("extra_feature_id")) {
					featureID = String.valueOf(bundle.getInt("extra_feature_id"));
				}

				StringBuffer query;
				ArrayList<String> arrays = new ArrayList<String>();
				// '#' in the select marks the column the rows are grouped by
				if (sortMode == 1) {
					// sortMode 1 selects category mode. Any other value, including the 0 that
					// Bundle.getInt returns for a missing key, falls through to name mode.
					query = new StringBuffer(GET_EXHIBITORS_CATEGORY).append(GET_EXHIBITORS3);
					// Feature id and event id fill the location_map subquery, then two feature ids
					// fill GET_EXHIBITORS3.
					arrays.add(featureID);
					arrays.add(EventEdgeApplication.EVENT_ID);
					arrays.add(featureID);
					arrays.add(featureID);
					// Replaces the '#' before the search clause is appended. Search text is bound
					// rather than inlined, so a '#' typed by the user is never touched.
					String str = query.toString().replace("#", "category_name");
					query = new StringBuffer(str);
					// These aux joins supply the esad and elad aliases used by EXHIBITOR_SEARCH,
					// and they are appended even when there is no search.
					query.append(" LEFT JOIN event_small_aux AS esa ON esa.fk_feature_id=? AND esa.fk_event_id=? AND esa.status = 'A' LEFT JOIN event_small_aux_data AS esad ON esad.fk_record_id = _id AND esad.fk_small_field_id = esa.small_field_id AND esad.status= 'A' ");
					arrays.add(featureID);
					arrays.add(EventEdgeApplication.EVENT_ID);
					query.append(" LEFT JOIN event_large_aux AS ela ON ela.fk_feature_id=? AND ela.fk_event_id=? AND ela.status = 'A' LEFT JOIN event_large_aux_data AS elad ON elad.fk_record_id = _id AND elad.fk_large_field_id = ela.large_field_id AND elad.status= 'A' ");
					arrays.add(featureID);
					arrays.add(EventEdgeApplication.EVENT_ID);

					query.append(FOR_CATEGORIES);
					arrays.add(featureID);
					arrays.add(EventEdgeApplication.EVENT_ID);

					if (!TextUtils.isEmpty(searchText)) {
						query.append(EXHIBITOR_SEARCH);
						arrays.add(searchText);
						arrays.add(searchText);
						arrays.add(searchText);
						arrays.add(searchText);
						arrays.add(searchText);
						arrays.add(searchText);
						arrays.add(searchText);
					}
					// The tab filter follows the search clause. Any tab other than Featured or
					// Favorited adds no filter.
					if (tab == Constants.ListTab.Featured) {
						query.append(GET_FEATURED_EXHIBITOR);
					} else if (tab == Constants.ListTab.Favorited) {
						query.append(GET_FAVORTIED_EXHIBITOR);
					}

				} else {
					// Name mode binds feature, feature, event for the three '?' in
					// GET_EXHIBITORS_NAME, then two feature ids for GET_EXHIBITORS3.
					query = new StringBuffer(GET_EXHIBITORS_NAME).append(GET_EXHIBITORS3);
					arrays.add(featureID);
					arrays.add(featureID);
					arrays.add(EventEdgeApplication.EVENT_ID);
					arrays.add(featureID);
					arrays.add(featureID);
					// Here groupby becomes the first letter, e.g. "  acme" trims to "acme" and
					// yields "A".
					String str = query.toString().replace("#", "exhibitor_name");
					query = new StringBuffer(str);
					query.append(" LEFT JOIN event_small_aux AS esa ON esa.fk_feature_id=? AND esa.fk_event_id=? AND esa.status = 'A' LEFT JOIN event_small_aux_data AS esad ON esad.fk_record_id = _id AND esad.fk_small_field_id = esa.small_field_id AND esad.status= 'A' ");
					arrays.add(featureID);
					arrays.add(EventEdgeApplication.EVENT_ID);
					query.append(" LEFT JOIN event_large_aux AS ela ON ela.fk_feature_id=? AND ela.fk_event_id=? AND ela.status = 'A' LEFT JOIN event_large_aux_data AS elad ON elad.fk_record_id = _id AND elad.fk_large_field_id = ela.large_field_id AND elad.status= 'A' ");
					arrays.add(featureID);
					arrays.add(EventEdgeApplication.EVENT_ID);
					query.append(FOR_NAME);
					// Event id comes before feature id to match FOR_NAME's order.
					arrays.add(EventEdgeApplication.EVENT_ID);
					arrays.add(featureID);

					if (!TextUtils.isEmpty(searchText)) {
						query.append(EXHIBITOR_SEARCH);
						arrays.add(searchText);
						arrays.add(searchText);
						arrays.add(searchText);
						arrays.add(searchText);
						arrays.add(searchText);
						arrays.add(searchText);
						arrays.add(searchText);
					}
					if (tab == Constants.ListTab.Featured) {
						query.append(GET_FEATURED_EXHIBITOR);
					} else if (tab == Constants.ListTab.Favorited) {
						query.append(GET_FAVORTIED_EXHIBITOR);
					}
					// GROUP BY has to follow every WHERE condition, so it is appended after the
					// search and tab filters.
					query.append(FOR_NAME_GROUP_BY);
				}

				// Name mode sorts by exhibitor name and then category. Category mode sorts by
				// category and then name, both case-insensitively.
				if (sortMode == 1) {
					query.append(EXHIBITOR_ORDER_BY_CATEGORY);
				} else {
					query.append(EXHIBITOR_ORDER_BY_NAME);
				}

				// Binding is positional, so this order must match the '?' order in the finished
				// SQL. Without a search, name mode binds 11 values and category mode 10, and a
				// search adds 7.
				String[] args = arrays.toArray(new String[arrays.size()]);

				// The loader receives the finished SQL, its arguments and the shared open helper.
				return new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(), query.toString(), args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
