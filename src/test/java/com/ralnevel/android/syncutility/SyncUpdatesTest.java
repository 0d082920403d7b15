/*
 * Checks how SyncUpdates and SyncDAO keep their per-event sync state for event 101, using the app
 * driven by Flow to its dashboard and the local database. The first test waits for the splash
 * screen's sync to finish. It then checks the modified stamps, the notifications and a favorite's
 * round trip, and shows that a reset stamp brings rows back. The second test installs a
 * three-statement query log whose middle statement fails. The helpers run one sync and read single
 * values or row counts straight from the database.
 */
package com.ralnevel.android.syncutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.storage.DatabaseUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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
public class SyncUpdatesTest {

    private Flow app;

    @After
    public void close() {
        // app stays null if building the Flow threw, so close runs only on a Flow that exists.
        if (app != null) app.close();
    }

    @Test
    public void stampsAskOnlyForNewerRowsAndRequestsToMeNotify() throws Exception {
        app = new Flow().toDashboard();
        String me = EventEdgeApplication.PROFILE_ID;
        // running is a private static flag, so get(null) reads it without an instance.
        Field running = SyncUpdates.class.getDeclaredField("running");
        running.setAccessible(true);
        // Settles in 0.1 s steps, at most 100 of them, while the connections stamp is still the
        // empty date or a sync is running.
        for (int i = 0; i < 100 && (Constants.EMPTY_DATE_STR.equals(CommonsDAO.getModified("acnt_my_connections", "101"))
                || (Boolean) running.get(null)); i++) {
            app.settle(0.1);
        }
        // the dashboard's sync from the splash: every request awaiting my answer notifies, the stamp is the
        // newest row's (other tests may answer the seeded requests: the rules hold either way)
        assertTrue(count("acnt_my_connections", "fk_event_id = 101") >= 2);
        // The saved stamp must equal the newest modified value among event 101's connection rows.
        assertEquals(one("SELECT MAX(modified) FROM acnt_my_connections WHERE fk_event_id = 101"), CommonsDAO.getModified("acnt_my_connections", "101"));
        // The table argument is spliced into the FROM clause of the count, so a join can be
        // counted here.
        assertEquals(count("acnt_my_connections", "response_needed = '1'"), count("acnt_notifications n JOIN acnt_my_connections c "
                + "ON n.action_id = c.fk_friend_id", "n.type = 1 AND c.response_needed = '1'"));
        assertNotNull("team requests stamp", EventPreferenceUtil.getString("team_request", "101"));

        // The first state the listener gets tells whether anything newer than the stamps came.
        assertEquals("nothing newer than the stamps", SyncUpdates.STATE_NO_UPDATE, (int) sync(me).get(0));

        AccountsAPI.postFavorite(RuntimeEnvironment.getApplication(), "4", "202", 1, "favorite");
        Host.runPendingWork();
        // The posted favorite is newer than the favorites stamp, so this run reports an update.
        assertEquals(SyncUpdates.STATE_UPDATED, (int) sync(me).get(0));
        assertEquals("A", one("SELECT status FROM event_favorites WHERE fk_feature_id = 4 AND fk_row_id = 202"));
        assertEquals(one("SELECT MAX(modified) FROM event_favorites"), CommonsDAO.getModified("event_favorites", "101"));
        // A second run right away finds nothing newer, because the stamp moved up to the new row.
        assertEquals(SyncUpdates.STATE_NO_UPDATE, (int) sync(me).get(0));
        // Posts the same feature and row again with the flag set to 0.
        AccountsAPI.postFavorite(RuntimeEnvironment.getApplication(), "4", "202", 0, "favorite");
        Host.runPendingWork();

        // The stamp is kept so it can be compared after the rows come again.
        String stamp = CommonsDAO.getModified("acnt_my_connections", "101");
        CommonsDAO.resetLastModified("acnt_my_connections", "101");
        List<Integer> states = sync(me);
        assertEquals("a reset stamp brings the rows again", SyncUpdates.STATE_UPDATED, (int) states.get(0));
        assertEquals(SyncUpdates.STATE_DONE, (int) states.get(states.size() - 1));
        // The same rows come back, so their newest modified value restores the same stamp.
        assertEquals(stamp, CommonsDAO.getModified("acnt_my_connections", "101"));
    }

    /** A query log statement that fails ends the install there: the saved log id stays before it, so it comes again. */
    @Test
    public void aFailingLogStatementIsAskedForAgain() throws Exception {
        app = new Flow().toDashboard();
        JSONArray log = new JSONArray()
                .put(new JSONObject().put("log_id", "9001").put("query", setting("qa_first")))
                .put(new JSONObject().put("log_id", "9002").put("query", "INSERT INTO qa_missing_table VALUES (1)"))
                .put(new JSONObject().put("log_id", "9003").put("query", setting("qa_third")));
        SyncDAO.initSync();
        SyncDAO.finishInstall(SyncDAO.saveData(log), "101");
        // The saved log id stays at 9001, the last statement that ran, so 9002 comes again.
        assertEquals("9001", EventPreferenceUtil.getString("log_id", "101"));
        assertEquals(1, count("event_settings", "setting_name = 'qa_first'"));
        // Statement 9003 never runs, because the install stops at the failing insert.
        assertEquals(0, count("event_settings", "setting_name = 'qa_third'"));
    }

    private static String setting(String name) {
        // The name is spliced into the SQL, so names must not contain quotes.
        return "INSERT INTO event_settings (setting_name, setting_value, fk_event_id, status) VALUES ('" + name + "', '1', 101, 'A')";
    }

    /** One getUpdates run (the five-argument form), as the states its listener gets. */
    private static List<Integer> sync(String profileId) {
        final List<Integer> states = new ArrayList<>();
        // run() is called on the test thread and the list is read as soon as it returns.
        new SyncUpdates(RuntimeEnvironment.getApplication(), new SyncUpdates.UpdateListener() {
            @Override
            public void onStateChange(int state) {
                states.add(state);
            }

            // The two-argument callback is ignored, so only the one-argument states are recorded.
            @Override
            public void onStateChange(int state, String extra) {
            }
        }, true, "101", profileId).run();
        return states;
    }

    private static String one(String sql) throws Exception {
        try (Cursor c = DatabaseUtil.getDatabaseInstance().rawQuery(sql, null)) {
            // Returns null when the query gives no row or its first column is NULL.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static long count(String table, String where) throws Exception {
        return DatabaseUtils.queryNumEntries(DatabaseUtil.getDatabaseInstance(), table, where);
    }
}
