/*
 * Exercises the speakers list and a speaker's detail screen through Flow, checking both what the
 * screens show and what lands in the local database. value() runs one SQL query and returns the
 * first column of the first row, or null when no row matches, so a removed favourite can be told
 * apart from a stored one. assertShows() checks many texts against one snapshot of the screen and
 * puts that snapshot in the failure message.
 */
package com.ralnevel.android.eventedge.speakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.ralnevel.android.eventedge.chat.ChatConversationActivity;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.storage.DatabaseUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Flow;

/**
 * Speakers (jobs.md section 6) of the main event. Grace Okafor speaks in the all-day expo, so she
 * is speaking now, and has an attendee profile to chat with; Oliver Brandt speaks only later.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerTest {

    private Flow app;

    /**
     * app is null if a test failed before building it.
     */
    @After
    public void closeApp() {
        if (app != null) app.close();
    }

    /**
     * Try-with-resources closes the cursor. An empty result gives null rather than an exception.
     */
    private static String value(String sql, String... args) throws Exception {
        try (Cursor c = DatabaseUtil.getDatabaseInstance().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private void assertShows(String... texts) {
        String shown = app.text();
        for (String t : texts) assertTrue(t + " in\n" + shown, shown.contains(t));
    }

    /** The A-Z list by last name; the star favourites a speaker and is posted through the queue. */
    @Test
    public void browseAndFavouriteSpeakers() throws Exception {
        app = new Flow().toDashboardAs("qa2-" + Long.toHexString(System.nanoTime()) + "@example.com", "Fay");
        app.tap("SPEAKERS");
        app.settle();
        String rows = app.rows();
        String[] order = {"Samuel Adeyemi", "Oliver Brandt", "Ines Moreau", "Grace Okafor", "Mei Tanaka", "Daniel Weiss"};
        // Each name must come before the next, so the whole list is in the expected order. A
        // missing name gives indexOf -1 and fails the check, unless it is the first name.
        for (int i = 1; i < order.length; i++) {
            assertTrue(rows, rows.indexOf(order[i - 1]) < rows.indexOf(order[i]));
        }
        assertTrue(rows, rows.contains("Samuel Adeyemi | Security Lead | Tailspin Toys | Featured"));

        // The first star on screen is tapped, and the favourite is stored with status "A". An
        // empty request queue shows that the post reached the server rather than waiting in the
        // queue.
        app.tap("ivFavorite");
        app.settle();
        assertEquals("A", value("SELECT status FROM event_favorites WHERE fk_feature_id = 4 AND fk_row_id = 204"));
        assertEquals("0", value("SELECT COUNT(*) FROM t_http_request_queue"));
        app.tap("ivFavorite");
        app.settle();
        // Tapping again removes the row rather than changing its status, so the query finds no row
        // and returns null.
        assertNull(value("SELECT status FROM event_favorites WHERE fk_feature_id = 4 AND fk_row_id = 204"));
        assertEquals("0", value("SELECT COUNT(*) FROM t_http_request_queue"));
    }

    /** A speaker's detail, its e-mail row, chat and sharing. */
    @Test
    public void speakerDetailChatAndShare() throws Exception {
        app = new Flow().toDashboard();
        app.tap("SPEAKERS");
        app.settle();
        app.tap("Oliver Brandt");
        app.settle();
        assertShows("Developer Advocate", "Panel: open source at work", "Lightning talks");
        // find returns null when no view on screen matches that text or id.
        assertNull("speaks only later", app.find("Speaking now"));
        assertNull("no attendee profile to chat with", app.find("btnChat"));
        app.current().onBackPressed();
        app.settle();

        app.type("et_search", "Okafor");
        app.settle();
        app.tap("Grace Okafor");
        app.settle();
        assertShows("CTO", "Speaking now", "Featured", "Expo and networking");

        app.tap("grace.okafor@northwind.example");
        // peekNextStartedActivity reads the started intent without removing it. settle()
        // afterwards lets the app return to the detail screen before the next tap.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("mailto:grace.okafor@northwind.example", mail.getDataString());
        app.settle();
        app.tap("@graceokafor");
        assertEquals("https://twitter.com/graceokafor", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getDataString());
        app.settle();

        app.tap("img_right_2");
        app.settle();
        assertTrue(app.current() instanceof SocialStreamNewPostActivity);
        String message = ((EditText) app.find("et_msg")).getText().toString();
        assertTrue(message, message.startsWith("Check out Grace Okafor."));
        app.tap("btnSocialShareCancel");
        app.settle();

        app.tap("btnChat");
        app.settle();
        assertTrue(app.current() instanceof ChatConversationActivity);
        // The chat opens with the speaker's attendee id in the "attendeeId" extra.
        assertEquals("311", app.current().getIntent().getStringExtra("attendeeId"));
        assertShows("Grace");
    }
}
