/*
 * Drives the exhibitors module end to end under Robolectric through the Flow helper. Each test
 * opens the dashboard, taps Exhibitors and reads views of the ExhibitorMapActivity it lands on by
 * id. The first test moves the tab pager to MAP_TAB and taps the InteractiveImageMap at screen
 * points to check the booth popup and the hand-off to ExhibitorDetailActivity. The second reaches
 * the plan from an exhibitor's booth row, and the third attaches an ExhibitorMapFragment by hand.
 * The app field holds the running test's flow so the After method can close it.
 */
package com.ralnevel.android.eventedge.exhibitormap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnevel.android.eventedge.cityguide.CustomViewPager;
import com.ralnevel.android.eventedge.exhibitor.ExhibitorDetailActivity;
import com.ralnevel.android.eventedge.maps.InteractiveImageMap;
import com.ralnevel.android.eventedge.publicis_media2018.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorMapActivityTest {

    /**
     * Each test assigns this as its first step; if building the flow throws, the assignment never
     * happens and the field stays null.
     */
    private Flow app;

    @After
    public void close() {
        // Runs after every test, passed or failed, so one test's flow is closed before the next
        // starts; the null check covers a test that threw before app was set.
        if (app != null) app.close();
    }

    /**
     * Finds the view by id under root, casts it to TextView and returns its text as a String. A
     * view of another kind throws ClassCastException, and an id not found gives a null view and so
     * a NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view, so any view in the activity's window is found,
     * fragments' views included.
     */
    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * With allow_map_in_exhibitor the exhibitors open on a list with booth locations and a Map tab that
     * shows the exhibitor floor plan; its pins open the booth popup and the exhibitor's detail.
     */
    @Test
    public void listAndFloorPlanTabs() throws Exception {
        app = new Flow().toDashboard();
        app.tap("Exhibitors");
        app.settle();
        // Tapping Exhibitors has to open ExhibitorMapActivity; any other screen fails the cast.
        ExhibitorMapActivity screen = (ExhibitorMapActivity) app.current();
        String list = app.text();
        // The screen text is also the assertion message, so a failure prints what was on screen.
        assertTrue(list, list.contains("Expo hall - Booth 2"));
        assertFalse("startups are another module", list.contains("Syncly"));
        View indexButton = screen.findViewById(R.id.customButton);
        // On the list tab the index button keeps its place in the layout but is not drawn:
        // INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, indexButton.getVisibility());

        ((CustomViewPager) screen.findViewById(R.id.tabviewpager)).setCurrentItem(ExhibitorMapActivity.MAP_TAB);
        // The button's visibility is read only after settling, because the tab switch is what
        // changes it.
        app.settle();
        assertEquals("the tab change shows the map index", View.VISIBLE, indexButton.getVisibility());
        assertEquals("1/1", ((TextView) indexButton).getText().toString());
        InteractiveImageMap map = (InteractiveImageMap) screen.findViewById(R.id.mapView);
        assertNotNull("the plan was downloaded and shown", map.getDrawable());

        // Coordinates are screen pixels. This point falls on a pin, so the popup opens with that
        // exhibitor's name and booth.
        map.onScreenTapped(150, 150);
        app.settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lytLocationDetail).getVisibility());
        assertEquals("Northwind Cloud", text(screen, R.id.txtName));
        assertEquals("Booth 1", text(screen, R.id.txtDesc));
        map.onScreenTapped(700, 500);
        app.settle();
        assertEquals("a tap beside the pins closes the popup", View.GONE, screen.findViewById(R.id.lytLocationDetail).getVisibility());

        // A tap on another pin rewrites the same popup views rather than opening a second popup.
        map.onScreenTapped(400, 100);
        app.settle();
        assertEquals("Contoso Devices", text(screen, R.id.txtName));
        // Here tap is given a view id name, not visible text.
        app.tap("txtSeeDetail");
        app.settle();
        ExhibitorDetailActivity detail = (ExhibitorDetailActivity) app.current();
        // The detail screen gets the pin's exhibitor id in extra_id. A default of 0 makes a
        // missing extra fail the assertion.
        assertEquals(402L, detail.getIntent().getLongExtra("extra_id", 0));
    }

    /** The booth row of an exhibitor opens the exhibitor floor plan at the exhibitor's pin. */
    @Test
    public void boothRowOpensThePlanAtThePin() throws Exception {
        app = new Flow().toDashboard();
        app.tap("Exhibitors");
        app.settle();
        app.tap("Fabrikam Labs");
        app.settle();
        assertTrue(app.current() instanceof ExhibitorDetailActivity);
        String detail = app.text();
        assertFalse("Fabrikam has no pin: no booth row", detail.contains("Expo hall -"));
        // Finishing the detail and settling returns to the exhibitor list, so the next tap finds
        // its row there.
        app.current().finish();
        app.settle();

        app.tap("Northwind Cloud");
        app.settle();
        // The booth row's text joins the hall name with the exhibitor's name, and tapping it opens
        // the plan.
        app.tap("Expo hall - Northwind Cloud");
        app.settle();
        ExhibitorMapActivity plan = (ExhibitorMapActivity) app.current();
        assertTrue(plan.getIntent().getBooleanExtra("showBack", false));
        // Opened this way, the pager starts on the map tab, the pin's popup is already shown and
        // its See detail link is visible.
        assertEquals(ExhibitorMapActivity.MAP_TAB, ((CustomViewPager) plan.findViewById(R.id.tabviewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, plan.findViewById(R.id.lytLocationDetail).getVisibility());
        assertEquals("Northwind Cloud", text(plan, R.id.txtName));
        assertEquals(View.VISIBLE, plan.findViewById(R.id.txtSeeDetail).getVisibility());
    }

    /**
     * The older booth plan (not placed by any screen of the app, so placed here on the exhibitor screen)
     * downloads the plan, opens at the given booth and opens the tapped booth's exhibitor.
     */
    @Test
    public void legacyBoothPlan() throws Exception {
        app = new Flow().toDashboard();
        app.tap("Exhibitors");
        app.settle();
        ExhibitorMapActivity screen = (ExhibitorMapActivity) app.current();
        // The fragment's arguments carry the feature id and, under ARG_LOC_ID, the location the
        // plan opens at.
        ExhibitorMapFragment plan = new ExhibitorMapFragment();
        Bundle args = new Bundle();
        args.putInt("extra_feature_id", 8);
        args.putInt(ExhibitorMapFragment.ARG_LOC_ID, 1062);
        plan.setArguments(args);
        // commitNow runs the transaction at once, so the fragment's view exists before the settle
        // calls below.
        screen.getSupportFragmentManager().beginTransaction().add(R.id.middlelayout, plan).commitNow();
        // Both settle calls come before any view is read, so the plan's drawable and the opening
        // booth are in place.
        app.settle(1);
        app.settle();
        View root = plan.getView();
        MyImageMap2 map = (MyImageMap2) root.findViewById(R.id.map);
        assertNotNull(map.getDrawable());
        assertEquals(View.VISIBLE, root.findViewById(R.id.content).getVisibility());
        assertEquals("Contoso Devices", text(root, R.id.txtName));
        assertEquals("Expo hall - Booth 2", text(root, R.id.txtLocationName));

        // A tap elsewhere on the plan moves the selection to another booth and rewrites the same
        // name and location views.
        map.onScreenTapped(100, 400);
        app.settle();
        assertEquals("Fabrikam Labs", text(root, R.id.txtName));
        assertEquals("Expo hall - Booth 3", text(root, R.id.txtLocationName));
        // Clicking the content panel opens the selected booth's exhibitor, whose id arrives as
        // extra_id.
        root.findViewById(R.id.content).performClick();
        app.settle();
        assertEquals(403L, app.current().getIntent().getLongExtra("extra_id", 0));
    }
}
