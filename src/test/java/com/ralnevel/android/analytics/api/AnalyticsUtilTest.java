/*
 * Robolectric test of analytics logging from queue to upload. It loads events and initialises
 * analytics for event 101. It then queues a log and waits for the upload to empty the log table.
 * Finally it checks that a code the server reports as blocked loses its queued logs and stops
 * being queued for that event. logs counts rows in t_analytics_event_logs, and awaitLogs polls
 * until a given count is reached. The @After clears the current event so later tests start without
 * one.
 */
package com.ralnevel.android.analytics.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.events.EventDAO;
import com.ralnevel.android.eventedge.publicis_media2018.SplashScreen2;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Flow;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUtilTest {

    @After
    public void reset() {
        EventEdgeApplication.setCurrentEvent(null);
    }

    @Test
    public void eventsAreQueuedAndUploadedAndBlockedCodesDropped() throws Exception {
        new Flow();
        Application context = RuntimeEnvironment.getApplication();
        SplashScreen2.loadBaseUrlIfChanged(context, false);
        EventDAO.fetchAndSaveEvents("1");
        EventEdgeApplication.setCurrentEvent("101");
        String key = EventDAO.getAnalyticsKey("101");
        // init must succeed and register a device id for the event's analytics key before any log
        // is queued.
        assertTrue(AnalyticsUtil.init(context, key, true, "101"));
        assertNotNull("device registered", AnalyticsDAO.getMyDeviceID(key));
        UrlUtil.ANALYTICS_APP_KEY = key;

        AnalyticsUtil.logEvent("AgendaNum", Collections.singletonMap("agenda_id", "501"));
        awaitLogs(1);
        // Calls Host.runPendingWork up to 100 times, 50 ms apart, until the queued row is gone.
        for (int i = 0; i < 100 && logs() > 0; i++) {
            Host.runPendingWork();
            Thread.sleep(50);
        }
        assertEquals("uploaded", 0, logs());
        String id = AnalyticsDAO.getEventId("AgendaNum", "101");
        assertNotNull("the server named the new code for this event", id);
        assertFalse(AnalyticsDAO.isReadyToUpload());

        // a code the server blocks: its queued logs go, new ones are not kept
        AnalyticsUtil.logEvent("AgendaNum");
        awaitLogs(1);
        // A server reply listing the new code's id as blocked; the queued AgendaNum row is removed
        // at once.
        AnalyticsDAO.parseResponse(new JSONObject().put("code", 200).put("blocked", new JSONArray().put(id)));
        assertEquals(0, logs());
        AnalyticsUtil.logEvent("AgendaNum");
        AnalyticsUtil.logEvent("SpeakerNum");
        awaitLogs(1);
        // Gives a late write time to appear; the count must stay at one of the two logs just made.
        Thread.sleep(200);
        assertEquals(1, logs());
        // blocked for this event only: another event's log of the same code stays
        AnalyticsDAO.addToQueue(context, "AgendaNum", new JSONObject(), "999");
        assertEquals(2, logs());
        AnalyticsDAO.clearBlockedLogs();
        // The row for event 999 survives, since the block applies to event 101.
        assertEquals(2, logs());
    }

    private static long logs() throws Exception {
        return DatabaseUtils.queryNumEntries(DatabaseUtil.getDatabaseInstance(), "t_analytics_event_logs");
    }

    private static void awaitLogs(long n) throws Exception {
        // Up to 100 checks 50 ms apart, about 5 s in total, before the assertion reports the count
        // found.
        for (int i = 0; i < 100 && logs() != n; i++) Thread.sleep(50);
        assertEquals(n, logs());
    }
}
