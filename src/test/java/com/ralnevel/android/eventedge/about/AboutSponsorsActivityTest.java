/*
 * Drives the About and Sponsors screens through a Flow that starts at the dashboard, taps rows and
 * tiles, and reads back the current activity, its intent extras and its visible rows. Each test
 * keeps its Flow in the app field, and the After method closes it. The About test walks the
 * section list, the stored pages with their anchors, the organisers tile and two deep links. The
 * sponsors test checks list order and the sponsor dialog, then inserts a sponsor for a new feature
 * to show that its listing depends on a menu row for that feature.
 */
package com.ralnevel.android.eventedge.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.ModuleUtil;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class AboutSponsorsActivityTest {

    /**
     * Set by each test and closed after it; it stays null only when a test fails before creating
     * it, hence the null check in close.
     */
    private Flow app;

    @After
    public void close() {
        if (app != null) app.close();
    }

    /**
     * Reads the module title bar; the cast assumes the screen's layout has a TextView with id
     * moduleName.
     */
    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.moduleName)).getText().toString();
    }

    /**
     * About lists the main page and the event's sections; a section opens the stored About page at its
     * anchor; the organisers tile opens the same list; a deep link opens a section, or the list when it is gone.
     */
    @Test
    public void aboutSectionsAndDeepLinks() throws Exception {
        app = new Flow().toDashboard();
        app.tap("About");
        app.settle();
        // Kept so the list can be finished explicitly later, after the pages opened from it have
        // been closed.
        Activity list = app.current();
        assertTrue(list instanceof AboutListActivity);
        assertEquals("About", title(list));
        assertEquals("About the event\nThe event\nThe organisers\n", app.rows());

        app.tap("The organisers");
        app.settle();
        Intent page = app.current().getIntent();
        assertTrue(app.current() instanceof WebViewActivityNew);
        assertEquals("The organisers", page.getStringExtra("extra_title"));
        String html = page.getStringExtra("extra_html");
        assertTrue("the page the splash stored", html.contains("help@devsummit.example"));
        // The stored HTML is reused with a script appended that jumps to the section's anchor,
        // here 1852 for the organisers row.
        assertTrue(html.endsWith("<script>location.hash='#1852';</script>"));
        // Each page is finished and settled before the next tap, so the tap lands on the list
        // again.
        app.current().finish();
        app.settle();
        app.tap("About the event");
        app.settle();
        html = app.current().getIntent().getStringExtra("extra_html");
        assertTrue(html.contains("About DevSummit"));
        assertTrue("the main page opens at its top", !html.contains("location.hash"));
        app.current().finish();
        app.settle();
        list.finish();
        app.settle();

        app.openTile("Organisers");
        assertTrue(app.current() instanceof AboutListActivity);
        assertEquals("About the event\nThe event\nThe organisers\n", app.rows());

        // A deep link whose second id matches a listed section opens that section's page directly,
        // titled with the section's name.
        ModuleUtil.openDetail(app.current(), 18, 1851);
        app.settle();
        assertEquals("The event", app.current().getIntent().getStringExtra("extra_title"));
        // 1899 matches no listed section, so the list opens instead and asks for a back button
        // through showBack.
        ModuleUtil.openDetail(app.current(), 18, 1899);
        app.settle();
        assertTrue(app.current() instanceof AboutListActivity);
        assertTrue(app.current().getIntent().getBooleanExtra("showBack", false));
    }

    /**
     * The sponsors list in sponsor order, each sponsor's dialog with its links, and the same logos on the
     * top bar; sponsors of a module the event does not have are not listed.
     */
    @Test
    public void sponsorsListDialogAndTopBar() throws Exception {
        app = new Flow().toDashboard();
        app.tap("Sponsors");
        app.settle();
        // Opening the screen fills the static sponsorsList with the logo file names, in sponsor
        // order.
        assertEquals(Arrays.asList("sponsor_1.png", "sponsor_2.png", "sponsor_3.png"), BaseActivity.sponsorsList);
        assertEquals("Sponsors", title(app.current()));
        assertEquals("Northwind Cloud\nContoso Devices\nFabrikam Labs\n", app.rows());
        app.tap("Contoso Devices");
        app.settle();
        // Keeps only the text from the dialog marker on, so the checks cannot match the list
        // behind it; if no dialog shows, indexOf gives -1 and substring throws, failing the test.
        String dialog = app.text().substring(app.text().indexOf("[dialog]"));
        assertTrue(dialog, dialog.contains("Contoso Devices\n"));
        assertTrue(dialog, dialog.contains("http://localhost:8642/pages/contoso.html"));
        assertTrue(dialog, dialog.contains("+44 20 7946 0102"));
        assertTrue(dialog, dialog.contains("events@contoso.example"));
        app.tap("OK");
        app.settle();

        // A sponsor tied to feature 3001, which has no menu row yet; with order 1 it would come
        // first if it were listed.
        DatabaseUtil.getDatabaseInstance().execSQL("INSERT INTO event_sponsors (sponsor_id, sponsor_name, sponsor_logo, "
                + "fk_feature_id, sponsor_order, status) VALUES (?, ?, ?, ?, ?, 'A')", new Object[] {904, "Litware", "", 3001, 1});
        app.launch(new Intent(app.current(), AboutSponsorsActivity.class).putExtra("extra_feature_id", 3001));
        app.settle();
        // No rows at all: without a menu entry for feature 3001 the sponsor is not listed.
        assertEquals("", app.rows());
        // A menu row for 3001 on event 101 makes the feature part of the event, and its menu name
        // becomes the screen title.
        DatabaseUtil.getDatabaseInstance().execSQL("INSERT INTO event_home_page (menu_id, fk_feature_id, menu_name, "
                + "listing_menu_title, fk_event_id, status, sort_order) VALUES (?, ?, ?, ?, ?, 'A', ?)",
                new Object[] {1099, 3001, "Partners", "Partners", 101, 40});
        app.launch(new Intent(app.current(), AboutSponsorsActivity.class).putExtra("extra_feature_id", 3001));
        app.settle();
        assertEquals("Partners", title(app.current()));
        assertEquals("Litware\n", app.rows());
    }
}
