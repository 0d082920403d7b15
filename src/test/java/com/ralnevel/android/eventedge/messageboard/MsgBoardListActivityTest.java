/*
 * Robolectric tests of the message board: which messages are listed, unread counts, text search,
 * and posting followed by a later sync. Tests drive the app through Flow and wait for background
 * loads with its until. They check stored state through MsgBoardDAO and the row helper, which
 * reads event_chat_messages directly. The shared app field lets the @After hook close whatever
 * Flow a test opened.
 */
package com.ralnevel.android.eventedge.messageboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.speakers.ImageViewActivity;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class MsgBoardListActivityTest {

    private Flow app;

    @After
    public void close() {
        if (app != null) app.close();
    }

    /** Due, public messages are listed; leaving marks them read; an alert message shows once fired but is never unread. */
    @Test
    public void boardListsDueMessagesAndLeavingMarksThemRead() throws Exception {
        app = new Flow().toDashboard();
        // At least three messages are unread before the board opens, so the count of 0 after
        // leaving shows that leaving marked them read.
        assertTrue(MsgBoardDAO.getUnreadCount(EventEdgeApplication.EVENT_ID) >= 3);
        app.tap("MESSAGES");
        assertTrue(app.until(() -> app.rows().contains("Welcome! Registration is open")));
        String board = app.rows();
        assertTrue(board.contains("Coffee is served on the Expo Floor all day."));
        assertTrue(board.contains("Anyone up for a run"));
        assertFalse("scheduled for tomorrow", board.contains("Day two: breakfast"));
        assertFalse("private to another attendee", board.contains("green room"));
        assertFalse("alert not fired yet", board.contains("free coffee"));

        app.current().onBackPressed();
        app.settle();
        assertEquals(0, MsgBoardDAO.getUnreadCount(EventEdgeApplication.EVENT_ID));

        // Message 4304 is set as posted at the server's current time. It then appears the next
        // time the board opens, while the unread count stays 0.
        MsgBoardDAO.updateGeofecneMessage(new JSONArray().put(new JSONObject()
                .put("message_id", "4304").put("post_time", ScheduleDAO.getServerCurrentTime())));
        assertEquals(0, MsgBoardDAO.getUnreadCount(EventEdgeApplication.EVENT_ID));
        app.tap("MESSAGES");
        assertTrue(app.until(() -> app.rows().contains("free coffee")));

        app.type("et_search", "Coffee is served");
        // The search keeps the matching message and drops the alert message, whose text does not
        // contain the query.
        assertTrue(app.until(() -> app.rows().contains("Coffee is served") && !app.rows().contains("free coffee")));
        app.tap("img_icon");
        app.settle();
        assertTrue("the message's picture full size", app.current() instanceof ImageViewActivity);
    }

    /** The search box filters the board by message text. */
    @Test
    public void searchFiltersByText() throws Exception {
        app = new Flow().toDashboard();
        app.tap("MESSAGES");
        app.settle();
        app.type("et_search", "coffee");
        assertTrue(app.until(() -> app.rows().contains("Coffee is served") && !app.rows().contains("Anyone up for a run")));
        // Clearing the box brings back the rows the search had filtered out.
        app.type("et_search", "");
        assertTrue(app.until(() -> app.rows().contains("Anyone up for a run")));
    }

    /** A composed message is shown, gets the server's id, and a later sync does not double it. */
    @Test
    public void postedMessageGetsServerIdAndSurvivesSync() throws Exception {
        app = new Flow().toDashboard();
        app.tap("MESSAGES");
        app.settle();
        app.tap("img_right_1");
        app.settle();
        assertTrue(app.current() instanceof SocialStreamNewPostActivity);
        // nanoTime makes the text unique, so row matches only this post even when the database
        // holds posts from earlier runs.
        String text = "Board post " + System.nanoTime();
        app.type("et_msg", text);
        app.tap("btnSocialShareDone");
        assertTrue(app.until(() -> app.current() instanceof MsgBoardListActivity && app.rows().contains(text)));
        // Index 1 is the sync column, and waiting for "1" means the post has been sent and stored
        // with the server's id.
        assertTrue("server id set", app.until(() -> "1".equals(row(text)[1])));
        String id = row(text)[0];
        // 10^9 seconds after the epoch falls in 2001, so an id below it cannot be the device's
        // current time in seconds.
        assertTrue("server id, not the device's seconds", Long.parseLong(id) < 1000000000L);

        app.current().onBackPressed();
        app.settle();
        app.tap("btnSyncUpdate");
        // The wait ends when the sync button exists and carries no tag, the state the test takes
        // as a finished sync.
        assertTrue(app.until(() -> app.find("btnSyncUpdate") != null && app.find("btnSyncUpdate").getTag() == null));
        // The id is unchanged, and row also asserts a single match, so the sync neither replaced
        // the post nor added a second copy.
        assertEquals(id, row(text)[0]);
    }

    /**
     * COUNT(*) makes the query return exactly one row. It asserts exactly one matching message and
     * returns its id and sync value as strings. DbException is rethrown unchecked so the method
     * can be called inside until lambdas.
     */
    private static String[] row(String text) {
        Cursor c;
        try {
            c = DatabaseUtil.getDatabaseInstance().rawQuery(
                    "SELECT message_id, sync, COUNT(*) FROM event_chat_messages WHERE message_text = ?", new String[] {text});
        } catch (DbException e) {
            throw new IllegalStateException(e);
        }
        try {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(2));
            return new String[] {c.getString(0), c.getString(1)};
        } finally {
            c.close();
        }
    }
}
