/*
 * Drives the app through its real screens with a Flow, using tap, type, settle, current and text,
 * from launch to an event's dashboard. It covers an event that needs login: language choice, a
 * wrong then a good PIN, registration, first download and coach marks. It also covers an event
 * with no login, a new attendee who must fill in a profile, a single-event config, and the
 * pre-login account tab. Most tests start from toEventList. Two tests first rewrite the stored
 * server config through storeConfig and then launch. The static singleEvent flag and the open flow
 * are reset after each test.
 */
package com.ralnevel.android.eventedge.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.view.View;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.coachmark.CoachMarkActivity;
import com.ralnevel.android.eventedge.dashboard.DashBoardActivity;
import com.ralnevel.android.eventedge.languages.LanguageListActivity;
import com.ralnevel.android.eventedge.publicis_media2018.LoginActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.publicis_media2018.SplashScreen2;
import com.ralnevel.android.eventedge.social.ProfileActivity;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class EventListActivityTest {

    /**
     * Kept in a field so reset can close it even when an assertion fails partway through a test.
     */
    private Flow app;

    @After
    public void reset() {
        // The single-event test leaves this static flag true; clearing it sends later tests down
        // the event-list path again.
        EventEdgeApplication.singleEvent = false;
        if (app != null) app.close();
    }

    @Test
    public void loginRequiredEventGoesThroughLoginRegistrationFirstSyncAndCoachMarks() throws Exception {
        app = toEventList();
        String list = app.text();
        // The list must show the event and both the Now and Past section titles; the whole screen
        // text is the failure message.
        assertTrue(list, list.contains("DevSummit Harbour") && list.contains("Now") && list.contains("Past"));

        app.tap("DevSummit Harbour");
        app.settle();
        assertTrue(app.current() instanceof LanguageListActivity);
        app.tap("Français");
        app.tap("btnRightAction");
        app.settle();
        // Choosing Français on the event's own language list stores language id 2 for event 101
        // before the login screen opens.
        assertEquals(2, EventPreferenceUtil.getInt("language_id", "101"));
        assertTrue(app.current() instanceof LoginActivity);

        // Login takes two submits on the same screen: the email first, then the PIN.
        app.type("login_email", "alex@example.com");
        app.tap("login_submit");
        app.settle();
        app.type("login_pin", "99999");
        app.tap("login_submit");
        app.settle();
        // A wrong PIN raises a dialog in the event's chosen language, and it has to be dismissed
        // before the retry can be typed.
        assertTrue("in the event's language", app.text().contains("PIN n'est pas correct"));
        ShadowDialog.getLatestDialog().dismiss();
        app.type("login_pin", "$PIN");
        app.tap("login_submit");
        app.settle();

        // After a good PIN and before the coach marks, all of these must hold: a device key, the
        // logged-in flag and profile status 2. The language choice must be kept, and the first
        // download must have moved log_id off its default 0 and filled event_home_page rows.
        assertTrue(app.current() instanceof CoachMarkActivity);
        assertFalse(EventPreferenceUtil.getString("device_key", "101", "").isEmpty());
        assertTrue(EventPreferenceUtil.getBoolean("logged_in", "101"));
        assertEquals("2", EventPreferenceUtil.getPreference("profile_status", "101"));
        assertEquals("the event's language survives registration", 2, EventPreferenceUtil.getInt("language_id", "101"));
        assertFalse("first download done", EventPreferenceUtil.getString("log_id", "101", "0").equals("0"));
        assertTrue(count("event_home_page", "101") > 0);
        app.tap("Skip");
        app.settle();
        assertTrue(app.current() instanceof DashBoardActivity);
        assertEquals("101", EventEdgeApplication.EVENT_ID);
    }

    @Test
    public void refreshedListAndNoLoginEventNeedNoAccount() throws Exception {
        app = toEventList();
        // Event 102 is deleted locally and event_master's last-modified marker is reset to "-1".
        // The refresh button is then expected to fetch the full list again and bring back exactly
        // one row for 102.
        DatabaseUtil.getDatabaseInstance().delete("event_master", "event_id = ?", new String[] {"102"});
        CommonsDAO.resetLastModified("event_master", "-1");
        app.tap("btnRightAction");
        app.settle();
        assertEquals(1, DatabaseUtils.queryNumEntries(DatabaseUtil.getDatabaseInstance(), "event_master", "event_id = '102'"));

        // Event 102 sits under the Past section. It needs no account, so it opens straight to the
        // dashboard with a device key but with the login flag still false.
        app.tap("Past");
        app.settle();
        app.tap("DevSummit Winter Meetup");
        app.settle();
        assertTrue(app.current() instanceof DashBoardActivity);
        assertEquals("102", EventEdgeApplication.EVENT_ID);
        assertFalse(EventPreferenceUtil.getString("device_key", "102", "").isEmpty());
        assertFalse(EventPreferenceUtil.getBoolean("logged_in", "102"));
    }

    @Test
    public void newAttendeeCompletesTheProfileBeforeTheFirstSync() throws Exception {
        app = toEventList();
        app.tap("DevSummit Harbour");
        app.settle();
        app.tap("English");
        app.tap("btnRightAction");
        app.settle();
        // A nanoTime suffix gives an address no earlier run used; for it, the good PIN is expected
        // to open the profile form instead of the coach marks.
        String email = "newcomer" + System.nanoTime() + "@example.com";
        app.type("login_email", email);
        app.tap("login_submit");
        app.settle();
        app.type("login_pin", "$PIN");
        app.tap("login_submit");
        app.settle();
        assertTrue(app.current() instanceof ProfileActivity);
        app.type("profile_first_name", "Nora");
        app.type("profile_last_name", "Newcomer");
        app.tap("profile_save");
        app.settle();
        // Saving the profile sets status 2 and runs the first download, which moves log_id off 0,
        // before the coach marks show.
        assertEquals("2", EventPreferenceUtil.getPreference("profile_status", "101"));
        assertFalse(EventPreferenceUtil.getString("log_id", "101", "0").equals("0"));
        app.tap("Skip");
        app.settle();
        assertTrue(app.current() instanceof DashBoardActivity);
        assertTrue(app.text().contains("Nora"));
    }

    @Test
    public void singleEventConfigOpensItsEventWithoutTheList() throws Exception {
        app = new Flow();
        // With event_id 102 in the stored config, launch skips the list and opens event 102's
        // dashboard, with the switch-event button gone.
        storeConfig("event_id", "102");
        app.launch();
        assertTrue(EventEdgeApplication.singleEvent);
        assertTrue(app.current() instanceof DashBoardActivity);
        assertEquals("102", EventEdgeApplication.EVENT_ID);
        assertEquals(View.GONE, app.current().findViewById(R.id.btnSwitchEvent).getVisibility());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void preLoginAccountTabListsAddsAndRemovesEmailsThenSignsOut() throws Exception {
        app = new Flow();
        // With login_type "pre", launch opens the login screen before any event list, and a good
        // PIN leads to the event list.
        storeConfig("login_type", "pre");
        app.launch();
        assertTrue(app.current() instanceof LoginActivity);
        app.type("login_email", "alex@example.com");
        app.tap("login_submit");
        app.settle();
        app.type("login_pin", "$PIN");
        app.tap("login_submit");
        app.settle();
        assertTrue(app.current() instanceof EventListActivity);

        app.tap("My profile");
        app.settle();
        String tab = app.text();
        // The account tab must list the app version, the signed-in email and a second address
        // already linked to that account.
        assertTrue(tab, tab.contains(EventEdgeApplication.versionName) && tab.contains("alex@example.com")
                && tab.contains("alex.morgan@work.example"));

        // Adding an email reuses the email-then-PIN login screen; afterwards the event list is
        // back and shows the new address.
        String added = "alex" + System.nanoTime() + "@example.com";
        app.tap("lblAddnewEmail");
        app.settle();
        app.type("login_email", added);
        app.tap("login_submit");
        app.settle();
        app.type("login_pin", "$PIN");
        app.tap("login_submit");
        app.settle();
        assertTrue(app.current() instanceof EventListActivity);
        assertTrue(app.text().contains(added));

        // The delete button sits in the same row as the address text, so it is reached through
        // that text view's parent.
        View delete = (View) app.find(added).getParent();
        delete.findViewById(R.id.deleteEmail).performClick();
        app.settle();
        assertFalse(app.text().contains(added));

        // Sign-out asks for confirmation. After Yes, the global login flag and email under event
        // id "-1" are cleared, and the app starts over at the language list, as the server's
        // config asks for post-login.
        app.tap("lblSignOut");
        app.tap("Yes");
        app.settle();
        assertFalse(EventPreferenceUtil.getBoolean("logged_in", "-1"));
        assertEquals(null, EventPreferenceUtil.getPreference("user_email", "-1"));
        assertTrue("the app starts again (config from the server: post-login)", app.current() instanceof LanguageListActivity);
    }

    /**
     * Starts a fresh flow, picks English and confirms, and fails unless the event list opens; the
     * list tests begin from here.
     */
    private static Flow toEventList() throws Exception {
        Flow app = new Flow().launch();
        app.tap("English");
        app.tap("btnRightAction");
        app.settle();
        assertTrue(app.current() instanceof EventListActivity);
        return app;
    }

    /** Keeps the server's config with one "ee" value changed (newer than the server's copy), language 1 chosen. */
    static void storeConfig(String key, String value) throws Exception {
        // Loads the server config into preferences first, so server-config-data holds JSON with an
        // "ee" object that can be edited.
        SplashScreen2.loadBaseUrlIfChanged(RuntimeEnvironment.getApplication(), false);
        JSONObject config = new JSONObject(SharedPreferenceUtil.getString("server-config-data", ""));
        config.getJSONObject("ee").put(key, value);
        SharedPreferenceUtil.putValue("server-config-data", config.toString());
        // Long.MAX_VALUE is the largest timestamp a long can hold, so no server copy can compare
        // as newer than the edited one.
        SharedPreferenceUtil.putValue("last-modified:baseurl", Long.MAX_VALUE);
        SharedPreferenceUtil.putValue("selected_language", 1);
        // Called after all three puts, so every value is written before the test launches the app.
        SharedPreferenceUtil.save();
    }

    private static long count(String table, String eventId) throws Exception {
        // The table name goes into the query as given; only the event id is bound as an argument.
        return DatabaseUtils.queryNumEntries(DatabaseUtil.getDatabaseInstance(), table, "fk_event_id = ?", new String[] {eventId});
    }
}
