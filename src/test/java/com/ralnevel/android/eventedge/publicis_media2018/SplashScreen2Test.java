/*
 * Robolectric tests of the splash activity's start-up routing. Each test seeds shared preferences,
 * per-event preferences and the stored server config, starts SplashScreen2, and checks which
 * activity it starts next or which dialog it stops at. A new Flow prepares the environment in
 * every test. In the first two tests it also drives the whole running app. route builds the
 * splash, and awaitStart polls the main looper until an activity start or a showing dialog
 * appears. Static application state is shared between tests, including the current event, the
 * debug and single-event flags and the config URL, so the After method puts it back.
 */
package com.ralnevel.android.eventedge.publicis_media2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.dashboard.DashBoardActivity;
import com.ralnevel.android.eventedge.events.EventListActivity;
import com.ralnevel.android.eventedge.languages.LanguageListActivity;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.LogUtil;
import com.ralnevel.android.eventedge.util.ThemeUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import start.Flow;

/**
 * Runs under Robolectric so that activities, dialogs, loopers and preferences work on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreen2Test {

    /**
     * The Robolectric application, used for files, string resources, intents and checks on which
     * activity was started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The splash built by the latest route call; the no-config test calls its dialog callback
     * directly.
     */
    private SplashScreen2 splash;
    /**
     * Set only by the tests that launch the whole app, and closed after each test.
     */
    private Flow flow;

    @After
    public void reset() {
        if (flow != null) flow.close();
        // Clears the current event and the static flags that routing sets, so a later test does
        // not start with them.
        EventEdgeApplication.setCurrentEvent(null);
        EventEdgeApplication.isInDebug = false;
        EventEdgeApplication.singleEvent = false;
        // Restores the config URL, which the no-config test points at an unreachable port.
        UrlUtil.CONFIG_URL = app.getString(R.string.config_url);
    }

    @Test
    public void startLoadsConfigEventsAndAboutPageThenAsksForTheLanguage() throws Exception {
        // With nothing stored yet, the real splash runs against the test host and ends on the
        // language list.
        flow = new Flow().launch();
        assertTrue(flow.current() instanceof LanguageListActivity);
        // The base URL comes from the downloaded config and points at the local test host; the
        // static page URL is that base with devices/ appended.
        assertTrue(UrlUtil.EE_BASE_URL.startsWith("http://localhost:"));
        assertEquals(UrlUtil.EE_BASE_URL + "devices/", UrlUtil.STATIC_PAGE_URL);
        // No login_type override is stored, and the login type that results is Post.
        assertEquals(Constants.AppLoginType.Post, EventEdgeApplication.appLoginType);
        File about = new File(app.getFilesDir(), "mainabout.html");
        // The about page is written in the background, so the test polls up to 100 times at 50 ms,
        // about five seconds, before checking that the file is not empty.
        for (int i = 0; i < 100 && !about.exists(); i++) Thread.sleep(50);
        assertTrue("about page downloaded from the configured host", about.length() > 0);

        // Choosing English and confirming stores language 1 and moves on to the event list, which
        // must show both seeded events.
        flow.tap("English");
        flow.tap("btnRightAction");
        flow.settle();
        assertEquals(1, SharedPreferenceUtil.getInt("selected_language", 0));
        assertTrue(flow.current() instanceof EventListActivity);
        String shown = flow.text();
        assertTrue(shown, shown.contains("DevSummit Harbour") && shown.contains("DevSummit Winter Meetup"));
    }

    @Test
    public void leavingTheLanguageListClosesTheApp() throws Exception {
        flow = new Flow().launch();
        Activity splashScreen = flow.current();
        flow.current().onBackPressed();
        flow.settle();
        // The assertion accepts either the current activity or the one captured before the back
        // press as the one finishing.
        assertTrue(flow.current().isFinishing() || splashScreen.isFinishing());
        // Leaving without a choice keeps selected_language at its default of 0.
        assertEquals(0, SharedPreferenceUtil.getInt("selected_language", 0));
    }

    @Test
    public void noLoginEventAsksForTheAppPinBeforeTheEventList() throws Exception {
        // Event 102 has no log id here, and with an access code stored the splash stops at the PIN
        // dialog instead of starting an activity.
        prepare("102", null);
        SharedPreferenceUtil.putValue("access_code", "4321");
        SharedPreferenceUtil.save();
        assertNull(route());
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin.isShowing());
        EditText field = pin.findViewById(R.id.etPin);
        // A PIN that differs from the stored access code keeps the dialog open and leaves the
        // APP_PIN flag unset.
        field.setText("1111");
        ((AlertDialog) pin).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("a wrong PIN keeps the dialog", pin.isShowing());
        assertFalse(SharedPreferenceUtil.getBoolean(SplashScreen2.APP_PIN, false));

        // The matching PIN sets APP_PIN, and the splash then starts the event list, as the event
        // has no log id.
        field.setText("4321");
        ((AlertDialog) pin).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(SharedPreferenceUtil.getBoolean(SplashScreen2.APP_PIN, false));
        // awaitStart is called directly because the splash is already built; it picks up the start
        // that followed the dialog.
        assertEquals(EventListActivity.class.getName(), awaitStart().getComponent().getClassName());
    }

    @Test
    public void noLoginEventWithItsDataGoesStraightToTheDashboard() throws Exception {
        // Unlike the test above, no access code is stored and event 102 has log id 9, so the
        // splash goes straight to the dashboard and marks the intent as coming from the splash.
        prepare("102", "9");
        Intent next = route();
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(DashBoardActivity.ARG_FROM_SPLASH_SCREEN, false));
    }

    @Test
    public void preLoginRoutesByTheAppWideLoginState() throws Exception {
        // storeConfig switches login_type to the pre-login value and marks the stored copy as
        // newer than the server's, so the splash works with the edited value.
        prepare("101", "9");
        storeConfig("login_type", Constants.Api.SignUp.APP_LOGIN_PRE);
        Intent next = route();
        assertEquals(Constants.AppLoginType.Pre, EventEdgeApplication.appLoginType);
        // Not logged in, the user is sent to login with the Pre type and the event id.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Constants.AppLoginType.Pre, next.getSerializableExtra(LoginActivity.ARG_LOGIN_TYPE));
        assertEquals("101", next.getStringExtra(LoginActivity.ARG_EVENT_ID));

        // logged in under "-1" (not under the event)
        EventPreferenceUtil.savePreference("logged_in", "1", "-1");
        // For the Pre type the login state is read under "-1", so this login alone is enough to
        // reach the dashboard for event 101 with log id 9.
        assertEquals(DashBoardActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void postLoginRoutesByTheEventLoginAndItsData() throws Exception {
        prepare("101", "9");
        // Event 101 uses the default Post login; with no login stored it lands on the event list
        // even though a log id exists.
        assertEquals("login-required event not logged in", EventListActivity.class.getName(), route().getComponent().getClassName());

        EventPreferenceUtil.savePreference("logged_in", "1", "101");
        // Redirect extras set on the splash's own intent must reach the dashboard unchanged:
        // policy 28 and detail id 302.
        Intent push = new Intent(app, SplashScreen2.class).putExtra("eventID", "101")
                .putExtra(EventEdgeApplication.REDIRECT_POLICY, 28).putExtra(EventEdgeApplication.REDIRECT_DETAIL_ID, "302");
        Intent next = route(push);
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("redirect passed on", 28, next.getIntExtra(EventEdgeApplication.REDIRECT_POLICY, 0));
        assertEquals("302", next.getStringExtra(EventEdgeApplication.REDIRECT_DETAIL_ID));

        // A log id of "0" counts as no data, so even a logged-in user goes back to the event list.
        EventPreferenceUtil.savePreference("log_id", "0", "101");
        assertEquals("no data yet", EventListActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void withoutAnyConfigTheSplashReportsNoInternetAndOkCloses() throws Exception {
        // Only prepares the environment: nothing is launched and no config is stored.
        new Flow();
        // There is no server on port 1, so the config download fails; with no stored config, the
        // splash shows an error dialog.
        UrlUtil.CONFIG_URL = "http://localhost:1/config.json";
        assertNull(route());
        Dialog error = ShadowDialog.getLatestDialog();
        assertNotNull(error);
        assertTrue(error.isShowing());
        // Calling the dialog callback for the positive button, with id 0, finishes the splash.
        splash.onPositiveButtonClicked(0);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loadURLsTakesTheStoredConfig() throws Exception {
        new Flow();
        // loadURLs reads only the stored config and returns false while none is stored.
        assertFalse("no config yet", UrlUtil.loadURLs(app));
        // loadBaseUrlIfChanged downloads the config and returns true the first time, then returns
        // false while the server's Last-Modified value stays the same.
        assertTrue("first download", SplashScreen2.loadBaseUrlIfChanged(app, true));
        assertFalse("same Last-Modified: nothing to reload", SplashScreen2.loadBaseUrlIfChanged(app, true));
        // The sync interval is stored in milliseconds: 15 * 60 * 1000 = 900000, which is fifteen
        // minutes.
        assertEquals(15 * 60 * 1000L, SharedPreferenceUtil.getLong("sync_interval", 0));
        // The analytics URL is the base URL, then analytics/, then the path from the resource.
        assertEquals(UrlUtil.EE_BASE_URL + "analytics/" + app.getString(R.string.analytics_upload_url), UrlUtil.ANALYTICS_UPLOAD_URL);
        assertTrue(SharedPreferenceUtil.getBoolean("multi_lang", false));
        assertEquals(0xFF1F4E79, ThemeUtil.appColor);

        // Edits go to the stored copy, and loadURLs then re-reads it without any download.
        JSONObject config = new JSONObject(SharedPreferenceUtil.getString("server-config-data", ""));
        config.getJSONObject("ee").put("app_color", "1F4E79").put("android_event_id", "102").put("event_id", "")
                .put("login_type", "other");
        store(config);
        assertTrue(UrlUtil.loadURLs(app));
        // With the bare six-digit colour, appColor is -1, whereas the first download gave the
        // opaque 0xFF1F4E79. The unknown login_type falls back to Post, and android_event_id makes
        // the app single-event on 102.
        assertEquals(-1, ThemeUtil.appColor);
        assertEquals(Constants.AppLoginType.Post, EventEdgeApplication.appLoginType);
        assertTrue(EventEdgeApplication.singleEvent);
        assertEquals("102", EventEdgeApplication.EVENT_ID);

        // another configured event: the old event's session is dropped
        EventPreferenceUtil.savePreference("log_id", "9", "102");
        config.getJSONObject("ee").put("event_id", "101");
        store(config);
        assertTrue(UrlUtil.loadURLs(app));
        // The newly configured event becomes the current event id, and event 102 loses its log id.
        assertEquals("101", SharedPreferenceUtil.getString("current_event_id", null));
        assertNull(EventPreferenceUtil.getPreference("log_id", "102"));
        assertFalse("the stored config went with the session", UrlUtil.loadURLs(app));

        store(new JSONObject().put("ee", new JSONObject()));
        assertFalse("an empty ee block is no config", UrlUtil.loadURLs(app));
    }

    @Test
    public void logSwitchTurnsOnDebugModeAndExportEmptiesTheLog() throws Exception {
        prepare("102", "9");
        SharedPreferenceUtil.putValue("key_log_on_off", true);
        SharedPreferenceUtil.save();
        // The tmp directory is created first, and the splash makes the logs folder beneath it when
        // the log switch is on.
        new File(EventEdgeApplication.tmpFileUrl).mkdirs();
        route();
        assertTrue(EventEdgeApplication.isInDebug);
        File logs = new File(EventEdgeApplication.tmpFileUrl + "logs");
        assertTrue(logs.isDirectory());
        // Writes five bytes, "line" plus a newline, so the exported backup is expected to be
        // exactly 5 bytes long.
        try (FileWriter w = new FileWriter(new File(logs, "logcat.log"))) {
            w.write("line\n");
        }
        // exportLog returns the path of the backup it wrote, and the live log is emptied
        // afterwards.
        String backup = LogUtil.exportLog();
        assertEquals(5, new File(backup).length());
        assertEquals(0, new File(logs, "logcat.log").length());
    }

    /** The host, the seeded events in the database (language 1 chosen) and the current event with its log id. */
    private void prepare(String eventId, String logId) throws Exception {
        new Flow();
        SharedPreferenceUtil.putValue("selected_language", 1);
        SharedPreferenceUtil.putValue("current_event_id", eventId);
        SharedPreferenceUtil.save();
        // A null logId leaves the event without a log id, which the routing tests treat as having
        // no data.
        if (logId != null) EventPreferenceUtil.savePreference("log_id", logId, eventId);
    }

    /** Stores the server's config with one "ee" value changed, newer than the server's copy. */
    private void storeConfig(String key, String value) throws Exception {
        // Fetches the server's config first so that there is a stored copy to edit.
        SplashScreen2.loadBaseUrlIfChanged(app, false);
        JSONObject config = new JSONObject(SharedPreferenceUtil.getString("server-config-data", ""));
        config.getJSONObject("ee").put(key, value);
        store(config);
        // Long.MAX_VALUE as the stored Last-Modified value makes the stored copy count as newer
        // than anything the server reports.
        SharedPreferenceUtil.putValue("last-modified:baseurl", Long.MAX_VALUE);
        SharedPreferenceUtil.save();
    }

    /**
     * Replaces the whole stored server config with the given JSON and saves it at once.
     */
    private static void store(JSONObject config) {
        SharedPreferenceUtil.putValue("server-config-data", config.toString());
        SharedPreferenceUtil.save();
    }

    private Intent route() throws Exception {
        // A plain start intent for the splash, with no extras.
        return route(new Intent(app, SplashScreen2.class));
    }

    /** Starts the splash and returns the activity it goes on to, or null when it stops at a dialog. */
    private Intent route(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, and the field keeps it for
        // tests that act on it afterwards.
        splash = Robolectric.buildActivity(SplashScreen2.class, intent).setup().get();
        return awaitStart();
    }

    /**
     * Part of the splash's work finishes off the main thread, so this polls up to 300 times at 50
     * ms, about 15 seconds. Each round runs pending main-looper tasks, then returns the next
     * started activity, or null once a dialog is showing.
     */
    private Intent awaitStart() throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // A started activity takes precedence over a dialog found in the same round.
            if (next != null) return next;
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) return null;
            Thread.sleep(50);
        }
        // If neither outcome appears within the polling window, the test fails.
        throw new AssertionError("the splash went nowhere");
    }
}
