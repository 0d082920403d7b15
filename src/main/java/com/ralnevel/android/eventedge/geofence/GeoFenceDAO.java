package com.ralnevel.android.eventedge.geofence;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Geofences of the current event (event_geofences: geofence_id, latitude, longitude, radius) and
 * their alerts (event_geofence_connections). An alert of type 0 fires on entry, 1 on exit, 2 on
 * both, delay seconds later; start/end times of '0000-00-00 00:00:00' mean always.
 */
public class GeoFenceDAO {

    private static final String OPEN = " AND (datetime(?) BETWEEN datetime(start_time) AND datetime(end_time) "
            + "OR (start_time = '0000-00-00 00:00:00' AND end_time = '0000-00-00 00:00:00')) ";
    private static final String GET_GEOFENCE_COUNT = "SELECT COUNT(geofence_id) FROM event_geofences WHERE fk_event_id = ? AND status = 'A'";
    private static final String GET_OPEN_GEOFENCE_COUNT = "SELECT COUNT(DISTINCT fk_geofence_id) FROM event_geofence_connections "
            + "JOIN event_geofences ON geofence_id = fk_geofence_id AND event_geofences.status = 'A' "
            + "WHERE event_geofences.fk_event_id = ? AND event_geofence_connections.status = 'A'" + OPEN;
    private static final String GET_VALID_ALERTS = "SELECT connection_id, fk_geofence_id, fk_feature_id, row_id, delay, type, "
            + "entry_msg, exit_msg, fk_event_id FROM event_geofence_connections WHERE fk_event_id = ? AND status = 'A' "
            + "AND (type = ? OR type = 2)" + OPEN + "AND fk_geofence_id IN (";

    /**
     * Geofences stored for the current event.
     */
    public static int getGeofenceCount() {
        return count(GET_GEOFENCE_COUNT, EventEdgeApplication.EVENT_ID);
    }

    /**
     * Geofences of the current event that have an alert open now, i.e. the ones worth watching.
     */
    public static int getGeofencesCnt() {
        return count(GET_OPEN_GEOFENCE_COUNT, EventEdgeApplication.EVENT_ID, ScheduleDAO.getEventCurrentTime());
    }

    private static int count(String sql, String... args) {
        try {
            return (int) DatabaseUtils.longForQuery(DatabaseUtil.getDatabaseInstance(), sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The open alerts of the triggered geofences for this transition (0 entry, 1 exit), or null.
     * The caller closes the cursor.
     */
    public static Cursor checkForValidGeofence(ArrayList<String> geofenceIds, int transitionType) {
        if (geofenceIds == null || geofenceIds.isEmpty()) {
            return null;
        }
        List<String> args = new ArrayList<String>();
        args.add(EventEdgeApplication.EVENT_ID);
        args.add(String.valueOf(transitionType));
        args.add(ScheduleDAO.getEventCurrentTime());
        args.addAll(geofenceIds);
        String sql = GET_VALID_ALERTS + TextUtils.join(",", Collections.nCopies(geofenceIds.size(), "?")) + ")";
        try {
            return DatabaseUtil.getDatabaseInstance().rawQuery(sql, args.toArray(new String[args.size()]));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
