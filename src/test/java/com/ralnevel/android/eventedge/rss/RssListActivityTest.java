/*
 * Robolectric tests of the news feed. One test drives the app to the News tile, checks the listed
 * rows and what tapping an item loads into the web view, then blanks the feed URL setting in the
 * database and checks the empty text. The other test feeds two items straight into the SAX
 * handler. webView searches a view tree for the page so that its shadow can report what was
 * loaded.
 */
package com.ralnevel.android.eventedge.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;
import com.ralnevel.android.storage.DatabaseUtil;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class RssListActivityTest {

    /**
     * Depth-first over the children in order, returning the first WebView found or null.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /**
     * The feed of the event setting rss_feed_url, one row an item with its date; an item opens
     * its link, or shows its description when it has none; without a feed the module's empty text
     * shows.
     */
    @Test
    public void feedListsItemsAndOpensLinkOrDescription() throws Exception {
        Flow app = new Flow().toDashboard();
        app.openTile("News");
        // Each row reads as title | date, for example "Startup Alley opens | December 15, 2024",
        // and four lines are expected from the seeded feed.
        String rows = app.rows();
        assertTrue(rows, rows.startsWith("Workshop seats are going fast | "));
        assertTrue(rows, rows.contains("\nStartup Alley opens | December 15, 2024\nLost and found | "));
        assertEquals(4, rows.split("\n").length);

        app.tap("Workshop seats are going fast");
        app.settle();
        assertTrue(app.current() instanceof WebViewActivityNew);
        assertTrue(app.text().contains("Workshop seats are going fast"));
        WebView page = webView(app.current().getWindow().getDecorView());
        assertEquals("http://localhost:8642/pages/conduct.html", shadowOf(page).getLastLoadedUrl());
        app.current().onBackPressed();
        app.settle();

        app.tap("Lost and found");
        app.settle();
        // An item without a link has its description loaded as data, with the app's base URL as
        // the page base against which relative links resolve.
        page = webView(app.current().getWindow().getDecorView());
        assertEquals(UrlUtil.EE_BASE_URL, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<p>Ask at the help desk in the Main Hall foyer.</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        app.current().onBackPressed();
        app.settle();
        // Two back presses close the page and then the news list, so the tile is reopened from the
        // dashboard.
        app.current().onBackPressed();
        app.settle();

        // An empty rss_feed_url for the current event counts as no feed.
        ContentValues none = new ContentValues();
        none.put("setting_value", "");
        DatabaseUtil.getDatabaseInstance().update("event_settings", none, "setting_name = ? AND fk_event_id = ?",
                new String[] {"rss_feed_url", EventEdgeApplication.EVENT_ID});
        // Reopening the tile reads the setting again, so the empty text shows and no rows are
        // listed.
        app.openTile("News");
        assertTrue(app.text(), app.text().contains("No news yet"));
        assertEquals("", app.rows());
    }

    @Test
    public void anItemWithAnUnreadableDateKeepsTheRest() throws Exception {
        // The value object names the XML tags to read: title for the title and pubDate for the
        // date.
        RssDetailVO tags = new RssDetailVO();
        tags.setTitle("title");
        tags.setAdded_date("pubDate");
        RssParserHandler handler = new RssParserHandler(tags, RuntimeEnvironment.getApplication());
        // The two items carry dates in different formats; whichever date the handler cannot read,
        // neither item may be dropped and their order must hold.
        String feed = "<rss><channel><item><title>One</title><pubDate>2024-12-14T09:00:00Z</pubDate></item>"
                + "<item><title>Two</title><pubDate>15 Dec 2024 12:00:00 +0000</pubDate></item></channel></rss>";
        // The parser calls the handler as it reads, and getList afterwards holds the items
        // collected.
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(feed.getBytes("UTF-8")), handler);
        assertEquals(2, handler.getList().size());
        assertEquals("One", handler.getList().get(0).getTitle());
    }
}
