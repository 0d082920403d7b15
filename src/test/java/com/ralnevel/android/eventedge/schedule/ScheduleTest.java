/*
 * Robolectric tests of browsing the agenda, session details, adding and removing sessions on My
 * Schedule, check-in, rating, notes and reminders. Each test drives the app through a Flow that is
 * closed after the test. Session times are moved relative to the current clock by writing UTC
 * timestamps straight into event_agendas, so time-based rules such as Happening Now, the check-in
 * window and reminder lead times can be tested at any hour. Helpers read single SQL values, run
 * updates, fetch a session's seat count through AccountsAPI, list one Happening Now page through
 * the DAO loader, and open a session detail while letting its delayed rows appear.
 */
package com.ralnevel.android.eventedge.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.alarm.AlarmUtil;
import com.ralnevel.android.eventedge.maps.InteractiveMapActivity;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;
import com.ralnevel.android.storage.DatabaseUtil;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.Flow;

/**
 * Agenda, sessions and My Schedule (jobs.md section 4) on the main event, whose time zone is UTC.
 * The seeded attendee has the opening keynote (501) on My Schedule, put there by the organisers;
 * tests that write to the shared server sign in as a new attendee.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Closed after each test that created it.
     */
    private Flow app;

    @After
    public void closeApp() {
        if (app != null) app.close();
    }

    /**
     * Formats now plus the given minutes in UTC, the event's time zone. For example, -120 with
     * yyyy-MM-dd HH:mm:ss gives the timestamp from two hours ago.
     */
    private static String utc(String pattern, long minutesFromNow) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(System.currentTimeMillis() + minutesFromNow * 60000));
    }

    /**
     * The first column of the first row, or null when the query returns no row; the tests use the
     * null to check that a row is gone.
     */
    private static String value(String sql, String... args) throws Exception {
        try (Cursor c = DatabaseUtil.getDatabaseInstance().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Runs a statement with bound arguments on the app's own database.
     */
    private static void exec(String sql, Object... args) throws Exception {
        DatabaseUtil.getDatabaseInstance().execSQL(sql, args);
    }

    /**
     * Each call gives a new address built from nanoTime in hex, so each call signs in a different
     * attendee.
     */
    private static String freshEmail() {
        return "qa2-" + Long.toHexString(System.nanoTime()) + "@example.com";
    }

    /**
     * The seats left for a session, read from the seat_count value that AccountsAPI returns.
     */
    private static int seatsLeft(String agendaId) throws Exception {
        return AccountsAPI.getSeatCount(agendaId).getInt("seat_count");
    }

    /** The session ids on one page of the Happening Now sorting: "0" ended, "1" now, "2" upcoming. */
    private static String happening(ScheduleActivity agenda, String page) {
        // Asks ScheduleDAO's sorting loader for one Happening Now page and runs it on the calling
        // thread. The first column of every row is collected as a session id.
        Bundle b = new Bundle();
        b.putString("sorting", page);
        b.putInt("sortmode", ScheduleActivity.BY_HAPPENING_NOW);
        List<String> ids = new ArrayList<>();
        try (Cursor c = ScheduleDAO.getSortingList(agenda, b).loadInBackground()) {
            while (c.moveToNext()) ids.add(c.getString(0));
        }
        return ids.toString();
    }

    /** Opens a session's detail in place of a detail already on top, and lets its delayed rows appear. */
    private void openSession(String agendaId) throws Exception {
        // Finishing the detail on top first means that finds and taps act on the newly opened
        // session.
        if (app.current() instanceof ScheduleDetailsActivity) {
            app.current().finish();
            app.settle();
        }
        app.launch(ScheduleDetailsActivity.getIntent(app.current(), agendaId, false));
        later();
    }

    /** A second passes on the main thread's clock (delayed rows and animations), then the app settles. */
    private void later() throws Exception {
        app.settle();
        // idleFor moves the main looper's clock forward by one second and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.settle();
    }

    /**
     * Fails with the whole screen text in the message, so a missing phrase is easy to track down.
     */
    private void assertShows(String... texts) {
        String shown = app.text();
        for (String t : texts) assertTrue(t + " in\n" + shown, shown.contains(t));
    }

    /** The agenda opens on today's page, sorts and searches; My Schedule lists only mine. */
    @Test
    public void agendaPagesSearchAndMySchedule() throws Exception {
        app = new Flow().toDashboard();
        app.tap("SESSIONS");
        app.settle();
        ScheduleActivity agenda = (ScheduleActivity) app.current();
        // The agenda opens with three pages, and the current page's id is today's date in UTC.
        assertEquals(3, agenda.getSortingList().size());
        assertEquals(utc("yyyy-MM-dd", 0), agenda.getSortingList().get(agenda.getCurrentPage()).get("id"));
        assertTrue(app.text().contains("Opening keynote: software that lasts"));

        // Switching to by-category gives pages named by category, Engineering first, and three of
        // them again.
        agenda.loadViewPagerAndSetProperties(ScheduleActivity.BY_CATEGORY, true);
        app.settle();
        assertEquals("Engineering", agenda.getSortingList().get(0).get("value"));
        assertEquals(3, agenda.getSortingList().size());
        agenda.loadViewPagerAndSetProperties(ScheduleActivity.BY_HAPPENING_NOW, true);
        app.settle();
        // Happening Now pages are 0 for ended, 1 for now and 2 for upcoming, so current page 1 is
        // the Now page.
        assertEquals("opens on the Now page", 1, agenda.getCurrentPage());
        String t = "yyyy-MM-dd HH:mm:ss";
        // Moving 508 to run from two hours ago to one hour ago puts it on the ended page, while
        // 505 stays on the now page and 509 stays upcoming.
        exec("UPDATE event_agendas SET start_time = ?, end_time = ? WHERE agenda_id = 508", utc(t, -120), utc(t, -60));
        String ended = happening(agenda, "0"), now = happening(agenda, "1"), upcoming = happening(agenda, "2");
        assertTrue(ended, ended.contains("508") && !ended.contains("505"));
        assertTrue(now, now.contains("505") && !now.contains("508") && !now.contains("509"));
        assertTrue(upcoming, upcoming.contains("509") && !upcoming.contains("505") && !upcoming.contains("508"));

        // Typing into the search field filters the list to matching sessions, and clearing it
        // brings the full list back.
        app.type("et_search", "security");
        app.settle();
        String found = app.text();
        assertTrue(found, found.contains("Mobile security in practice"));
        assertFalse(found, found.contains("Opening keynote"));
        app.type("et_search", "");
        app.settle();
        assertTrue(app.text().contains("Opening keynote: software that lasts"));

        app.current().onBackPressed();
        app.settle();
        // MY SESSIONS lists the seeded attendee's keynote but not the expo session.
        app.tap("MY SESSIONS");
        app.settle();
        String mine = app.text();
        assertTrue(mine, mine.contains("Opening keynote: software that lasts"));
        assertFalse(mine, mine.contains("Expo and networking"));

        // Logging out clears My Schedule (no calendar permission here: the calendar is left
        // alone); the next sync brings back what the server keeps
        ScheduleDAO.clearMyScheduleData(app.current(), EventEdgeApplication.EVENT_ID);
        assertNull(value("SELECT fk_agenda_id FROM t_my_schedule"));
        app.current().onBackPressed();
        app.settle();
        // The sync button on the dashboard runs the sync that restores 501.
        app.tap("btnSyncUpdate");
        app.settle();
        assertEquals("501", value("SELECT fk_agenda_id FROM t_my_schedule WHERE fk_agenda_id = 501"));
    }

    /** A session's detail and where its rows lead. */
    @Test
    public void sessionDetailAndItsLinks() throws Exception {
        app = new Flow().toDashboard();
        app.tap("SESSIONS");
        app.settle();
        app.tap("Opening keynote: software that lasts");
        later();
        assertShows("Featured", "Main Hall", "Keynotes", "Keynote slides", "Last year's opening keynote", "In My Schedule",
                "Grace Okafor", "Ask a question");

        ArrayList<View> logos = new ArrayList<>();
        app.current().getWindow().getDecorView().findViewsWithText(logos, "Northwind Cloud", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The logo is found by its content description, and the walk goes up through its parents
        // to the first clickable view, which opens the sponsor's contact dialog.
        View v = logos.get(0);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        app.settle();
        assertShows("hello@northwind.example");
        // Back on the dialog closes it and returns to the detail.
        ShadowDialog.getLatestDialog().onBackPressed();
        app.settle();

        app.tap("Ask a question");
        app.settle();
        assertTrue(app.current() instanceof WebViewActivityNew);
        app.current().onBackPressed();
        app.settle();

        // The share action opens a post whose text starts with the session title and holds the
        // session hashtag, with the event hashtag only once.
        app.tap("img_right_2");
        app.settle();
        assertTrue(app.current() instanceof SocialStreamNewPostActivity);
        String message = ((EditText) app.find("et_msg")).getText().toString();
        assertTrue(message, message.startsWith("Join me at Opening keynote: software that lasts."));
        assertTrue(message, message.contains("#keynote") && message.indexOf("#devsummit") == message.lastIndexOf("#devsummit"));
        app.tap("btnSocialShareCancel");
        app.settle();

        app.tap("Main Hall");
        app.settle();
        assertTrue(app.current() instanceof InteractiveMapActivity);
        // The room row opens the map on that room's pin id, 1151 for the Main Hall.
        assertEquals(1151, app.current().getIntent().getIntExtra("mapPinId", 0));
        app.current().onBackPressed();
        app.settle();

        // For a session the organisers added, the row shows a refusal instead of asking to remove
        // it.
        app.tap("In My Schedule");
        app.settle();
        assertShows("This session cannot be removed from My Schedule.");
        app.tap("OK");
        app.settle();

        // The track row opens the agenda sorted by track, with the keynote's track page, id 601,
        // current.
        app.tap("Keynotes");
        app.settle();
        ScheduleActivity track = (ScheduleActivity) app.current();
        assertEquals("601", track.getSortingList().get(track.getCurrentPage()).get("id"));

        // The "Ask" button is never added and no speaker can be picked (first commit): the
        // question screen itself refuses a blank question, then a question without speakers
        app.launch(new Intent(app.current(), LiveQuestionActivity.class).putExtra("scheduleid", "501")
                .putExtra("sctitle", "Opening keynote: software that lasts"));
        app.settle();
        // img_right_1 sends; a blank question gives a toast before the speaker check runs.
        app.tap("img_right_1");
        assertEquals("Enter your question.", ShadowToast.getTextOfLatestToast());
        app.type("et_msg", "How do you plan for decades?");
        app.tap("img_right_1");
        assertEquals("Select a speaker.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With the seat setting on, the seats panel, adding (and sharing) and
     * removing at once on the server, and the clash warning for a session that overlaps one on My
     * Schedule; without it, adding and removing are queued, the dispatcher posts them and the
     * server's seats follow.
     */
    @Test
    public void addAndRemoveAtOnceOrThroughTheQueue() throws Exception {
        app = new Flow().toDashboardAs(freshEmail(), "Seth");
        // The seat count is read before adding, so the change can be checked as a difference.
        int seats = seatsLeft("503");
        openSession("503");
        // The detail shows the seat count followed by a space.
        assertShows(seats + " ");
        // Tapping the seats text starts the add, and "Yes and share" adds the session and opens a
        // prefilled post.
        app.tap("textSeatsAvailable");
        app.settle();
        app.tap("Yes and share");
        app.settle();
        assertTrue(app.current() instanceof SocialStreamNewPostActivity);
        assertTrue(((EditText) app.find("et_msg")).getText().toString().startsWith("Join me at Product discovery workshop."));
        app.tap("btnSocialShareCancel");
        app.settle();
        // Adding at once takes one seat on the server and writes the local row.
        assertEquals(seats - 1, seatsLeft("503"));
        assertEquals("503", value("SELECT fk_agenda_id FROM t_my_schedule WHERE fk_agenda_id = 503"));
        assertShows("In My Schedule");

        // 505 runs all day and overlaps the workshop already on My Schedule, so a clash message
        // shows. 502 shows none. No closes each dialog without adding.
        openSession("505");
        app.tap("img_right_1");
        app.settle();
        assertNotNull("the all-day session overlaps the workshop", app.find("txtConflictsMessage"));
        app.tap("No");
        openSession("502");
        app.tap("img_right_1");
        app.settle();
        assertNull(app.find("txtConflictsMessage"));
        app.tap("No");

        // Removing with Yes gives the seat back and deletes the local row.
        openSession("503");
        app.tap("In My Schedule");
        app.settle();
        app.tap("Yes");
        app.settle();
        assertEquals(seats, seatsLeft("503"));
        assertNull(value("SELECT fk_agenda_id FROM t_my_schedule WHERE fk_agenda_id = 503"));

        // With available_seat at "0", an empty queue right after each change shows that the
        // dispatcher has already posted it, and the seat count goes down by one and back.
        exec("UPDATE event_settings SET setting_value = '0' WHERE setting_name = 'available_seat'");
        seats = seatsLeft("507");
        openSession("507");
        app.tap("img_right_1");
        app.settle();
        app.tap("Yes");
        app.settle();
        assertEquals("507", value("SELECT fk_agenda_id FROM t_my_schedule WHERE fk_agenda_id = 507"));
        assertEquals("0", value("SELECT COUNT(*) FROM t_http_request_queue"));
        assertEquals(seats - 1, seatsLeft("507"));
        app.tap("img_right_1");
        app.settle();
        app.tap("Yes");
        app.settle();
        assertNull(value("SELECT fk_agenda_id FROM t_my_schedule WHERE fk_agenda_id = 507"));
        assertEquals("0", value("SELECT COUNT(*) FROM t_http_request_queue"));
        assertEquals(seats, seatsLeft("507"));
    }

    /** Check in to the session running now (and the check-in window), rate it, keep a note. */
    @Test
    public void checkInRatingAndNotes() throws Exception {
        app = new Flow().toDashboardAs(freshEmail(), "Cass");
        app.tap("SESSIONS");
        app.settle();
        // Expo and networking (505) runs now, so its detail offers check-in.
        app.tap("Expo and networking");
        later();
        app.tap("Check in");
        app.settle();
        app.tap("Confirm");
        app.settle();
        assertNotNull(app.find("Checked in"));
        // Check-in is stored on the session row, and nothing is left in the queue.
        assertEquals("1", value("SELECT checked_in FROM event_agendas WHERE agenda_id = 505"));
        assertEquals("0", value("SELECT COUNT(*) FROM t_http_request_queue"));

        RatingBar bar = (RatingBar) app.find("rating_bar");
        // The listener is called directly with fromUser true, as a touch would do, and 4 is then
        // read back for keys 1201 and 505.
        bar.setRating(4);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4, true);
        app.settle();
        assertEquals(4f, ScheduleDAO.getMyRating("1201", "505"), 0);

        app.tap("et_notes");
        app.settle();
        assertTrue(app.current() instanceof ScheduleNotesActivity);
        // Back from the notes screen saves the typed note, and the detail then shows it.
        app.type("et_notes", "Ask about sync conflicts");
        app.current().onBackPressed();
        app.settle();
        assertEquals("Ask about sync conflicts", ScheduleDAO.getNotes("505"));
        assertShows("Ask about sync conflicts");

        // check-in opens 15 minutes before the start: not at 20 minutes before
        String t = "yyyy-MM-dd HH:mm:ss";
        // A start in 10 minutes falls inside the window, so Check in shows; a start in 20 minutes
        // falls outside it.
        exec("UPDATE event_agendas SET start_time = ?, end_time = ? WHERE agenda_id = 506", utc(t, 10), utc(t, 70));
        openSession("506");
        assertNotNull(app.find("Check in"));
        exec("UPDATE event_agendas SET start_time = ?, end_time = ? WHERE agenda_id = 506", utc(t, 20), utc(t, 80));
        openSession("506");
        assertNull(app.find("Check in"));
    }

    /**
     * The lead time chosen in the settings is the stored index into
     * setting_array_reminder_my_schedule; the alarm is planned that long before the start, the
     * receiver shows the reminder in the app or as a notification, drops alarms planned under
     * another lead time, and removal cancels the alarm.
     */
    @Test
    public void remindersFollowTheChosenLeadTime() throws Exception {
        app = new Flow().toDashboardAs(freshEmail(), "Rae");
        // The dashboard activity serves as the context for alarms and system services.
        Context context = app.current();
        app.tap("Rae");
        app.settle();
        app.tap("settingInfo");
        app.settle();
        // The "15 minutes before" choice is stored as index 3, and ScheduleDAO reports its minutes
        // as "15".
        app.tap("showReminder");
        app.tap("15 minutes before");
        app.settle();
        assertEquals(3, EventPreferenceUtil.getInt("mySchedule_reminder", EventEdgeApplication.EVENT_ID, 0));
        assertEquals("15", ScheduleDAO.getReminderInterval());

        String t = "yyyy-MM-dd HH:mm:ss";
        // 508 starting in 10 minutes is sooner than the 15-minute lead, so it gets no reminder
        // option, while 507 keeps its seeded start and does.
        exec("UPDATE event_agendas SET start_time = ? WHERE agenda_id = 508", utc(t, 10));
        assertFalse("starts within the lead time", ScheduleDAO.canShowReminderOption("508"));
        assertTrue(ScheduleDAO.canShowReminderOption("507"));

        openSession("507");
        app.tap("textSeatsAvailable");
        app.settle();
        assertShows("Remind me 15 minutes before");
        // checkBox2 is the reminder box in the add dialog; ticking it and confirming marks 507 for
        // a reminder.
        app.tap("checkBox2");
        app.tap("Yes");
        app.settle();
        assertTrue(ScheduleDAO.shouldShowReminder("507"));

        // checkNow plans the alarm, and its trigger must equal the start read from the database
        // minus 15 * 60000 ms.
        AlarmUtil.checkNow(context);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        SimpleDateFormat db = new SimpleDateFormat(t, Locale.US);
        db.setTimeZone(TimeZone.getTimeZone("UTC"));
        long start = db.parse(value("SELECT start_time FROM event_agendas WHERE agenda_id = 507")).getTime();
        assertEquals(start - 15 * 60000, alarm.getTriggerAtMs());

        // Faking this app's detail screen as the top task makes the receiver show the reminder
        // inside the app.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(context, ScheduleDetailsActivity.class);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(top));
        // Sending the alarm's PendingIntent runs the receiver as the alarm itself would.
        alarm.operation.send();
        app.settle();
        assertShows("Mobile security in practice starts in 15 minutes.");
        app.current().finish();
        app.settle();

        // This intent carries a 5-minute lead (5 * 60000 ms) while 15 minutes is chosen, and
        // another app is on top, so the receiver drops it and posts nothing.
        Intent stale = new Intent("com.receivers").putExtra("agendaAlarmTime", 5 * 60000L).putExtra("agendaId", 507)
                .putExtra("agendaTitle", "Mobile security in practice").putExtra("eventID", EventEdgeApplication.EVENT_ID);
        top.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        new MyScheduleAlarmReceiver().onReceive(context, stale);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("an alarm planned under another lead time is dropped", 0, shadowOf(notifications).size());
        // The real alarm, with another app on top, posts a notification carrying the reminder
        // text.
        alarm.operation.send();
        app.settle();
        assertEquals("Mobile security in practice starts in 15 minutes.",
                shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        notifications.cancelAll();
        // With no running task at all, the reminder is still posted as a notification.
        shadowOf(am).setTasks(Collections.emptyList());
        alarm.operation.send();
        app.settle();
        assertEquals("no task on top: the reminder is still posted", 1, shadowOf(notifications).size());

        // Removing 507 from My Schedule cancels its alarm.
        app.tap("In My Schedule");
        app.settle();
        app.tap("Yes");
        app.settle();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
