/*
 * Exercises the city guide: the category list, a category's places, a typed search with its three
 * sort tabs, a place's detail page and its call, map and website actions, the offline state with
 * Try again, and device location from the bound location service. The places helper reads names
 * from the visible list adapter, and tab switches the custom pager before the list is read again.
 * The search endpoint is a static URL that one test points at a failing address and always
 * restores. The static current locations on two classes are cleared after each test, so a location
 * never carries into the next one.
 */
package com.ralnevel.android.eventedge.cityguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;
import com.ralnevel.android.mapview.location.GetLocationService;
import com.ralnevel.android.storage.DatabaseUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class CityGuideActivityTest {

    private Flow app;

    @After
    public void close() {
        if (app != null) app.close();
        // Both locations are static and would otherwise give the next test a position it did not
        // set.
        CityGuideActivity.currentLocation = null;
        EventEdgeApplication.currentLocation = null;
    }

    /** The place names the list shows, in order. */
    private static List<String> places(LocationListActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.locationListView);
        List<String> names = new ArrayList<>();
        // A hidden list, as when the offline view shows, or a list without an adapter yields an
        // empty list instead of failing.
        if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) return names;
        // Items are cast to LocationVO, so the adapter must hold only those.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((LocationVO) list.getAdapter().getItem(i)).getName());
        return names;
    }

    private void tab(LocationListActivity screen, int index) throws Exception {
        ((CustomViewPager) screen.findViewById(R.id.tabviewpager)).setCurrentItem(index);
        app.settle();
    }

    /**
     * The categories; a typed search lists the matching places around the event and the
     * event's own places, sorted by the tab; a place opens its page with call, map and website actions; a search
     * without an answer offers Try again.
     */
    @Test
    public void categoriesSearchPlacesAndDetail() throws Exception {
        app = new Flow().toDashboard();
        app.openTile("City guide");
        assertEquals("Coffee\nSeafood\nRestaurants\nMuseums\nPartner hotels\n", app.rows());

        app.tap("Seafood");
        app.settle();
        // The category list offers one seafood place and one partner hotel.
        assertEquals(List.of("The Net Loft"), places((LocationListActivity) app.current()));
        app.current().finish();
        app.settle();
        app.tap("Partner hotels");
        app.settle();
        assertEquals(List.of("Harbour View Hotel"), places((LocationListActivity) app.current()));
        app.current().finish();
        app.settle();

        app.type("et_search", "harbour");
        // Advances the looper clock by 400 ms, so any task posted with a delay after typing has
        // run before settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        app.settle();
        LocationListActivity found = (LocationListActivity) app.current();
        // Tab 0 lists the search results first, then the event's own place.
        assertEquals("the event's own place comes after the search's",
                List.of("Quay Coffee", "The Net Loft", "Old Customs House", "Harbour View Hotel"), places(found));
        tab(found, 1);
        // Tab 1 is alphabetical by name across both kinds of place.
        assertEquals(List.of("Harbour View Hotel", "Old Customs House", "Quay Coffee", "The Net Loft"), places(found));
        tab(found, 2);
        // Tab 2 gives a third order, with the event's own place last again.
        assertEquals(List.of("Old Customs House", "Quay Coffee", "The Net Loft", "Harbour View Hotel"), places(found));

        app.tap("Quay Coffee");
        app.settle();
        assertTrue(app.current() instanceof LocationDetailActivity);
        String page = app.text();
        // The name, the review count and the address sit on consecutive lines of the page text.
        assertTrue(page, page.contains("Quay Coffee\n128 reviews\n3 Quay Street, Harbour City"));
        assertTrue(page, page.contains("Coffee & Tea"));
        assertTrue(page, page.contains("Flat whites and pastries by the water."));
        app.tap("Call");
        // peekNextStartedActivity leaves the dial intent in the queue; settle follows.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("tel:+44 20 7946 0301", dial.getDataString());
        app.settle();
        app.tap("Show on map");
        // The geo URI starts with the place's coordinates, followed by a query part.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getDataString().startsWith("geo:51.5075,-0.128?"));
        app.settle();
        app.tap("Website");
        app.settle();
        assertTrue(app.current() instanceof WebViewActivityNew);
        // Three finishes unwind the web view, the detail page and the search list, in that order.
        app.current().finish();
        app.settle();
        app.current().finish();
        app.settle();
        found.finish();
        app.settle();

        // Saved, so the finally block can restore it even if an assertion fails.
        String searchUrl = UrlUtil.YELP_URL;
        try {
            // A local address where the connection fails makes the category search fail.
            UrlUtil.YELP_URL = "http://localhost:1/";
            app.tap("Museums");
            app.settle();
            LocationListActivity offline = (LocationListActivity) app.current();
            assertEquals(View.VISIBLE, offline.findViewById(R.id.offlineView).getVisibility());
            // The offline view replaces the list, so places() finds the list hidden and returns
            // nothing.
            assertTrue(places(offline).isEmpty());
            UrlUtil.YELP_URL = searchUrl;
            // Restored before Try again, so the retry reaches the working endpoint and clears the
            // offline view.
            app.tap("Try again");
            app.settle();
            assertEquals(View.GONE, offline.findViewById(R.id.offlineView).getVisibility());
            assertEquals(List.of("Old Customs House"), places(offline));
        } finally {
            UrlUtil.YELP_URL = searchUrl;
        }
    }

    /**
     * When the event does not force its own position, the city guide binds the location service, which
     * answers with the first accurate fix; places are then searched around it and show their distance.
     * Leaving and coming back before a fix asks again, and the earlier request ends.
     */
    @Test
    public void deviceLocationFromTheLocationService() throws Exception {
        app = new Flow().toDashboard();
        // Turns force_event_location off for event 101 before the guide opens.
        DatabaseUtil.getDatabaseInstance().execSQL("UPDATE event_settings SET setting_value = ? WHERE setting_name = ? "
                + "AND fk_event_id = ?", new Object[] {"0", "force_event_location", 101});
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the system's part: binding the service the app asks for
        GetLocationService service = Robolectric.buildService(GetLocationService.class).create().get();
        Intent bind = new Intent(context, GetLocationService.class);
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(context, GetLocationService.class), service.onBind(bind));

        // Open, leave and reopen the guide before any location arrives.
        app.openTile("City guide");
        app.back();
        app.settle();
        app.openTile("City guide");
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Exactly one network listener remains, so the first request was removed when the screen
        // was left.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        Location rough = new Location(LocationManager.NETWORK_PROVIDER);
        rough.setLatitude(51.0);
        rough.setLongitude(0.0);
        // A reading accurate to 500 m is not taken, while the 20 m reading below is.
        rough.setAccuracy(500);
        shadowOf(locations).simulateLocation(rough);
        app.settle();
        assertEquals("a rough fix is only kept in reserve", null, CityGuideActivity.currentLocation);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(51.5080);
        fix.setLongitude(-0.1270);
        fix.setAccuracy(20);
        shadowOf(locations).simulateLocation(fix);
        app.settle();
        assertNotNull(CityGuideActivity.currentLocation);
        // Compares within 1e-9 to confirm that the second reading was stored and not the first one
        // at 51.0.
        assertEquals(51.5080, CityGuideActivity.currentLocation.getLatitude(), 1e-9);

        app.tap("Coffee");
        app.settle();
        String shown = app.text();
        assertTrue(shown, shown.contains("Quay Coffee"));
        // Distance text appears once a device position exists.
        assertTrue(shown, shown.contains(" miles away"));
    }
}
