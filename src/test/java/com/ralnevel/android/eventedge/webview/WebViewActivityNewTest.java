/*
 * Checks WebViewActivityNew when opened from dashboard tiles, from a deep link and by direct
 * launch. It reads the URL the shadow WebView last loaded and calls its WebViewClient and
 * WebChromeClient by hand. The Facebook steps rewrite the fb_page_url row in social_settings
 * between openings, so each opening reads the value set just before it.
 */
package com.ralnevel.android.eventedge.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.dashboard.DashBoardActivity;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.eventedge.util.ModuleUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.storage.DatabaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityNewTest {

    /**
     * Depth-first search for the first WebView under a view, returning null if there is none.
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
     * Asserts that the current screen is the web view screen before reading its last loaded URL.
     */
    private static String loaded(Flow app) {
        assertTrue(app.current() instanceof WebViewActivityNew);
        return shadowOf(webView(app.current().getWindow().getDecorView())).getLastLoadedUrl();
    }

    private static void back(Flow app) throws Exception {
        app.current().onBackPressed();
        app.settle();
    }

    /**
     * Updates this event's fb_page_url setting in place; the test uses it for a page name and for
     * an empty value.
     */
    private static void setFacebookPage(String value) throws Exception {
        ContentValues v = new ContentValues();
        v.put("setting_value", value);
        DatabaseUtil.getDatabaseInstance().update("social_settings", v, "setting_name = ? AND fk_event_id = ?",
                new String[] {"fb_page_url", EventEdgeApplication.EVENT_ID});
    }

    /**
     * The Facebook tile opens the event's page (a bare page name becomes a Facebook
     * address; no page only says so); the live tile and a live deep link open the live pages, made
     * https, with the app's parameters.
     */
    @Test
    public void facebookAndLivePagesOpenInTheWebView() throws Exception {
        Flow app = new Flow().toDashboard();
        app.openTile("Facebook");
        assertEquals("https://www.facebook.com/devsummit", loaded(app));
        assertTrue(app.text().contains("Facebook"));
        back(app);

        setFacebookPage("devsummit.harbour");
        app.openTile("Facebook");
        assertEquals("https://www.facebook.com/devsummit.harbour", loaded(app));
        back(app);
        setFacebookPage("");
        app.openTile("Facebook");
        // With an empty page setting, the tile stays on the dashboard and only shows a toast.
        assertTrue(app.current() instanceof DashBoardActivity);
        assertEquals("facebook url is not set", ShadowToast.getTextOfLatestToast());

        // The live pages' base is the app's base URL with http switched to https, followed by the
        // live device path.
        String live = UrlUtil.EE_BASE_URL.replaceFirst("^http://", "https://") + "new_ee/live/device/";
        app.openTile("Live poll");
        assertTrue(loaded(app), loaded(app).startsWith(live + "agenda_list.php?"));
        assertTrue(app.text().contains("Live poll"));
        back(app);
        // Feature 48 with record 505 deep-links to the access code page, and its query string must
        // not be empty.
        ModuleUtil.openDetail(app.current(), 48, 505);
        app.settle();
        assertTrue(loaded(app), loaded(app).startsWith(live + "access_code.php?"));
        assertFalse(loaded(app).equals(live + "access_code.php?"));
    }

    /**
     * A page with back and share: web links stay in the view, other schemes go to their
     * apps; share opens the composer with the page's address; without a title the page's own shows.
     */
    @Test
    public void pageKeepsWebLinksHandsOutOthersAndShares() throws Exception {
        Flow app = new Flow().toDashboard();
        String url = UrlUtil.EE_BASE_URL + "pages/conduct.html";
        // Launched with a null title, so the heading comes from the title the chrome client
        // reports.
        app.launch(WebViewActivityNew.getIntent(app.current(), url, null, true, true));
        app.settle();
        WebView page = webView(app.current().getWindow().getDecorView());
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The chrome client is handed a page title directly, and that title must then show as the
        // heading.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Code of conduct");
        assertTrue(app.text(), app.text().contains("Code of conduct"));

        // shouldOverrideUrlLoading returns false for a web address, so the view loads it itself;
        // it returns true for mailto, which goes out as an ACTION_VIEW intent with the same data.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, UrlUtil.EE_BASE_URL + "pages/place.html"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@example.com"));
        Intent out = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("mailto:help@example.com", out.getDataString());

        // img_right_1 is the share button, and the composer's text must begin with the page
        // address.
        app.tap("img_right_1");
        app.settle();
        assertTrue(app.current() instanceof SocialStreamNewPostActivity);
        String message = ((EditText) app.find("et_msg")).getText().toString();
        assertTrue(message, message.startsWith(url));
    }
}
