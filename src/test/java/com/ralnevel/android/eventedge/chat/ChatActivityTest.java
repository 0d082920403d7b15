/*
 * Tests the chat module through Flow: the recent list and its search, starting a chat from
 * connected attendees, sending, refusal by a partner who blocks chats, blocking and unblocking
 * from the conversation menu, adding a partner to contacts, and the sync service that brings an
 * incoming message. Most tests begin with chat(), which opens the dashboard, taps the CHAT tile
 * and checks that the chat screen is current. Sent messages get unique text from System.nanoTime
 * and are looked up by that text in chat_conversations through the row helper. Server-side checks
 * call AccountsAPI directly as another attendee.
 */
package com.ralnevel.android.eventedge.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.messageboard.MsgBoardListActivity;
import com.ralnevel.android.eventedge.profiles.PermissionDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private Flow app;

    @After
    public void close() {
        if (app != null) app.close();
    }

    /**
     * Assigns the field as well as returning it, so close() still finds the Flow when an assertion
     * inside here fails.
     */
    private Flow chat() throws Exception {
        app = new Flow().toDashboard();
        app.tap("CHAT");
        app.settle();
        assertTrue(app.current() instanceof ChatActivity);
        return app;
    }

    /** One row per partner plus the organisers' latest due message, which opens the board; search filters partners. */
    @Test
    public void recentListShowsPartnersAndOrganisersMessage() throws Exception {
        app = chat();
        // Rows are awaited with until rather than read right after the screen opens.
        assertTrue(app.until(() -> app.rows().contains("Grace Okafor") && app.rows().contains("Priya Shah")));
        assertTrue(app.rows().contains("DevSummit team | Coffee is served on the Expo Floor all day."));

        // A lower-case query still matches the capitalised partner name, and only the partner that
        // does not match disappears.
        app.type("et_search", "grace");
        assertTrue(app.until(() -> app.rows().contains("Grace Okafor") && !app.rows().contains("Priya Shah")));

        app.tap("DevSummit team");
        app.settle();
        assertTrue(app.current() instanceof MsgBoardListActivity);
    }

    /** The new-chat icon lists connected attendees only; picking one opens the conversation. */
    @Test
    public void newChatPicksAConnectedAttendee() throws Exception {
        app = chat();
        app.tap("img_right_1");
        app.settle();
        assertTrue(app.current() instanceof ConnectedChatListActivity);
        assertTrue(app.until(() -> app.rows().contains("Priya")));
        // An attendee with only a pending request must not be offered.
        assertFalse("pending request", app.rows().contains("Lena"));
        app.tap("Priya");
        app.settle();
        assertTrue(app.current() instanceof ChatConversationActivity);
        assertTrue(app.text().contains("Priya Shah"));
    }

    /** An empty message is refused; a sent one shows, takes the server's id and reaches the partner. */
    @Test
    public void sentMessageGetsServerIdAndReachesPartner() throws Exception {
        app = chat();
        app.tap("Grace Okafor");
        app.settle();
        assertTrue(app.current() instanceof ChatConversationActivity);
        // Send with an empty field sets the error_enter_comment text on editComment instead of
        // sending.
        app.tap("btnGo");
        assertEquals(app.current().getString(R.string.error_enter_comment),
                String.valueOf(((TextView) app.find("editComment")).getError()));

        // nanoTime makes the text unique across runs, so row() finds only this message.
        String text = "Chat " + System.nanoTime();
        app.type("editComment", text);
        app.tap("btnGo");
        assertTrue(app.until(() -> app.rows().contains(text)));
        // row()[1] is the stored status; the test waits for A once the message is sent.
        assertTrue("sent", app.until(() -> row(text) != null && "A".equals(row(text)[1])));
        // pk_chat_id must no longer be 0 once the server's id is stored.
        assertFalse("the server's id", "0".equals(row(text)[0]));

        // Reads the conversations as attendee 311 sees them, the receiving side of this chat.
        JSONArray grace = AccountsAPI.syncChatInfo(EventEdgeApplication.EVENT_ID, "311", null).getJSONArray("conversations");
        assertTrue(grace.toString().contains(text));
    }

    /** SendChatTask: a partner who refuses chats makes the server answer an error; the pending bubble is dropped. */
    @Test
    public void messageToAPartnerWhoBlocksIsDropped() throws Exception {
        app = chat();
        ((ChatActivity) app.current()).chatListfragment.startChat("313", false);
        app.settle();
        assertTrue(app.text().contains("Mei Tanaka"));
        String text = "Refused " + System.nanoTime();
        app.type("editComment", text);
        app.tap("btnGo");
        assertTrue(app.until(() -> app.text().contains("This attendee does not accept chat messages.")));
        // After the error both the database row and the pending bubble are gone.
        assertEquals(null, row(text));
        assertFalse(app.rows().contains(text));
    }

    /** The menu blocks the partner (send disabled: a tap sends nothing), then offers and performs the unblock. */
    @Test
    public void blockThenUnblockPartner() throws Exception {
        app = chat();
        app.tap("Priya Shah");
        app.settle();
        // The same View reference is checked after block and unblock, so the screen must not be
        // recreated in between.
        View go = app.find("btnGo");
        assertTrue(go.isEnabled());

        app.tap("img_right_1");
        app.tap("Block");
        assertTrue(app.until(() -> !go.isEnabled()));
        // The block is stored locally against attendee 302.
        assertTrue(PermissionDAO.isChatBlockForAttendee("302"));
        String text = "Blocked " + System.nanoTime();
        app.type("editComment", text);
        // Typing and tapping while send is disabled must store nothing for this text.
        app.tap("btnGo");
        app.settle();
        assertEquals(null, row(text));

        app.tap("img_right_1");
        app.tap("Unblock");
        assertTrue(app.until(() -> go.isEnabled()));
        assertFalse(PermissionDAO.isChatBlockForAttendee("302"));
    }

    /**
     * Add to contacts asks first, then opens the contact editor with the partner's name, phone and e-mail.
     * A partner with no stored profile offers nothing to add.
     */
    @Test
    public void addPartnerToContacts() throws Exception {
        app = chat();
        app.tap("Priya Shah");
        app.settle();
        app.tap("img_right_1");
        app.tap("Add to contacts");
        app.tap("Yes");
        // Runs the main looper so the editor intent has been started before the next started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(editor);
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, editor.getAction());
        assertEquals("Priya Shah", editor.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+44 7700 900302", editor.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("priya@example.com", editor.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        app.back();
        app.settle();
        ((ChatActivity) app.current()).chatListfragment.startChat("399", false);
        app.settle();
        app.tap("img_right_1");
        app.tap("Add to contacts");
        app.settle();
        assertNull(app.find("Yes"));
    }

    /** The chat service brings a new incoming message, counts it unread and tells the screens. */
    @Test
    public void syncServiceBringsIncomingMessageAsUnread() throws Exception {
        app = new Flow().toDashboard();
        // Attendee 304 starts with nothing unread, so the later count of 1 is this message alone.
        assertEquals(0, ChatDAO.getUnreadCount("304"));
        String text = "From Lena " + System.nanoTime();
        // Sends as attendee 304 to the current profile through the server; 200 in the code field
        // means the server took it.
        JSONObject sent = AccountsAPI.sendChat("304", EventEdgeApplication.PROFILE_ID, text);
        assertEquals(200, sent.optInt("code"));

        // Started directly on the dashboard instead of waiting for a scheduled run.
        app.current().startService(new Intent(app.current(), SyncChatService.class));
        app.settle();
        assertEquals(1, ChatDAO.getUnreadCount("304"));
        app.tap("CHAT");
        // The recent-list row joins the sender's name and the newest text with " | ".
        assertTrue(app.until(() -> app.rows().contains("Lena Ortiz | " + text)));
    }

    /** pk_chat_id and status of the stored message, or null. */
    private static String[] row(String text) {
        // The text is bound as a parameter, and try-with-resources closes the cursor on every
        // path.
        try (Cursor c = DatabaseUtil.getDatabaseInstance().rawQuery(
                "SELECT pk_chat_id, status FROM chat_conversations WHERE msg = ?", new String[] {text})) {
            // Null when no stored message has exactly this text.
            return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1)} : null;
        } catch (DbException e) {
            // Rethrown unchecked so callers need not handle DbException.
            throw new IllegalStateException(e);
        }
    }
}
