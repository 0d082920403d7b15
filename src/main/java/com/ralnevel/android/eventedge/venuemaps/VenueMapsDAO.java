package com.ralnevel.android.eventedge.venuemaps;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.Loader;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;

/**
 * DAO class which have db calls for Venue maps and ImageMap
 *
 *
 */
public class VenueMapsDAO {


    /**
     * Only rows active in both tables are joined. The venue id is aliased to _id, the column name
     * Android cursor adapters expect.
     */
    private static final String GET_LOCATION_DATA = "SELECT fk_venue_id  as _id, location_name, location_id FROM event_venue_locations,event_locations WHERE (event_venue_locations.status = 'A' ) AND (event_locations.status = 'A') AND event_venue_locations.fk_location_id=event_locations.location_id AND fk_venue_id =? ORDER BY location_name ASC";


    static private String SELECT_VENUE_MAPS_DATA = "SELECT venue_id,venue_name,venue_description,venue_map_upload FROM event_venues WHERE event_venues.fk_event_id=? AND event_venues.status = 'A'   ORDER BY sort_order";
  /**
   * The status test sits in the ON clause, not WHERE, so an inactive or missing location still
   * yields its row with a null location_name instead of dropping the link.
   */
  private static final String GET_MAP_COORDINATE = "SELECT fk_location_id, coordinates, location_name, fk_location_id FROM event_venue_locations LEFT JOIN event_locations" +
          " ON fk_location_id = location_id AND event_locations.status = 'A'" +
          " WHERE fk_venue_id=?";

    /**
     * Retrieves the Venue Maps data for a particular event.
     *
     * @return list of Venue Maps data for a particular event.
     */
    public static ArrayList<VenueMapsVO> getVenueMapsData() {
        ArrayList<VenueMapsVO> mapsVOs = new ArrayList<VenueMapsVO>();
        Cursor cursor = null;
        try {


            final SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(SELECT_VENUE_MAPS_DATA, new String[]{EventEdgeApplication.EVENT_ID});

            while (cursor.moveToNext()) {

                mapsVOs.add(new VenueMapsVO(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));

            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // Runs on every path, including when the query threw before cursor was assigned.
            DatabaseUtil.closeResource(null, cursor);
        }

        return mapsVOs;

    }

    /**
     * Returns loader for location name based on venue id.
     *
     * @param venueid of venue
     * @return loader for location name based on venue id.
     */
    public static Loader<Cursor> getLocationData(Context context, String venueid) {


        SQLiteCursorLoader cursorLoader = new SQLiteCursorLoader(context, DatabaseUtil.getmOpenHelper(), GET_LOCATION_DATA, new String[]{venueid});
        return cursorLoader;
    }

    /**
     * Returns cursor for the coordinates of the links.
     *
     * @param venueMapId of venue map
     * @return coordinates cursor
     */
    public static Cursor getMapCoordinate(int venueMapId) {
        Cursor cursor = null;

        try {
            final SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_MAP_COORDINATE, new String[]{venueMapId + ""});

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return cursor;
    }
}
