/*
 * Robolectric tests of the app's handler for opened OneSignal notifications. open builds that
 * private nested handler by reflection, gives it a notification whose additional data is the given
 * JSON, and returns the next activity Robolectric recorded as started. The first test checks the
 * intent chosen for chat, stacked and message-board payloads. The second launches those intents
 * through Flow and checks which screen ends up on top, then calls two AccountsAPI requests.
 */
package com.ralnevel.android.eventedge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.ralnevel.android.eventedge.chat.ChatConversationActivity;
import com.ralnevel.android.eventedge.messageboard.MsgBoardListActivity;
import com.ralnevel.android.eventedge.publicis_media2018.SplashScreen2;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;

import java.lang.reflect.Constructor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Flow;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class EventEdgeApplicationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void openedPushChoosesTheScreenToRestartAt() throws Exception {
        // The conversation arrives as text with backslash-escaped quotes. The handler still reads
        // event 101 and sender 302 from it and restarts at the splash screen in a fresh task, with
        // redirect policy 28 and the sender as detail id.
        Intent chat = open(new JSONObject().put("conversation", "{\\\"fk_event_id\\\":\\\"101\\\",\\\"from_profile_id\\\":\\\"302\\\"}"));
        assertEquals(SplashScreen2.class.getName(), chat.getComponent().getClassName());
        assertEquals("101", chat.getStringExtra("eventID"));
        assertEquals(28, chat.getIntExtra(EventEdgeApplication.REDIRECT_POLICY, 0));
        assertEquals("302", chat.getStringExtra(EventEdgeApplication.REDIRECT_DETAIL_ID));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, chat.getFlags());
        // The same kind of payload as plain JSON text, with no from_profile_id.
        assertFalse("no sender: the chat list",
                open(new JSONObject().put("conversation", "{\"fk_event_id\":\"101\"}")).hasExtra(EventEdgeApplication.REDIRECT_DETAIL_ID));

        // Here conversation is a nested object and from_profile_id a number; the assertion below
        // shows it still comes out as the string "302".
        JSONObject from302 = new JSONObject().put("conversation", new JSONObject().put("fk_event_id", "101").put("from_profile_id", 302));
        JSONObject from303 = new JSONObject().put("conversation", new JSONObject().put("fk_event_id", "101").put("from_profile_id", 303));
        // Two stacked notifications from the same sender count as one conversation and keep the
        // detail id.
        Intent stacked = open(new JSONObject().put("stacked_notifications", new JSONArray().put(from302).put(from302)));
        assertEquals("one sender: the conversation", "302", stacked.getStringExtra(EventEdgeApplication.REDIRECT_DETAIL_ID));
        stacked = open(new JSONObject().put("stacked_notifications", new JSONArray().put(from302).put(from303)));
        assertEquals(28, stacked.getIntExtra(EventEdgeApplication.REDIRECT_POLICY, 0));
        assertFalse("several senders: the chat list", stacked.hasExtra(EventEdgeApplication.REDIRECT_DETAIL_ID));
        // A message-board item mixed in with a chat item drops the detail id.
        stacked = open(new JSONObject().put("stacked_notifications", new JSONArray().put(from302).put(new JSONObject().put("event_message", "101"))));
        assertFalse("a board message among them: the chat list", stacked.hasExtra(EventEdgeApplication.REDIRECT_DETAIL_ID));

        Intent board = open(new JSONObject().put("stacked_notifications", new JSONArray().put(new JSONObject().put("event_message", "101"))));
        // A stacked message-board notification gets redirect policy 9 and its event id.
        assertEquals(9, board.getIntExtra(EventEdgeApplication.REDIRECT_POLICY, 0));
        assertEquals("101", board.getStringExtra("eventID"));
        // An empty event_message gives the eventID "0".
        assertEquals("no event named", "0", open(new JSONObject().put("event_message", "")).getStringExtra("eventID"));
        // Data with none of the keys checked above starts no activity, so open returns null.
        assertNull(open(new JSONObject().put("title", "hello")));
    }

    @Test
    public void pushRestartsAtTheConversationOrTheMessageBoard() throws Exception {
        // The test expects the pushed chat intent to end with ChatConversationActivity on top,
        // with the sender passed as attendeeId.
        Flow flow = new Flow().toDashboard();
        flow.launch(open(new JSONObject().put("conversation", "{\\\"fk_event_id\\\":\\\"101\\\",\\\"from_profile_id\\\":\\\"302\\\"}")));
        flow.settle();
        assertTrue(flow.current() instanceof ChatConversationActivity);
        assertEquals("302", flow.current().getIntent().getStringExtra("attendeeId"));
        flow.launch(open(new JSONObject().put("event_message", "101")));
        flow.settle();
        assertTrue(flow.current() instanceof MsgBoardListActivity);

        // no push service here: the app never learns a push id, so none is sent; the call itself works
        assertNull(EventPreferenceUtil.getPreference("onesignal_apid", "101"));
        // A fresh id built from nanoTime makes each run register a different id.
        JSONObject registered = AccountsAPI.registerApID("push-" + System.nanoTime(), "101");
        assertEquals(200, registered.optInt("code"));
        // the help request (its screen is not in the app)
        assertEquals(200, AccountsAPI.postHelp(app, "Alex", "alex@example.com", "", "Lost my badge", "1", true).optInt("code"));
        flow.close();
    }

    /** The app's OneSignal opened-handler with this push data; the activity it starts, or null. */
    private Intent open(JSONObject data) throws Exception {
        Host.start();
        // The handler is a nested class whose Context constructor is not accessible from here,
        // hence the lookup by name and setAccessible.
        Class<?> cls = Class.forName(EventEdgeApplication.class.getName() + "$AppNotificationOpenedHandler");
        Constructor<?> c = cls.getDeclaredConstructor(Context.class);
        c.setAccessible(true);
        OneSignal.NotificationOpenedHandler handler = (OneSignal.NotificationOpenedHandler) c.newInstance(app);
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = data;
        handler.notificationOpened(result);
        // Returns null when the handler started no activity.
        return shadowOf(app).getNextStartedActivity();
    }
}
