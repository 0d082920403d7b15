/*
 * Tests the exhibitor module of the seeded event in three ways. One test works the startup list on
 * screen, with search and sort. One runs the list query directly through ExhibitorDAO to pin down
 * its tab, search and grouping rules. One opens the detail screen to check its video, contact, web
 * site, favourite, share and chat rows. Both helpers turn rows into "name/groupby" strings:
 * shownNames reads the adapter of the pager's current tab, and query reads the loader's cursor.
 * Each test opens its own Flow to the dashboard, and close shuts it afterwards.
 */
package com.ralnevel.android.eventedge.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;

import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.ui.CustomSearchView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorActivityTest {

    private Flow app;

    @After
    public void close() {
        if (app != null) app.close();
    }

    /** The exhibitor names the tab on screen lists, in order. */
    private static List<String> shownNames(ExhibitorActivity activity) {
        // The pager's adapter is cast to FragmentStatePagerAdapter, and its item at the current
        // page is taken as the list fragment whose adapter rows are read.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        ExhibitorListFragment tab = (ExhibitorListFragment) ((FragmentStatePagerAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem());
        ListAdapter adapter = tab.getListView().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a Cursor already positioned on that row, so the columns are
            // read without moving it.
            Cursor c = (Cursor) adapter.getItem(i);
            // groupby is the section header value: the first letter in name mode and the category
            // in category mode, as the tests below expect.
            names.add(c.getString(c.getColumnIndex("exhibitor_name")) + "/" + c.getString(c.getColumnIndex("groupby")));
        }
        return names;
    }

    private static List<String> query(Constants.ListTab tab, int sortMode, String search, int featureId) {
        // The bundle carries the tab, sort mode, search text (null for none) and feature id, the
        // keys getExhibitorListNew reads.
        Bundle args = new Bundle();
        args.putSerializable("extra_list_tab", tab);
        args.putInt("sort_mode", sortMode);
        args.putString("search", search);
        args.putInt("extra_feature_id", featureId);
        // loadInBackground is called directly, so the query runs on the test thread without a
        // loader manager.
        Cursor c = ExhibitorDAO.getExhibitorListNew(RuntimeEnvironment.getApplication(), args).loadInBackground();
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(c.getString(c.getColumnIndex("exhibitor_name")) + "/" + c.getString(c.getColumnIndex("groupby")));
        }
        // The cursor is closed after reading, because the list of strings is all the caller needs.
        c.close();
        return rows;
    }

    /** The second exhibitor module lists its own exhibitors by first letter; search and sort reload the tab. */
    @Test
    public void startupListSearchesAndSortsByCategory() throws Exception {
        app = new Flow().toDashboard();
        app.tap("Startup alley");
        app.settle();
        ExhibitorActivity list = (ExhibitorActivity) app.current();
        assertEquals("Startup alley", ((android.widget.TextView) list.findViewById(R.id.moduleName)).getText().toString());
        // Startup alley lists only its own two exhibitors, headed by their first letters Q and S.
        assertEquals(List.of("Quietmetrics/Q", "Syncly/S"), shownNames(list));

        // Search matches the typed text as one piece. "sync service" is not a contiguous part of
        // Syncly's "Offline sync as a service." and finds nothing, while "as a serv" is and finds
        // Syncly.
        app.type("et_search", "sync service");
        app.settle();
        assertTrue(shownNames(list).isEmpty());
        app.type("et_search", "as a serv");
        app.settle();
        assertEquals(List.of("Syncly/S"), shownNames(list));

        // what the sort popup does for its second row
        ((CustomSearchView) list.findViewById(R.id.customSearchView)).setSortingPosition(ExhibitorActivity.BY_CATEGORY);
        // onSort is called with null views and position 0 after the search view's sorting position
        // is set to BY_CATEGORY, so the reload runs in category mode.
        list.onSort(null, null, ExhibitorActivity.BY_CATEGORY, 0);
        app.settle();
        // sorting clears the search; by category the header is the category
        assertEquals("", ((android.widget.EditText) app.find("et_search")).getText().toString());
        // Both startups are in the DATA category, so each row carries DATA as its header, still in
        // name order.
        assertEquals(List.of("Quietmetrics/DATA", "Syncly/DATA"), shownNames(list));
    }

    /**
     * The list rules: tabs filter featured and favourited rows, search also matches custom-field text, name mode
     * keeps one row per exhibitor while category mode (by category, then name) keeps one per category and drops
     * exhibitors without one.
     */
    @Test
    public void listQueryRules() throws Exception {
        app = new Flow().toDashboard();
        // Feature 8 has three exhibitors: only Northwind is featured, and none is favourited at
        // the start.
        assertEquals(List.of("Contoso Devices/C", "Fabrikam Labs/F", "Northwind Cloud/N"),
                query(Constants.ListTab.All, ExhibitorActivity.BY_NAME, null, 8));
        assertEquals(List.of("Northwind Cloud/N"), query(Constants.ListTab.Featured, ExhibitorActivity.BY_NAME, null, 8));
        assertTrue(query(Constants.ListTab.Favorited, ExhibitorActivity.BY_NAME, null, 8).isEmpty());
        // "every size" is only in Northwind's "About us" custom field
        assertEquals(List.of("Northwind Cloud/N"), query(Constants.ListTab.All, ExhibitorActivity.BY_NAME, "every size", 8));
        // Category mode orders by category, then name: CLOUD comes before HARDWARE, and Contoso
        // comes before Fabrikam within HARDWARE.
        assertEquals(List.of("Northwind Cloud/CLOUD", "Contoso Devices/HARDWARE", "Fabrikam Labs/HARDWARE"),
                query(Constants.ListTab.All, ExhibitorActivity.BY_CATEGORY, null, 8));

        // Row 401 (Northwind) gets a second category link, and row 403 (Fabrikam) loses its only
        // one. Category mode then lists Northwind once per category and drops Fabrikam, while name
        // mode still lists all three exactly once.
        DatabaseUtil.getDatabaseInstance().execSQL("INSERT INTO event_other_category_connection "
                + "(fk_other_category_id, row_id, fk_feature_id, status) VALUES (?, ?, ?, 'A')", new Object[] {962, 401, 8});
        DatabaseUtil.getDatabaseInstance().execSQL("DELETE FROM event_other_category_connection "
                + "WHERE row_id = ? AND fk_feature_id = ?", new Object[] {403, 8});
        assertEquals(List.of("Northwind Cloud/CLOUD", "Contoso Devices/HARDWARE", "Northwind Cloud/HARDWARE"),
                query(Constants.ListTab.All, ExhibitorActivity.BY_CATEGORY, null, 8));
        assertEquals(List.of("Contoso Devices/C", "Fabrikam Labs/F", "Northwind Cloud/N"),
                query(Constants.ListTab.All, ExhibitorActivity.BY_NAME, null, 8));
    }

    /**
     * A startup's detail shows its texts, connected video (which plays) and contact rows;
     * a contact row hands over to the mail app, the web site row opens the page; the heart queues the favourite and the Favourites tab lists it;
     * share opens the composer with the exhibitor's text. Chat follows the startup module's own setting.
     */
    @Test
    public void detailContactFavouriteAndShare() throws Exception {
        // Signs in with a fresh nanoTime address. The inserted setting turns chat on for feature
        // 8001 in event 101, and profile 321 is moved onto row 404 of feature 8001, the row the
        // favourite check below reads as Syncly's.
        app = new Flow().toDashboardAs("qa3-fan-" + System.nanoTime() + "@example.com", "Robin");
        DatabaseUtil.getDatabaseInstance().execSQL("INSERT OR REPLACE INTO event_settings (setting_name, setting_value, fk_event_id, status) "
                + "VALUES ('enable_chat_for_8001', '1', 101, 'A')");
        DatabaseUtil.getDatabaseInstance().execSQL("UPDATE acnt_profiles SET fk_feature_id = 8001, row_id = 404 WHERE profile_id = 321");
        app.tap("Startup alley");
        app.settle();
        ExhibitorActivity list = (ExhibitorActivity) app.current();
        app.tap("Syncly");
        app.settle();
        ExhibitorDetailActivity detail = (ExhibitorDetailActivity) app.current();
        // The detail text must hold the description, the connected video's title, the contact
        // address and the category name.
        String shown = app.text();
        assertTrue(shown, shown.contains("Offline sync as a service."));
        assertTrue(shown, shown.contains("Offline-first in ten minutes"));
        assertTrue(shown, shown.contains("hi@syncly.example"));
        assertTrue(shown, shown.contains("Data"));
        assertNotNull("chat is offered", app.find("btnChat"));

        // Tapping the video title opens a web screen whose extra_url is the video page; finishing
        // that screen returns to the detail.
        app.tap("Offline-first in ten minutes");
        app.settle();
        assertEquals("the connected video plays", "http://localhost:8642/pages/video_2.html",
                app.current().getIntent().getStringExtra("extra_url"));
        app.current().finish();
        app.settle();

        // With checkActivities(true), Robolectric refuses intents no activity handles, so the mail
        // tap leaves the detail in front. With it off, the ACTION_SENDTO intent is started and can
        // be peeked.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        app.find("hi@syncly.example").performClick();
        assertTrue("no mail app: nothing opens", app.current() instanceof ExhibitorDetailActivity);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        app.find("hi@syncly.example").performClick();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:hi@syncly.example", mail.getDataString());
        app.settle();

        app.tap("http://localhost:8642/pages/syncly.html");
        app.settle();
        assertEquals("the web site row opens the page", "http://localhost:8642/pages/syncly.html",
                app.current().getIntent().getStringExtra("extra_url"));
        app.current().finish();
        app.settle();

        // The heart stores an active favourite for row 404 of feature 8001. An empty
        // t_http_request_queue shows that its request has already been sent.
        app.tap("tagFavorited");
        app.settle();
        Cursor fav = DatabaseUtil.getDatabaseInstance().rawQuery("SELECT status FROM event_favorites WHERE fk_row_id = ? "
                + "AND fk_feature_id = ?", new String[] {"404", "8001"});
        assertTrue(fav.moveToFirst());
        assertEquals("A", fav.getString(0));
        fav.close();
        Cursor queue = DatabaseUtil.getDatabaseInstance().rawQuery("SELECT COUNT(*) FROM t_http_request_queue", null);
        queue.moveToFirst();
        assertEquals("the favourite was posted", 0, queue.getInt(0));
        queue.close();

        // img_right_2 is the share action; it opens the post composer with a message naming the
        // exhibitor.
        app.tap("img_right_2");
        app.settle();
        assertTrue(app.current() instanceof SocialStreamNewPostActivity);
        String message = app.current().getIntent().getStringExtra("arg_message");
        assertNotNull(message);
        assertTrue(message, message.contains("Syncly"));
        app.current().finish();
        app.settle();
        // Finishing the detail returns to the list activity kept in list, whose pager is switched
        // next.
        detail.finish();
        app.settle();

        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(2);
        app.settle();
        // Page 2 is the Favourites tab, so after the move it lists only the favourited Syncly and
        // not Quietmetrics.
        assertEquals(List.of("Syncly/S"), shownNames(list));
        assertFalse(shownNames(list).contains("Quietmetrics/Q"));
    }
}
