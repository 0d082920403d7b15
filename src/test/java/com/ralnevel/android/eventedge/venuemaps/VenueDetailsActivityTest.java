/*
 * Drives the venue screen through Flow after inserting an extra room that has no sessions, and
 * checks room taps against the agenda intent's extras. It then deep-links into venues with
 * ModuleUtil.openDetail. The @After hook closes the Flow whether or not the test passed.
 */
package com.ralnevel.android.eventedge.venuemaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnevel.android.eventedge.schedule.ScheduleActivity;
import com.ralnevel.android.eventedge.util.ModuleUtil;
import com.ralnevel.android.storage.DatabaseUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class VenueDetailsActivityTest {

    private Flow app;

    @After
    public void close() {
        if (app != null) app.close();
    }

    /**
     * The venue shows its text and rooms; a room opens the agenda at that room, a room without sessions
     * says so; a deep link opens the venue with a back button, an unknown venue the event's first one.
     */
    @Test
    public void venueRoomsOpenTheirAgenda() throws Exception {
        app = new Flow().toDashboard();
        // Location 705 is added as active and linked to venue 801 with empty coordinates; it then
        // shows in the room list, which comes back in name order, but it holds no sessions.
        DatabaseUtil.getDatabaseInstance().execSQL("INSERT INTO event_locations (location_id, location_name, status) "
                + "VALUES (?, ?, 'A')", new Object[] {705, "Roof terrace"});
        DatabaseUtil.getDatabaseInstance().execSQL("INSERT INTO event_venue_locations (fk_venue_id, fk_location_id, "
                + "coordinates, status) VALUES (?, ?, ?, 'A')", new Object[] {801, 705, ""});
        app.tap("Venue");
        app.settle();
        VenueDetailsActivity venue = (VenueDetailsActivity) app.current();
        String shown = app.text();
        assertTrue(shown, shown.contains("Harbour Convention Centre\n1 Quay Street, Harbour City. Three floors"));
        assertEquals("Expo Floor\nMain Hall\nRoof terrace\nRoom A\nRoom B", app.rows().trim());

        app.tap("Roof terrace");
        app.settle();
        // Tapping a room without sessions keeps the venue screen current and only shows a toast.
        assertTrue(app.current() == venue);
        assertEquals("No sessions are held here.", ShadowToast.getTextOfLatestToast());
        app.tap("Room A");
        app.settle();
        ScheduleActivity agenda = (ScheduleActivity) app.current();
        // Room A passes its location id as a string, plus sort mode 2, to the agenda.
        assertEquals("702", agenda.getIntent().getStringExtra(ScheduleActivity.ARG_LOCATION_ID));
        assertEquals(2, agenda.getIntent().getIntExtra(ScheduleActivity.ARG_SORT_MODE, 0));
        agenda.finish();
        app.settle();

        // Feature 5 with venue 801 opens a second venue screen, flagged to show a back button.
        ModuleUtil.openDetail(venue, 5, 801);
        app.settle();
        assertTrue(app.current() != venue && app.current() instanceof VenueDetailsActivity);
        assertTrue(app.current().getIntent().getBooleanExtra("showBack", false));
        // The unknown venue 899 still opens a venue screen, which shows the event's first venue.
        ModuleUtil.openDetail(app.current(), 5, 899);
        app.settle();
        assertTrue(app.current() instanceof VenueDetailsActivity);
        assertTrue(app.text().contains("Harbour Convention Centre"));
    }
}
