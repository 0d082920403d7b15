/*
 * Reads exhibitor floor-map data from the shared SQLite database through static, package-level
 * queries. getMapsList lists the active maps for the current event and a feature, getMapCoordinate
 * returns the raw booth coordinates on one map, and getExhibitoprData resolves a single coordinate
 * to an exhibitor value object through ExhibitorDAO. Each method catches exceptions and prints
 * them instead of throwing, so callers must be ready for a null result.
 */
package com.ralnevel.android.eventedge.exhibitormap;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.exhibitor.ExhibitorDAO;
import com.ralnevel.android.eventedge.exhibitor.ExhibitorVO;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;

public class ExhibitorMapDAO {

    /**
     * Only rows with status 'A' are returned, in sort_order; getMapsList reads the columns by
     * index, so this column order matters.
     */
    private static final String GET_MAPS = "SELECT exhibitor_map_id, map_name, image_name "
            + "FROM event_exhibitor_maps WHERE fk_event_id = ? AND fk_feature_id=? AND status=" +
            "'A' ORDER BY sort_order";
    /**
     * The implicit inner join drops coordinates whose exhibitor is missing or not active.
     */
    private static final String GET_MAP_COORDINATE = "SELECT fk_exhibitor_id, coordinates, " +
            "booth_name, coordinate_id FROM event_exhibitor_mapping_coordinates,event_exhibitors " +
            "WHERE fk_exhibitor_map_id = ? AND exhibitor_id = fk_exhibitor_id AND event_exhibitors.status = 'A' ";

    /**
     * The LEFT JOIN keeps the coordinate row even when no exhibitor matches or it is marked 'D'.
     */
    private static final String GET_EXHIBITOR_DATA = "SELECT exhibitor_id,coordinate_id" +
            " FROM event_exhibitor_mapping_coordinates LEFT JOIN event_exhibitors " +
            "ON exhibitor_id = fk_exhibitor_id AND event_exhibitors.status != 'D'" +
            " WHERE coordinate_id = ?";

    /**
     * The cursor is returned open, so the caller owns it and must close it; if the query throws,
     * null is returned.
     */
    static Cursor getMapCoordinate(int mapId) {
        Cursor c = null;
        try {

            SQLiteDatabase database = DatabaseUtil.getDatabaseInstance();

            c = database.rawQuery(GET_MAP_COORDINATE, new String[]{mapId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    static ExhibitorVO getExhibitoprData(int coordinateId, int featureId) {
        Cursor cursor = null;
        ExhibitorVO vo = null;

        try {

            SQLiteDatabase database = DatabaseUtil.getDatabaseInstance();
            cursor = database
                    .rawQuery(GET_EXHIBITOR_DATA, new String[]{String.valueOf(coordinateId)});

            // Only the first matching row is used.
            if (cursor.moveToFirst()) {
                vo = ExhibitorDAO.getExhibitorMAPVO(cursor.getLong(0), cursor.getLong(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A null database argument means only the cursor is closed, and this also happens when
            // an exception was thrown.
            DatabaseUtil.closeResource(null, cursor);
        }
        return vo;
    }

    static ArrayList<MapsVO> getMapsList(int featureId) {
        ArrayList<MapsVO> maps = null;
        Cursor cursor = null;
        try {

            SQLiteDatabase database = DatabaseUtil.getDatabaseInstance();

            cursor = database.rawQuery(GET_MAPS, new String[]{EventEdgeApplication.EVENT_ID, String.valueOf(featureId)});
            // With no rows, maps stays null rather than becoming an empty list, so callers must
            // check for null.
            if (cursor.moveToFirst()) {
                maps = new ArrayList<MapsVO>();
                do {
                    MapsVO vo = new MapsVO();
                    // Columns are read by position, so reordering the SELECT in GET_MAPS would mix
                    // up id, name and image.
                    vo.setId(cursor.getInt(0));
                    vo.setImage(cursor.getString(2));
                    vo.setName(cursor.getString(1));
                    maps.add(vo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return maps;
    }
}
