/*
 * Robolectric tests of the maps screen. The screen is a pager of map pages held in the fragment
 * tagged imageMapFragment: a floor-plan page and a street-map page, an n/N picker, pins with a
 * detail panel, a category filter, a retry after a failed plan download, and sharing. Each test
 * opens the maps from the dashboard through Flow and waits with until for the plan image, which
 * arrives outside what settle covers. It then drives taps on screen coordinates, views and marker
 * labels. The shared app field lets close shut down whichever Flow a test created, even after a
 * failed assertion.
 */
package com.ralnevel.android.eventedge.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.schedule.ScheduleActivity;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.storage.DatabaseUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class InteractiveMapActivityTest {

    private Flow app;

    @After
    public void close() {
        if (app != null) app.close();
    }

    private static String text(View root, int id) {
        // The id must name a TextView inside root. Any other view type gives a ClassCastException,
        // and an id that is not found gives a NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of the map page of the given kind (the floor plan or the street map). */
    private static View page(InteractiveMapActivity screen, Class<?> kind) {
        // The map pages are child fragments of this outer fragment, so they are searched in its
        // child fragment manager and not in the activity's.
        android.support.v4.app.Fragment maps = screen.getSupportFragmentManager().findFragmentByTag("imageMapFragment");
        for (android.support.v4.app.Fragment f : maps.getChildFragmentManager().getFragments()) {
            // Returns the view of the first child fragment that is an instance of kind. The result
            // is null if no such child exists or if its view has not been created.
            if (kind.isInstance(f)) return f.getView();
        }
        return null;
    }

    /** Settles until the condition holds (background downloads are not part of settle), at most 10 s. */
    static void until(Flow app, java.util.function.BooleanSupplier condition) throws Exception {
        // One plain settle runs first. Then up to 40 extra settles of 0.25 each run, stopping as
        // soon as the condition holds. The condition is checked once more at the end, so a success
        // on the last step still passes.
        app.settle();
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) app.settle(0.25);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The maps screen, once the floor plan has been downloaded and shown. */
    private Flow openMaps() throws Exception {
        app = new Flow().toDashboard();
        app.tap("Maps");
        // A non-null drawable on the map view means the plan image has been downloaded and set.
        until(app, () -> ((InteractiveImageMap) page((InteractiveMapActivity) app.current(), InteractiveImageFragment.class)
                .findViewById(R.id.mapView)).getDrawable() != null);
        return app;
    }

    /**
     * The maps open on the floor plan with the n/N picker; an agenda pin shows its session count and
     * opens the room's agenda; a pin of another module has no detail; the picker moves to the street map.
     */
    @Test
    public void floorPlanPinsAndPicker() throws Exception {
        app = openMaps();
        InteractiveMapActivity screen = (InteractiveMapActivity) app.current();
        TextView index = (TextView) screen.findViewById(R.id.customButton);
        // The picker text is the shown index over the number of maps, so 1/2 means the first of
        // two maps.
        assertEquals("the exhibitor-only plan is left out", "1/2", index.getText().toString());
        View plan = page(screen, InteractiveImageFragment.class);
        InteractiveImageMap map = (InteractiveImageMap) plan.findViewById(R.id.mapView);
        assertNotNull("the plan image was downloaded", map.getDrawable());

        // These are screen coordinates passed to the map's tap handler. (500, 400) hits no pin, so
        // the panel stays hidden. (320, 375) hits the Cafe pin and (320, 225) hits the Main Hall
        // pin.
        map.onScreenTapped(500, 400);
        app.settle();
        assertEquals(View.GONE, plan.findViewById(R.id.lytLocationDetail).getVisibility());
        map.onScreenTapped(320, 375);
        app.settle();
        assertEquals("Cafe", text(plan, R.id.txtName));
        assertEquals(View.GONE, plan.findViewById(R.id.txtSeeDetail).getVisibility());
        map.onScreenTapped(320, 225);
        app.settle();
        assertEquals("Main Hall", text(plan, R.id.txtName));
        // Lower-cased so the check does not depend on the letter case of the label.
        assertEquals("4 sessions", text(plan, R.id.txtDesc).toLowerCase());
        plan.findViewById(R.id.txtSeeDetail).performClick();
        app.settle();
        ScheduleActivity agenda = (ScheduleActivity) app.current();
        // The agenda is filtered by location 701, the Main Hall pin's location id, which is passed
        // as a string extra.
        assertEquals("701", agenda.getIntent().getStringExtra("ARG_LOCATION_ID"));
        // Finishing the agenda returns to the maps screen, so the same index view can be used for
        // the picker.
        agenda.finish();
        app.settle();

        index.performClick();
        // The picker shows a popup window, and Robolectric's shadow of the application keeps the
        // latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView names = (ListView) popup.getContentView().findViewById(android.R.id.list);
        // If the popup's list does not carry the android.R.id.list id, the popup's view tree is
        // searched for the first ListView instead.
        if (names == null) names = findList(popup.getContentView());
        assertEquals(2, names.getAdapter().getCount());
        // Clicking row 1 picks the second map. The label then reads 2/2 and the pager moves to
        // index 1, the street map.
        names.performItemClick(names.getChildAt(1), 1, 1);
        app.settle();
        assertEquals("2/2", index.getText().toString());
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
    }

    /**
     * Depth-first search through child views in order. It returns the view itself if it is a
     * ListView, otherwise the first ListView among its descendants, or null when there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * Retry: a plan that fails to download offers Try again, which loads the plan once it is there (kept
     * in the files folder under its name).
     */
    @Test
    public void failedPlanDownloadOffersRetry() throws Exception {
        app = new Flow().toDashboard();
        // The image name of map 1101 is changed before the maps open. This leads to a failed plan
        // download, which the wait for the retry button below relies on.
        DatabaseUtil.getDatabaseInstance().execSQL("UPDATE event_maps SET img = ? WHERE map_id = ?", new Object[] {"plan_v2.png", 1101});
        app.tap("Maps");
        until(app, () -> page((InteractiveMapActivity) app.current(), InteractiveImageFragment.class)
                .findViewById(R.id.btnTryAgain).getVisibility() == View.VISIBLE);
        View plan = page((InteractiveMapActivity) app.current(), InteractiveImageFragment.class);
        assertEquals(View.GONE, plan.findViewById(R.id.mapView).getVisibility());

        // Copying the served floor plan into the files folder under plan_v2.png gives the retry a
        // file to load. Files.copy throws if that target already exists.
        java.nio.file.Files.copy(new java.io.File("stubs/stubserver/data/www/images/floorplan.png").toPath(),
                new java.io.File(app.current().getFilesDir(), "plan_v2.png").toPath());
        plan.findViewById(R.id.btnTryAgain).performClick();
        InteractiveImageMap map = (InteractiveImageMap) plan.findViewById(R.id.mapView);
        // The load runs in the background, so the test waits for the drawable instead of settling
        // once.
        until(app, () -> map.getDrawable() != null);
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(View.GONE, plan.findViewById(R.id.btnTryAgain).getVisibility());
    }

    /**
     * The street map lists a marker per pin; an agenda pin's window opens the room's agenda; the
     * directions pin and the location button ask for the location permission (no location service here).
     */
    @Test
    public void streetMapMarkersAndLocation() throws Exception {
        app = openMaps();
        InteractiveMapActivity screen = (InteractiveMapActivity) app.current();
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        app.settle();
        View street = page(screen, GoogleMapFragment.class);
        assertEquals("no pin of this map has a category", View.GONE, street.findViewById(R.id.fabCategory).getVisibility());
        String shown = app.text();
        // Markers are found by their coordinates written as text: latitude, then longitude, five
        // decimals each.
        assertTrue(shown, shown.contains("51.50720, -0.12760"));
        assertTrue(shown, shown.contains("51.50780, -0.12750"));

        // Tapping a marker's label shows its info window with the pin name and session count.
        // Tapping the window's title then opens the agenda for location 701.
        app.tap("51.50700, -0.12800");
        app.settle();
        assertTrue(app.text(), app.text().contains("Main Hall entrance"));
        assertTrue(app.text(), app.text().contains("4 sessions"));
        app.tap("Main Hall entrance");
        app.settle();
        assertEquals("701", ((ScheduleActivity) app.current()).getIntent().getStringExtra("ARG_LOCATION_ID"));
        app.current().finish();
        app.settle();

        app.tap("51.50780, -0.12750");
        app.settle();
        assertTrue(app.text(), app.text().contains("Harbour View Hotel"));
        // outside() records what the app hands outside itself. Taking its size before the tap lets
        // the next assertion count exactly one new request.
        int asked = app.outside().size();
        app.tap("Harbour View Hotel");
        app.settle();
        assertEquals("the location permission is asked for", asked + 1, app.outside().size());
        // With the permission granted, the location button asks for nothing more. The count stays
        // at asked + 1, and the current activity is still the same screen object.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        street.findViewById(R.id.fabLocation).performClick();
        app.settle();
        assertTrue("no location service here: the map stays as it is", app.current() == screen);
        assertEquals(asked + 1, app.outside().size());
    }

    /**
     * Ticking one of the plan's two pin categories keeps only its pins and shows the count badge; the
     * screen was left (share) and came back first, so the categories are loaded anew.
     */
    @Test
    public void categoryFilterReloadsPins() throws Exception {
        app = openMaps();
        // img_right_2 is the share button, the same one shareMap checks. Sharing and then going
        // back means the category checks below run on a maps screen that was left and reopened.
        app.tap("img_right_2");
        app.settle();
        app.back();
        app.settle();
        View plan = page((InteractiveMapActivity) app.current(), InteractiveImageFragment.class);
        InteractiveImageMap map = (InteractiveImageMap) plan.findViewById(R.id.mapView);
        assertEquals(View.VISIBLE, plan.findViewById(R.id.fabCategory).getVisibility());
        // At the start no count badge is shown.
        assertEquals(View.GONE, plan.findViewById(R.id.textCatCountBadge).getVisibility());

        plan.findViewById(R.id.fabCategory).performClick();
        app.settle();
        // The dialog lists the categories by name. After Rooms is ticked the badge reads 1. Once
        // both categories are ticked the badge is hidden again.
        app.tap("Rooms");
        app.tap("OK");
        app.settle();
        assertEquals(View.VISIBLE, plan.findViewById(R.id.textCatCountBadge).getVisibility());
        assertEquals("1", text(plan, R.id.textCatCountBadge));
        map.onScreenTapped(320, 375);
        app.settle();
        assertEquals("the cafe pin is filtered out", View.GONE, plan.findViewById(R.id.lytLocationDetail).getVisibility());
        // (480, 225) is the Room A pin, which belongs to the ticked Rooms category and so is still
        // shown.
        map.onScreenTapped(480, 225);
        app.settle();
        assertEquals("Room A", text(plan, R.id.txtName));

        plan.findViewById(R.id.fabCategory).performClick();
        app.settle();
        app.tap("Food and drink");
        app.tap("OK");
        app.settle();
        assertEquals("all ticked: no badge", View.GONE, plan.findViewById(R.id.textCatCountBadge).getVisibility());
        map.onScreenTapped(320, 375);
        app.settle();
        assertEquals("Cafe", text(plan, R.id.txtName));
    }

    /** Sharing the plan opens the composer with the map's text and picture. */
    @Test
    public void shareMap() throws Exception {
        app = openMaps();
        // img_right_2 is the share button in the header of the maps screen.
        assertEquals("the share button shows", View.VISIBLE, app.current().findViewById(R.id.img_right_2).getVisibility());
        app.current().findViewById(R.id.img_right_2).performClick();
        app.settle();
        SocialStreamNewPostActivity composer = (SocialStreamNewPostActivity) app.current();
        assertTrue(composer.getIntent().getStringExtra("arg_message").contains("Conference floor"));
        // Only the presence of the picture's path extra is checked, not the file it names.
        assertNotNull(composer.getIntent().getStringExtra("arg_bitmap_path"));
    }
}
