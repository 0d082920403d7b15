/*
 * Tests the dashboard: each tile opens its screen, tags with no screen do nothing, the top-bar
 * badges and buttons, manual and timed sync, the banners, the debug database copy and leaving with
 * Back. It also covers tiles added through a later update, the lead scanner tile, forced logout,
 * and login-only tiles on an event the attendee is not logged into. The After method resets the
 * debug flag and the static pager position, which would otherwise carry into the next test. Sync
 * completion is observed with a local broadcast receiver that counts SyncUpdates intents. A
 * network failure is forced by pointing a static base URL at a failing address and restoring it in
 * a finally block.
 */
package com.ralnevel.android.eventedge.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.about.AboutListActivity;
import com.ralnevel.android.eventedge.about.AboutSponsorsActivity;
import com.ralnevel.android.eventedge.chat.ChatActivity;
import com.ralnevel.android.eventedge.cityguide.CityGuideActivity;
import com.ralnevel.android.eventedge.cms.CMSListActivity;
import com.ralnevel.android.eventedge.events.EventListActivity;
import com.ralnevel.android.eventedge.exhibitor.ExhibitorActivity;
import com.ralnevel.android.eventedge.exhibitormap.ExhibitorMapActivity;
import com.ralnevel.android.eventedge.flickr.FlickersActivity;
import com.ralnevel.android.eventedge.flickrinsta.FlickersInstagramActivity;
import com.ralnevel.android.eventedge.gamification.GamificationActivity;
import com.ralnevel.android.eventedge.gamification.team.GamificationTeamActivity;
import com.ralnevel.android.eventedge.groupchat.GroupChatActivity;
import com.ralnevel.android.eventedge.instagram.InstagramActivity;
import com.ralnevel.android.eventedge.maps.InteractiveMapActivity;
import com.ralnevel.android.eventedge.materials.MaterialListActivity;
import com.ralnevel.android.eventedge.messageboard.MsgBoardDAO;
import com.ralnevel.android.eventedge.messageboard.MsgBoardListActivity;
import com.ralnevel.android.eventedge.photostream.PhotoStreamActivity;
import com.ralnevel.android.eventedge.pod.PodListActivity;
import com.ralnevel.android.eventedge.profiles.ProfileListActivity;
import com.ralnevel.android.eventedge.publicis_media2018.LoginActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.qr.MainQRActivity;
import com.ralnevel.android.eventedge.rss.RssListActivity;
import com.ralnevel.android.eventedge.schedule.ScheduleActivity;
import com.ralnevel.android.eventedge.schedule.ScheduleDetailsActivity;
import com.ralnevel.android.eventedge.social.NotificationDAO;
import com.ralnevel.android.eventedge.social.MainProfileActivity;
import com.ralnevel.android.eventedge.social.stream.SocailStreamActivity;
import com.ralnevel.android.eventedge.speakers.SpeakerActivity;
import com.ralnevel.android.eventedge.survey.SurveyMainListActivity;
import com.ralnevel.android.eventedge.travel.TravelDetailActivity;
import com.ralnevel.android.eventedge.twitter.TwitterActivity;
import com.ralnevel.android.eventedge.universalsearch.UniversalSearchActivity;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.eventedge.venuemaps.VenueDetailsActivity;
import com.ralnevel.android.eventedge.videos.VideoListActivity;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTest {

    private Flow app;

    @After
    public void close() {
        // Both are static; debug mode and the remembered page would otherwise leak into the next
        // test.
        EventEdgeApplication.isInDebug = false;
        DashBoardActivity.pagePos = 0;
        if (app != null) app.close();
    }

    @Test
    public void everyTileOpensItsScreen() throws Exception {
        app = new Flow().toDashboard();
        DashBoardActivity dashboard = (DashBoardActivity) app.current();
        ViewPager pager = dashboard.findViewById(R.id.dashboardpager);
        // At nine tiles a page, four pages hold between 28 and 36 tiles; for example, 34 tiles
        // fill pages of 9, 9, 9 and 7.
        assertEquals("34 tiles, nine a page", 4, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        app.settle();
        // The chosen page is kept in the static pagePos.
        assertEquals(2, DashBoardActivity.pagePos);

        // Each pair is a tile label and the exact activity class it must open; several labels
        // share a class, such as Sessions and My sessions, or Facebook and Live poll.
        Object[][] tiles = {
            {"Sessions", ScheduleActivity.class}, {"My sessions", ScheduleActivity.class}, {"Speakers", SpeakerActivity.class},
            {"Exhibitors", ExhibitorMapActivity.class}, {"Startup alley", ExhibitorActivity.class}, {"Maps", InteractiveMapActivity.class},
            {"Venue", VenueDetailsActivity.class}, {"Sponsors", AboutSponsorsActivity.class}, {"About", AboutListActivity.class},
            {"Messages", MsgBoardListActivity.class}, {"Chat", ChatActivity.class}, {"Groups", GroupChatActivity.class},
            {"Stream", SocailStreamActivity.class}, {"Attendees", ProfileListActivity.class}, {"Surveys", SurveyMainListActivity.class},
            {"Challenges", GamificationActivity.class}, {"Leaderboard", GamificationActivity.class},
            {"Team challenge", GamificationTeamActivity.class}, {"Videos", VideoListActivity.class},
            {"Documents", MaterialListActivity.class}, {"Event guide", CMSListActivity.class}, {"Organisers", AboutListActivity.class},
            {"City guide", CityGuideActivity.class}, {"My travel", TravelDetailActivity.class}, {"Photos", PhotoStreamActivity.class},
            {"Instagram", InstagramActivity.class}, {"Flickr", FlickersActivity.class}, {"Photo wall", FlickersInstagramActivity.class},
            {"Facebook", WebViewActivityNew.class}, {"News", RssListActivity.class}, {"Live poll", WebViewActivityNew.class},
            {"Pods", PodListActivity.class}, {"Twitter", TwitterActivity.class}};
        for (Object[] tile : tiles) {
            app.openTile((String) tile[0]);
            // assertSame on the class object, so a subclass of the expected activity would fail.
            assertSame((String) tile[0], tile[1], app.current().getClass());
            app.current().finish();
            app.settle();
            // A screen may leave a dialog over the dashboard; dismissing it keeps the next tile
            // tap off the dialog.
            Dialog left = ShadowDialog.getLatestDialog();
            if (left != null) left.dismiss();
            // Every tile returns to this same dashboard instance, so no tile may recreate it.
            assertSame(dashboard, app.current());
        }
        assertNull("lead capture stays hidden until unlocked", app.find("Leads"));
        // Tags that match no screen on this event; after each click the dashboard must still be
        // current.
        for (String nothing : new String[] {"33", "21", "27", "9999"}) {
            // The click listener is driven with a bare View that carries only a tag.
            View v = new View(dashboard);
            v.setTag(nothing);
            dashboard.clickListener.onClick(v);
            app.settle();
            assertSame(nothing, dashboard, app.current());
        }
    }

    @Test
    public void topBarBadgesBannersAndLeaving() throws Exception {
        app = new Flow().toDashboard();
        DashBoardActivity dashboard = (DashBoardActivity) app.current();
        String home = app.text();
        assertTrue(home, home.contains("Alex") && home.contains("SESSIONS"));

        // unread badge (at most 99; what this attendee has read is kept by the server), cleared on tap
        int unread = MsgBoardDAO.getUnreadCount("101");
        if (unread > 0) assertEquals(String.valueOf(Math.min(unread, 99)), dashboard.messageBoardBadge.getText().toString());
        else assertEquals(View.GONE, dashboard.messageBoardBadge.getVisibility());
        app.openTile("Messages");
        // Opening Messages hides the badge before the screen is closed.
        assertEquals(View.GONE, dashboard.messageBoardBadge.getVisibility());
        app.current().finish();
        app.settle();

        // manual sync: its end is broadcast to open screens; a failed one says so
        final AtomicInteger synced = new AtomicInteger();
        // Counts every SyncUpdates broadcast; the test compares the count before and after each
        // trigger.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced.incrementAndGet();
            }
        };
        LocalBroadcastManager.getInstance(dashboard).registerReceiver(receiver, new IntentFilter("com.ralnevel.android.eventedge.SyncUpdates"));
        app.tap("btnSyncUpdate");
        // Settles in steps of 0.1, at most 100 times, until the first broadcast arrives.
        for (int i = 0; i < 100 && synced.get() == 0; i++) app.settle(0.1);
        assertTrue(synced.get() > 0);
        String base = UrlUtil.EE_BASE_URL;
        // A local address where the connection fails, so the second sync cannot reach the server.
        UrlUtil.EE_BASE_URL = "http://localhost:1/";
        try {
            app.tap("btnSyncUpdate");
            // Stops early if a second broadcast arrives, otherwise after 100 steps.
            for (int i = 0; i < 100 && synced.get() == 1; i++) app.settle(0.1);
        } finally {
            UrlUtil.EE_BASE_URL = base;
        }
        // The no-internet message must be the latest toast once the failed sync has ended.
        assertEquals(dashboard.getString(R.string.err_msg_no_internet), ShadowToast.getTextOfLatestToast());
        LocalBroadcastManager.getInstance(dashboard).unregisterReceiver(receiver);

        app.tap("btnUniversalSearch");
        app.settle();
        assertTrue(app.current() instanceof UniversalSearchActivity);
        app.current().finish();
        app.settle();
        app.tap("btnSwitchEvent");
        app.settle();
        assertTrue(app.current() instanceof EventListActivity);
        // Back from the event list returns to the dashboard.
        app.tap("img_back");
        app.settle();
        android.widget.TextView count = dashboard.findViewById(R.id.txtNotification);
        // The notification badge shows the exact count, or is hidden when it is zero.
        if (NotificationDAO.getNotificationCount() > 0) assertEquals(String.valueOf(NotificationDAO.getNotificationCount()), count.getText().toString());
        else assertEquals(View.GONE, count.getVisibility());
        app.tap("Alex");
        app.settle();
        assertTrue(app.current() instanceof MainProfileActivity);
        app.current().finish();
        app.settle();

        // module top bar: home goes up to the dashboard, which syncs
        app.openTile("Speakers");
        // img_left_2 is the home button on a module's top bar; it brings back a dashboard with
        // ARG_HOME_MENU set.
        app.tap("img_left_2");
        app.settle();
        assertTrue(app.current() instanceof DashBoardActivity);
        assertTrue(app.current().getIntent().getBooleanExtra(DashBoardActivity.ARG_HOME_MENU, false));
        app.current().finish();
        app.settle();

        // banners in their time window: a record or a link
        ViewGroup flipper = dashboard.findViewById(R.id.bottomBarFlipper);
        // Two banners fall inside their time window: the first opens a session record, the second
        // a link in the web view.
        assertEquals(2, flipper.getChildCount());
        flipper.getChildAt(0).performClick();
        app.settle();
        assertTrue(app.current() instanceof ScheduleDetailsActivity);
        app.current().finish();
        app.settle();
        flipper.getChildAt(1).performClick();
        app.settle();
        assertTrue(app.current() instanceof WebViewActivityNew);
        app.current().finish();
        app.settle();

        // debug build: a long press on search copies the database out for sharing; a short sync
        // interval: the timer syncs on its own
        EventEdgeApplication.isInDebug = true;
        // The interval is stored as a long and saved before the relaunch, after which the new
        // dashboard must broadcast a sync without any tap.
        SharedPreferenceUtil.putValue("sync_interval", 300L);
        SharedPreferenceUtil.save();
        // Registered again, because it was removed after the manual sync checks.
        LocalBroadcastManager.getInstance(dashboard).registerReceiver(receiver, new IntentFilter("com.ralnevel.android.eventedge.SyncUpdates"));
        int before = synced.get();
        app.launch(new Intent(dashboard, DashBoardActivity.class));
        for (int i = 0; i < 100 && synced.get() == before; i++) app.settle(0.1);
        assertTrue("timed sync", synced.get() > before);
        LocalBroadcastManager.getInstance(dashboard).unregisterReceiver(receiver);
        // The copy is named after the app's dbname string in external storage and must not be
        // empty.
        app.current().findViewById(R.id.btnUniversalSearch).performLongClick();
        assertTrue(new File(Environment.getExternalStorageDirectory(), dashboard.getString(R.string.dbname)).length() > 0);
        app.current().finish();
        app.settle();

        // Back at the task root leaves the app and ends the analytics session
        dashboard.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        // isFinishing shows that Back at the task root finished the dashboard.
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void newTilesFromTheQueryLogReloadAndForcedLogoutEndsTheSession() throws Exception {
        app = new Flow().toDashboard();
        DashBoardActivity dashboard = (DashBoardActivity) app.current();
        // Adds a menu row for new feature 6001 on event 101, with a modified time far ahead.
        DatabaseUtil.getDatabaseInstance().execSQL("INSERT INTO event_home_page (menu_id, fk_feature_id, menu_name, listing_menu_title, status, "
                + "fk_event_id, sort_order, modified) VALUES (?,?,?,?,?,?,?,?)", new Object[] {1999, 6001, "Talks", "Recorded talks", "A",
                101, 0, "2099-01-01 00:00:00"});
        // The two state callbacks, in this order, make this dashboard finish and a new one show
        // the added tile.
        dashboard.onStateChange(6);
        dashboard.onStateChange(7);
        app.settle();
        assertTrue(dashboard.isFinishing());
        assertTrue(app.current() instanceof DashBoardActivity);
        // The new tile shows its listing title in upper case.
        assertTrue(app.text().contains("RECORDED TALKS"));

        // the lead scanner unlocked (profile screen): the dashboard reloads with its tile
        DashBoardDAO.updateModuleStatus("50");
        SharedPreferenceUtil.putValue("unlockQRCode", true);
        SharedPreferenceUtil.save();
        // The test depends on the round trip through another screen for the dashboard to show
        // Leads.
        app.openTile("Speakers");
        app.current().finish();
        app.settle();
        app.openTile("Leads");
        assertTrue(app.current() instanceof MainQRActivity);
        app.current().finish();
        app.settle();

        // INSERT OR REPLACE keeps a single force_logout row for event 101, whatever the seed
        // holds.
        DatabaseUtil.getDatabaseInstance().execSQL("INSERT OR REPLACE INTO event_settings (setting_name, setting_value, fk_event_id, status, modified) "
                + "VALUES (?,?,?,?,?)", new Object[] {"force_logout", "2000-01-01 00:00:00", 101, "A", "2024-01-01 00:00:00"});
        app.openTile("Speakers");
        app.current().finish();
        app.settle();
        // Coming back from a screen, the dashboard shows the reset-app message.
        assertTrue(app.text(), app.text().contains(dashboard.getString(R.string.force_logout_message_reset_app)));
        app.tap("OK");
        app.settle();
        // After OK, event 101 is logged out, the event id is cleared, no_force_logout is set and
        // the event list is shown.
        assertFalse(EventPreferenceUtil.getBoolean("logged_in", "101"));
        assertNull(EventEdgeApplication.EVENT_ID);
        assertTrue(SharedPreferenceUtil.getBoolean("no_force_logout", false));
        Activity now = app.current();
        assertTrue(now.getClass().getName(), now instanceof EventListActivity);
    }

    @Test
    public void loginTilesSendLoggedOutAttendeesToTheLogin() throws Exception {
        // Starts from the launch screen instead of toDashboard, so there is no login for the past
        // event picked here.
        app = new Flow().launch();
        app.tap("English");
        app.tap("btnRightAction");
        app.settle();
        app.tap("Past");
        app.settle();
        app.tap("DevSummit Winter Meetup");
        app.settle();
        DashBoardActivity dashboard = (DashBoardActivity) app.current();
        // Without a login the profile label is hidden.
        assertEquals("no login, no profile label", View.GONE, dashboard.findViewById(R.id.txtProfile).getVisibility());
        // These tags belong to tiles that need a login; each one must open the login screen
        // instead of its module.
        for (String gated : new String[] {"25", "28", "31", "38", "39", "46"}) {
            View v = new View(dashboard);
            v.setTag(gated);
            dashboard.clickListener.onClick(v);
            app.settle();
            assertTrue(gated, app.current() instanceof LoginActivity);
            // The login screen receives the chosen event's id, 102.
            assertEquals("102", app.current().getIntent().getStringExtra(LoginActivity.ARG_EVENT_ID));
            app.current().finish();
            app.settle();
        }
    }
}
