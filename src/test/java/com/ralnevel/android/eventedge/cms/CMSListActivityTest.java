/*
 * Tests the event guide: how section levels open, how a level with a single child is skipped, and
 * how each kind of section opens its detail. Rows come from the seeded cms_sections table plus two
 * rows that one test inserts. The title helper reads the module title bar. The outside helper
 * peeks at the next started activity, which is used for links that leave the app, before the test
 * settles.
 */
package com.ralnevel.android.eventedge.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralnevel.android.eventedge.about.AboutSponsorsActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;
import com.ralnevel.android.storage.DatabaseUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class CMSListActivityTest {

    private Flow app;

    @After
    public void close() {
        if (app != null) app.close();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.moduleName)).getText().toString();
    }

    /** The next activity started outside the app (nothing in the app handles it), taken before the host sees it. */
    private static Intent outside() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /**
     * The guide lists the root sections; a section with children opens its own level under its title, and
     * a section with a single child opens that child at once without staying behind.
     */
    @Test
    public void sectionLevelsAndSingleChildSkip() throws Exception {
        app = new Flow().toDashboard();
        // Adds root section 1820, with parent 0, and its only child 1822, whose description JSON
        // holds HTML; both are for event 101 and feature 24.
        DatabaseUtil.getDatabaseInstance().execSQL("INSERT INTO cms_sections (section_id, fk_section_id, fk_section_type_id, "
                + "fk_section_icon_id, section_title, description, fk_feature_id, fk_event_id, sort_order, status) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 'A'), (?, ?, ?, ?, ?, ?, ?, ?, ?, 'A')", new Object[] {
                1820, 0, 0, 1801, "Partners", "{\"description\":\"\"}", 24, 101, 5,
                1822, 1820, 1, 1801, "Partner lounge", "{\"description\":\"<p>Lounge on level 2</p>\"}", 24, 101, 1});
        app.openTile("Event guide");
        Activity root = app.current();
        assertEquals("Event guide", title(root));
        // The new root appears last, after the four seeded roots.
        assertEquals("Welcome\nPractical information\nCode of conduct\nOur sponsors\nPartners\n", app.rows());

        app.tap("Practical information");
        app.settle();
        Activity level = app.current();
        assertTrue(level instanceof CMSListActivity);
        assertEquals("Practical information", title(level));
        // A child level asks for a back button through showBack.
        assertTrue(level.getIntent().getBooleanExtra("showBack", false));
        // Practical information has three children, so it opens as its own level.
        assertEquals("Wi-Fi\nHow to get here\nAccessibility\n", app.rows());
        level.finish();
        app.settle();

        // Partners has one child, so the tap opens the child's page directly.
        app.tap("Partners");
        app.settle();
        Activity page = app.current();
        assertTrue(page instanceof WebViewActivityNew);
        assertEquals("Partner lounge", page.getIntent().getStringExtra("extra_title"));
        // The child's HTML is taken out of its description JSON and passed to the web view.
        assertTrue(page.getIntent().getStringExtra("extra_html").contains("Lounge on level 2"));
        page.finish();
        app.settle();
        // Finishing the page returns to the root itself, not to a Partners level.
        assertTrue("the one-child level did not stay behind", app.current() == root);
    }

    /**
     * Each kind of section opens its own way: HTML text and an in-app page in the web view (with share),
     * an address on the map page, an outside link in the browser, the sponsors section in the sponsors list.
     */
    @Test
    public void sectionKindsOpenTheirDetail() throws Exception {
        app = new Flow().toDashboard();
        app.openTile("Event guide");
        Activity root = app.current();

        app.tap("Welcome");
        app.settle();
        Intent html = app.current().getIntent();
        assertTrue(html.getStringExtra("extra_html").contains("Welcome to DevSummit"));
        // An HTML section turns on sharing through extra_show_share.
        assertTrue(html.getBooleanExtra("extra_show_share", false));
        app.current().finish();
        app.settle();

        app.tap("Code of conduct");
        // The outside intent is read before settle; the root stays current because the link left
        // the app.
        Intent browser = outside();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://localhost:8642/pages/conduct.html", browser.getDataString());
        app.settle();
        assertTrue(app.current() == root);

        app.tap("Our sponsors");
        app.settle();
        assertTrue(app.current() instanceof AboutSponsorsActivity);
        // The sponsors list opened from the guide asks for a back button as well.
        assertTrue(app.current().getIntent().getBooleanExtra("showBack", false));
        app.current().finish();
        app.settle();

        app.tap("Practical information");
        app.settle();
        app.tap("How to get here");
        app.settle();
        // An address opens as a map search URL in the web view, with the address as its q
        // parameter.
        assertEquals("https://www.google.com/maps?q=1 Quay Street, Harbour City", app.current().getIntent().getStringExtra("extra_url"));
        app.current().finish();
        app.settle();
        app.tap("Accessibility");
        app.settle();
        String url = app.current().getIntent().getStringExtra("extra_url");
        // The in-app page keeps its own URL and gains a query string.
        assertTrue(url, url.startsWith("https://localhost:8642/pages/accessibility.html?"));
        assertTrue("the event travels with the page", url.contains("4437cfaca07febc397b36b521305be41="));
    }
}
