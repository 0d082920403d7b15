/*
 * Static helpers that read maps, map pins, pin categories and overlay images from the local SQLite
 * database obtained from DatabaseUtil. Most methods run one raw query, copy each row into a value
 * object, and close the cursor in a finally block. On a failure the stack trace is printed and the
 * method returns its default: an empty list, null or zero. getMapPinsWithCoordinates hands back an
 * open cursor and getAssignedCategories hands back a loader, so the caller owns those results. Map
 * id, feature id and category filter come in through the Bundle keys "mapId", "extra_feature_id"
 * and "catIds".
 */
package com.ralnevel.android.eventedge.maps;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;

import java.util.ArrayList;

/**
 * Class for querying map data from database
 */
public class MapDAO {
    /**
     * Bind arguments in order are the event id, the feature id and the show_in_exhibitor flag;
     * only active maps are returned, in sort_order.
     */
    private static final String GET_MAPS = "SELECT map_id, title, type FROM event_maps WHERE status = 'A' AND fk_event_id = ? AND fk_feature_id = ? AND show_in_exhibitor = ? ORDER BY sort_order";
    private static final String GET_MAP = "SELECT map_id, title, type, img, fk_feature_id FROM event_maps WHERE status = 'A' AND map_id = ? ORDER BY sort_order";
    /**
     * Base pin query with no WHERE clause, so one must always be appended. The LEFT JOINs keep a
     * connection row even when its pin or icon row is missing, in which case those columns read as
     * null.
     */
    private static final String GET_MAP_PINS_WITH_COORDINATES = "SELECT map_pin_id, coordinates, title, icon, emp.fk_feature_id, emp.row_id FROM event_map_pin_connections empc " +
            " LEFT JOIN event_map_pins emp ON emp.map_pin_id = empc.fk_map_pin_id " +
            " LEFT JOIN event_map_pin_icons empi ON empi.map_pin_icon_id = emp.fk_map_pin_icon_id";
    /**
     * Appended last in both pin queries, so its placeholder is always the final bind argument.
     */
    private static final String WHERE_MAP_ID = " WHERE fk_map_id = ?";
    /**
     * Counts distinct active categories linked to any pin on the map; bind the feature id first,
     * then the map id.
     */
    private static final String GET_ASSIGNED_CATEGORY_COUNT_TO_MAP_PINS = "SELECT COUNT(DISTINCT eocc.fk_other_category_id) FROM event_other_category_connection eocc " +
            "LEFT JOIN event_other_categories eoc ON eoc.other_category_id = eocc.fk_other_category_id " +
            " WHERE eoc.status = 'A' AND eocc.status = 'A' AND eocc.fk_feature_id = ? AND eocc.row_id IN (SELECT fk_map_pin_id FROM event_map_pin_connections WHERE fk_map_id = ?)";

    /**
     * The # is replaced with a comma-separated id list, and the inner join keeps only pins linked
     * to at least one of those categories. Its placeholder is the feature id, which comes before
     * the map id.
     */
    private static final String FILTER_MAP_PINS = " JOIN (SELECT DISTINCT row_id FROM event_other_category_connection WHERE fk_feature_id = ? AND fk_other_category_id IN (#)) eocc ON eocc.row_id = emp.map_pin_id";
    /**
     * The id is aliased to _id because Android's CursorAdapter requires that column. Rows are
     * sorted by name for display.
     */
    private static final String GET_ASSIGNED_CATEGORIES_TO_MAP_PINS = "SELECT DISTINCT other_category_id AS _id, category_name FROM event_other_category_connection eocc " +
            "LEFT JOIN event_other_categories eoc ON eoc.other_category_id = eocc.fk_other_category_id " +
            " WHERE eoc.status = 'A' AND eocc.status = 'A' AND eocc.fk_feature_id = ? AND eocc.row_id IN (SELECT fk_map_pin_id FROM event_map_pin_connections WHERE fk_map_id = ?) ORDER BY category_name";
    /**
     * Returns no row when the pin exists but is not active.
     */
    private static final String GET_MAP_PIN_DETAIL = "SELECT title,description,fk_feature_id,row_id,popup_icon,outline_color FROM event_map_pins emp WHERE emp.map_pin_id = ? AND emp.status = 'A'";
    private static final String GET_OVERLAY_MAPS = "SELECT overlay_image_id, img, latlong_top_right,latlong_bottom_left,latlong_center  FROM event_map_overlay_images  WHERE fk_event_id = ? AND fk_map_id = ? AND status='A' ";

    /**
     * Method for getting maps
     *
     * @return Map data
     */
    public static ArrayList<MapVO> getMaps(int extra_feature_id, int showInExhibitor) {
        Cursor cur = null;
        ArrayList<MapVO> mapsVOs = new ArrayList<MapVO>();
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            // The event id is already a String on the application class; the two ints are
            // converted so that all three bind as text.
            cur = db.rawQuery(GET_MAPS, new String[]{EventEdgeApplication.EVENT_ID, String.valueOf(extra_feature_id), String.valueOf(showInExhibitor)});
            while (cur.moveToNext()) {
                // Columns are read by position, so they must stay in the SELECT order: id, title,
                // type.
                MapVO mapVO = new MapVO(cur.getInt(0), cur.getString(1));
                mapVO.setType(cur.getInt(2));
                mapsVOs.add(mapVO);
            }
        } catch (Exception e) {
            // If reading fails partway through, the rows read so far stay in the returned list;
            // the list is never null.
            e.printStackTrace();
        } finally {
            // Runs in finally so the cursor is released whether or not the query succeeded.
            DatabaseUtil.closeResource(null, cur);
        }
        return mapsVOs;
    }

    /**
     * Returns null when no active map has this id or when the query fails; only the first row is
     * used.
     */
    public static MapVO getMap(int mapId) {
        MapVO mapsVO = null;
        Cursor cur = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cur = db.rawQuery(GET_MAP, new String[]{String.valueOf(mapId)});
            if (cur.moveToFirst()) {
                mapsVO = new MapVO(cur.getInt(0), cur.getString(1));
                mapsVO.setType(cur.getInt(2));
                mapsVO.setImg(cur.getString(3));
                mapsVO.setFeatureId(cur.getInt(4));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return mapsVO;
    }

    /**
     * A missing key leaves its default, so an empty bundle queries map 0 with no filter. The
     * returned cursor is left open for the caller to close, and it is null when anything throws,
     * including a null bundle.
     */
    public static Cursor getMapPinsWithCoordinates(Bundle b) {
        Cursor cur = null;
        int mapId = 0;
        int extraFeatureId = 0;
        String catIds = null;
        try {
            if (b.containsKey("mapId")) {
                mapId = b.getInt("mapId");
            }
            if (b.containsKey("extra_feature_id")) {
                extraFeatureId = b.getInt("extra_feature_id");
            }
            if (b.containsKey("catIds")) {
                catIds = b.getString("catIds");
            }
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            // A null or empty catIds skips the category join. For example, catIds "3,7" becomes IN
            // (3,7) and binds [featureId, mapId].
            if (TextUtils.isEmpty(catIds)) {
                cur = db.rawQuery(GET_MAP_PINS_WITH_COORDINATES + WHERE_MAP_ID, new String[]{String.valueOf(mapId)});
            } else {
                String catIdsFilter = FILTER_MAP_PINS.replace("#", catIds);
                // The order of the bind arguments follows the order of the placeholders: the
                // feature id for the filter join, then the map id for WHERE.
                cur = db.rawQuery(GET_MAP_PINS_WITH_COORDINATES + catIdsFilter + WHERE_MAP_ID, new String[]{String.valueOf(extraFeatureId), String.valueOf(mapId)});
            }
        } catch (Exception e) {
            e.printStackTrace();
            cur = null;
        }
        return cur;
    }

    /**
     * Returns 0 both when the map has no categories and when the query fails.
     */
    public static int getAssignedCategoryCount(int extraFeatureId, int mapId) {
        Cursor cur = null;
        int count = 0;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cur = db.rawQuery(GET_ASSIGNED_CATEGORY_COUNT_TO_MAP_PINS, new String[]{String.valueOf(extraFeatureId), String.valueOf(mapId)});
            if (cur.moveToFirst()) {
                count = cur.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return count;
    }


    /**
     * Builds a loader over the category query, using the same bundle keys and the same
     * feature-then-map bind order. Returns null if building it throws, for example on a null
     * bundle.
     */
    public static SQLiteCursorLoader getAssignedCategories(Context context, Bundle b) {
        int extraFeatureId = 0;
        int mapId = 0;
        SQLiteCursorLoader sqLiteCursorLoader = null;

        try {
            if (b.containsKey("mapId")) {
                mapId = b.getInt("mapId");
            }
            if (b.containsKey("extra_feature_id")) {
                extraFeatureId = b.getInt("extra_feature_id");
            }
            sqLiteCursorLoader = new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(),
                    GET_ASSIGNED_CATEGORIES_TO_MAP_PINS, new String[]{String.valueOf(extraFeatureId), String.valueOf(mapId)});
        } catch (Exception e) {
            e.printStackTrace();
            sqLiteCursorLoader = null;
        }
        return sqLiteCursorLoader;
    }

    /**
     * Returns null when the pin is missing, inactive, or the query fails.
     */
    public static MapPinDetailVO getMapPinDetail(int mapPinId) {
        Cursor cur = null;
        MapPinDetailVO mapPinVO = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cur = db.rawQuery(GET_MAP_PIN_DETAIL, new String[]{String.valueOf(mapPinId)});
            if (cur.moveToFirst()) {
                mapPinVO = new MapPinDetailVO();
                mapPinVO.setTitle(cur.getString(0));
                mapPinVO.setDescription(cur.getString(1));
                mapPinVO.setFeatureId(cur.getInt(2));
                mapPinVO.setRowId(cur.getInt(3));
                mapPinVO.setIcon(cur.getString(4));
                mapPinVO.setOutlineColor(cur.getString(5));
                // The query does not select the id, so it is copied from the argument.
                mapPinVO.setMapPinId(mapPinId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return mapPinVO;
    }

    /**
     * Unlike getMaps, this returns null rather than an empty list when there are no rows or a
     * DbException occurs. The list is created only once a first row exists.
     */
    public static ArrayList<OverlayMapVO> getOverlayMaps(String orgEventId, int mapId) {
        Cursor cur = null;
        ArrayList<OverlayMapVO> overlayMapVOs = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            StringBuilder ora_query = new StringBuilder("SELECT overlay_image_id, img, latlong_top_right,latlong_bottom_left,latlong_center ");
            ora_query.append(" FROM event_map_overlay_images ");
            ora_query.append(" WHERE fk_event_id = ? AND fk_map_id = ? AND status='A' ");
            cur = db.rawQuery(ora_query.toString(), new String[]{orgEventId, String.valueOf(mapId)});
            if (cur != null && cur.moveToFirst()) {
                overlayMapVOs = new ArrayList<OverlayMapVO>();
                do {
                    OverlayMapVO overlayMap = new OverlayMapVO();
                    // Columns are looked up by name here, so their order in the SELECT does not
                    // matter.
                    overlayMap.setOverlayId(cur.getInt(cur.getColumnIndex("overlay_image_id")));
                    String img = cur.getString(cur.getColumnIndex("img"));
                    LatLng sw = null;
                    LatLng ne = null;
                    // Each corner is stored as "lat,lng". For example, " 40.1, -74.2" splits,
                    // trims and parses to LatLng(40.1, -74.2). Bounds are set only when both
                    // corners parse. A null string or a bad number aborts the block silently
                    // before setImage, so that overlay keeps no image.
                    try {
                        String latlongTopRight = cur.getString(cur.getColumnIndex("latlong_top_right"));
                        String latlongBottomLeft = cur.getString(cur.getColumnIndex("latlong_bottom_left"));
                        String[] latlongBottomLeftArray = latlongBottomLeft.split(",");
                        if (latlongBottomLeftArray.length > 1) {
                            sw = new LatLng(Double.parseDouble(latlongBottomLeftArray[0].trim()), Double.parseDouble(latlongBottomLeftArray[1].trim()));
                        }
                        String[] latlongTopRightArray = latlongTopRight.split(",");
                        if (latlongTopRightArray.length > 1) {
                            ne = new LatLng(Double.parseDouble(latlongTopRightArray[0].trim()), Double.parseDouble(latlongTopRightArray[1].trim()));
                        }
                        if (ne != null && sw != null) {
                            LatLngBounds newarkBounds = new LatLngBounds(sw, ne);
                            overlayMap.setNewarkBounds(newarkBounds);
                        }
                        overlayMap.setImage(img);
                    } catch (Exception e) {
                    }

                    // The center is parsed in its own try block, so a bad center does not discard
                    // bounds that were already set.
                    try {
                        String latlongCenter = cur.getString(cur.getColumnIndex("latlong_center"));
                        String[] latlongCenterArray = latlongCenter.split(",");
                        if (latlongCenterArray.length > 1) {
                            LatLng ll = new LatLng(Double.parseDouble(latlongCenterArray[0].trim()), Double.parseDouble(latlongCenterArray[1].trim()));
                            overlayMap.setLatLngCenter(ll);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The overlay is added even when none of its coordinates parsed.
                    overlayMapVOs.add(overlayMap);
                } while (cur.moveToNext());
            }
        } catch (DbException e) {
            // Only DbException is caught here; other runtime exceptions propagate, but the finally
            // block still closes the cursor.
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cur);
        }
        return overlayMapVOs;
    }
}
