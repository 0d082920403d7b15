/*
 * Reads city-guide data for the current event from the local database and event settings.
 * getCategoryList and getAllEventLocations build value objects row by row from raw queries, always
 * close their cursor and return a list rather than throw. getAllEventLocations composes its SQL
 * from fixed fragments, adding either a text-search clause or a category clause before the
 * ordering. isForceLocation and getEventLocationInfo read event settings for the current EVENT_ID.
 */
package com.ralnevel.android.eventedge.cityguide;

import android.database.Cursor;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * City guide data: the event's categories (event_ag_categories; type "Y" = a business-search
 * category whose value is the search term, others list the event's own places) and its own
 * places (event_ag_locations). The event's position and whether to search around it instead of
 * the device come from event settings.
 */
public class CityGuideDAO {

    /**
     * Only active rows (status 'A'), ordered by sort_order and then case-insensitively by name.
     */
    private static final String GET_CATEGORIES = "SELECT category_id, category_name, category_value, category_type, icon "
            + "FROM event_ag_categories WHERE fk_event_id = ? AND status = 'A' ORDER BY sort_order, category_name COLLATE NOCASE";

    /**
     * The LEFT JOIN keeps places without a category, whose category_name then reads as null; the
     * trailing space lets further clauses be appended directly.
     */
    private static final String GET_LOCATIONS = "SELECT location_name, address, city_state, tagline, phone, web_link, description, "
            + "image, latitude, longitude, category_name FROM event_ag_locations LEFT JOIN event_ag_categories "
            + "ON category_id = fk_category_id WHERE event_ag_locations.fk_event_id = ? AND event_ag_locations.status = 'A' ";
    /**
     * Three placeholders, each bound to the same wrapped term.
     */
    private static final String FOR_SEARCH = "AND (location_name LIKE ? OR address LIKE ? OR description LIKE ?) ";
    private static final String FOR_CATEGORY = "AND fk_category_id = ? ";
    /**
     * Appended last, after whichever filter clause was added.
     */
    private static final String ORDER = "ORDER BY event_ag_locations.sort_order, location_name COLLATE NOCASE";

    /**
     * True when the search centres on the event (settings event_latitude/event_longitude).
     */
    static boolean isForceLocation() {
        return EventSettings.getBoolean("force_event_location", EventEdgeApplication.EVENT_ID);
    }

    /**
     * The event_latitude and event_longitude settings that are set.
     */
    static HashMap<String, String> getEventLocationInfo() {
        // Blank settings are left out, so callers see a missing key rather than an empty value.
        HashMap<String, String> map = new HashMap<String, String>();
        for (String name : new String[]{"event_latitude", "event_longitude"}) {
            String value = EventSettings.getString(name, EventEdgeApplication.EVENT_ID);
            if (!TextUtils.isEmpty(value)) {
                map.put(name, value);
            }
        }
        return map;
    }

    /**
     * The event's active categories; empty on failure. ALL is the only kind there is.
     */
    static ArrayList<CategoryVO> getCategoryList(Constants.AREA_GUIDE_CATEGORY category) {
        ArrayList<CategoryVO> list = new ArrayList<CategoryVO>();
        Cursor cursor = null;
        try {
            cursor = DatabaseUtil.getDatabaseInstance().rawQuery(GET_CATEGORIES, new String[]{EventEdgeApplication.EVENT_ID});
            while (cursor.moveToNext()) {
                CategoryVO vo = new CategoryVO();
                vo.setId(cursor.getInt(0));
                vo.setCategoryName(cursor.getString(1));
                vo.setCategoryValue(cursor.getString(2));
                // A null type becomes "", so comparisons with "Y" need no null check.
                vo.setCategoryType(cursor.getString(3) == null ? "" : cursor.getString(3));
                vo.setCategoryIconName(cursor.getString(4));
                list.add(vo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        // If reading fails midway, the rows read before the failure stay in the returned list.
        return list;
    }

    /**
     * The event's own places matching the term, or else in the category; empty on failure.
     */
    static ArrayList<LocationVO> getAllEventLocations(String searchTerm, String categoryId) {
        ArrayList<LocationVO> list = new ArrayList<LocationVO>();
        ArrayList<String> args = new ArrayList<String>();
        args.add(EventEdgeApplication.EVENT_ID);
        String sql = GET_LOCATIONS;
        // A search term takes precedence and the category is ignored; e.g. "cafe" binds "%cafe%"
        // three times. With an empty term, a null categoryId makes rawQuery throw, which the catch
        // turns into an empty list.
        if (!TextUtils.isEmpty(searchTerm)) {
            sql += FOR_SEARCH;
            // The wildcards match the term anywhere in the text; a % or _ inside the term also
            // acts as a wildcard.
            Collections.addAll(args, "%" + searchTerm + "%", "%" + searchTerm + "%", "%" + searchTerm + "%");
        } else {
            sql += FOR_CATEGORY;
            args.add(categoryId);
        }
        Cursor cursor = null;
        try {
            // Arguments follow the placeholder order: the event id first, then the search or
            // category values.
            cursor = DatabaseUtil.getDatabaseInstance().rawQuery(sql + ORDER, args.toArray(new String[args.size()]));
            while (cursor.moveToNext()) {
                LocationVO vo = new LocationVO();
                vo.setName(cursor.getString(0));
                vo.setAddress(cursor.getString(1));
                vo.setCitystate(cursor.getString(2));
                vo.setTagline(cursor.getString(3));
                vo.setPhone(cursor.getString(4));
                vo.setPageURL(cursor.getString(5));
                vo.setSnippetText(cursor.getString(6));
                vo.setPhotoURL(cursor.getString(7));
                vo.setLatitude(cursor.getDouble(8));
                vo.setLongitude(cursor.getDouble(9));
                // Categories stay unset when the place has no joined category; the detail screen
                // checks for null.
                if (cursor.getString(10) != null) {
                    vo.setCategories(new ArrayList<String>(Collections.singletonList(cursor.getString(10))));
                }
                list.add(vo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return list;
    }
}
