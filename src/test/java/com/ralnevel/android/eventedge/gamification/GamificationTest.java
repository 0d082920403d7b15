/*
 * Exercises the gamification module in two ways. The first test drives the screens through Flow as
 * a newly logged-in attendee: the challenge list, redeeming a task by code in the detail dialog,
 * sub-tasks, profile points, quiz data, leaderboard and team. The other tests call GamificationDAO
 * directly over the app's database. For them, the Before method fixes the static event and profile
 * ids, rule inserts bonus rule rows for that event, and earned reads the paying rules back as
 * id=points pairs. The names, tapRow and count helpers read the list adapter's cursor and single
 * SQL values.
 */
package com.ralnevel.android.eventedge.gamification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.gamification.quiz.QuestionsVO;
import com.ralnevel.android.eventedge.gamification.quiz.QuizDAO;
import com.ralnevel.android.eventedge.gamification.team.GamificationTeamActivity;
import com.ralnevel.android.eventedge.util.AppUtil;
import com.ralnevel.android.eventedge.util.CroutonUtil;
import com.ralnevel.android.eventedge.util.DateUtil2;
import com.ralnevel.android.storage.DatabaseUtil;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class GamificationTest {

    /** Challenges, redeeming a task by code, a group's sub-tasks, my points, the quiz, leaderboard and team. */
    @Test
    public void challengesRedeemAndLeaderboard() throws Exception {
        // System.nanoTime makes the login address unique, which keeps this attendee apart from
        // earlier runs.
        Flow app = new Flow().toDashboardAs("qa5-gm-" + System.nanoTime() + "@example.com", "Gina");
        app.tap("CHALLENGES");
        app.settle();
        assertTrue(app.current() instanceof GamificationActivity);
        assertEquals("[Attend the opening keynote, Venue quiz, Take a selfie at the harbour, Expo explorer]",
                names(app).toString());

        app.tap("Attend the opening keynote");
        app.settle();
        // The detail shows the task's top award as Up to, followed by its points on the next line.
        assertTrue(app.text().contains("Up to\n50"));
        // A wrong code brings up an error, which is dismissed with OK before the right code is
        // tried.
        redeem(app, "KEYNOTES");
        assertTrue(app.text(), app.text().contains("The code is not correct."));
        app.tap("OK");
        // The code matches whatever its case; with the team feature on it is posted at once.
        redeem(app, "keynote");
        assertTrue(app.text(), app.text().contains("You earned"));
        // Exactly one completion row is stored for task 1501 with code 1521.
        assertEquals(1, count("SELECT COUNT(*) FROM gmfn_completed_tasks WHERE fk_gmfn_task_id = 1501 AND fk_gmfn_code_id = 1521"));

        // A task done leaves the list.
        app.current().onBackPressed();
        app.settle();
        app.current().onBackPressed();
        app.settle();
        // Reopening the challenges builds the list again, now without the finished task.
        app.tap("CHALLENGES");
        app.settle();
        assertEquals("[Venue quiz, Take a selfie at the harbour, Expo explorer]", names(app).toString());
        tapRow(app, "Expo explorer");
        assertTrue(app.current() instanceof GamificationSubTaskActivity);
        assertEquals("[Visit Northwind Cloud, Visit Contoso Devices]", names(app).toString());
        // Me opens the profile, which lists the 50 points and the one finished task.
        app.tap("Me");
        app.settle();
        assertTrue(app.current() instanceof GamificationProfileActivity);
        assertTrue(app.text(), app.text().contains("50\nTotal points\n1\nTask\nAttend the opening keynote"));
        // Quiz questions are read through QuizDAO for task id 1503, passed as a string; the first
        // answer of the first question is checked.
        List<QuestionsVO> quiz = QuizDAO.getQuestionList("1503");
        assertEquals(2, quiz.size());
        assertEquals("Main Hall", quiz.get(0).getAnswers().get(0).getLabel());
        assertTrue(QuizDAO.isMinimunCheckInPerformed("1503"));

        // Presses back until the dashboard is on top, however many screens the steps above
        // stacked.
        while (!(app.current() instanceof com.ralnevel.android.eventedge.dashboard.DashBoardActivity)) {
            app.current().onBackPressed();
            app.settle();
        }
        // The leaderboard lists the attendee under the name given at login.
        app.tap("LEADERBOARD");
        app.settle();
        assertTrue(app.text(), app.text().contains("Gina"));
        app.current().onBackPressed();
        app.settle();
        app.tap("TEAM CHALLENGE");
        app.settle();
        assertTrue(app.current() instanceof GamificationTeamActivity);
        assertTrue(app.text().contains("Priya Shah"));
    }

    /**
     * Opens the redeem dialog from the detail screen, finds it by its fragment tag Dialog, sets
     * its editCode field directly and confirms.
     */
    private static void redeem(Flow app, String code) throws Exception {
        app.tap("lytRedeem");
        app.settle();
        GamificationDetailActivity.RedeemViaCodeDialogFragment dialog = (GamificationDetailActivity.RedeemViaCodeDialogFragment)
                ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentByTag("Dialog");
        dialog.editCode.setText(code);
        app.tap("Confirm");
        app.settle();
        // A rejected code is told 300 ms later (the host's clock moves only when told to).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        app.settle();
    }

    /**
     * Each list screen read here shows its rows in a view with the id name profile_list.
     */
    private static ListView list(Flow app) {
        return (ListView) app.find("profile_list");
    }

    /**
     * Each adapter item is a Cursor at that row, and its task_name column gives the name shown.
     */
    private static List<String> names(Flow app) {
        android.widget.Adapter adapter = list(app).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor c = (Cursor) adapter.getItem(i);
            names.add(c.getString(c.getColumnIndex("task_name")));
        }
        return names;
    }

    /**
     * Looks the row up by its shown name and clicks it, so the name must be on screen; the click
     * is followed by a settle.
     */
    private static void tapRow(Flow app, String name) throws Exception {
        ListView list = list(app);
        int pos = names(app).indexOf(name);
        list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
        app.settle();
    }

    /**
     * Expects a query returning at least one row and reads the first column of the first row as an
     * int. Try-with-resources closes the cursor.
     */
    private static int count(String sql, String... args) throws Exception {
        try (Cursor c = DatabaseUtil.getDatabaseInstance().rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    // --- the rules the points rest on, over rows of the app's own tables ---

    private SQLiteDatabase db;

    /**
     * Runs before every test, the screen test included, so the DAO calls below read and write rows
     * for event 9501 and profile 9601.
     */
    @Before
    public void event() throws Exception {
        EventEdgeApplication.EVENT_ID = "9501";
        EventEdgeApplication.PROFILE_ID = "9601";
        db = DatabaseUtil.getDatabaseInstance();
    }

    /**
     * Inserts an active rule for event 9501 with its master rule, attribute text, points,
     * max_limit and min_limit. The tests below treat a max of -1 as no limit.
     */
    private void rule(int id, int master, String attribute, int points, int max, int min) {
        ContentValues v = new ContentValues();
        v.put("bonus_rule_id", id);
        v.put("fk_rule_master_id", master);
        v.put("rule_name", "rule " + id);
        v.put("attribute", attribute);
        v.put("point_value", points);
        v.put("max_limit", max);
        v.put("min_limit", min);
        v.put("fk_event_id", 9501);
        v.put("status", "A");
        db.insert("gmfn_event_bonus_rules", null, v);
    }

    /**
     * Asks the DAO which rules of a master pay for the given attribute and match mode. It writes
     * them as id=points joined by spaces, such as 1=5 2=7, and a null result gives an empty
     * string.
     */
    private String earned(int master, String attribute, CroutonUtil.RuleMatch match) {
        ArrayList<CroutonUtil.BonusRule> rules = GamificationDAO.getEarnedBonusByRule(master, attribute, match, null);
        StringBuilder sb = new StringBuilder();
        if (rules != null) for (CroutonUtil.BonusRule r : rules) sb.append(r.id).append('=').append(r.point).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void bonusRulesPayUntilTheirLimits() {
        // Under master 1, rule 1 pays 5 for up to 2 redemptions, and rule 2 pays 7 with a max of
        // -1.
        rule(1, 1, "", 5, 2, 0);
        rule(2, 1, "", 7, -1, 0);
        assertEquals("1=5 2=7", earned(1, null, null));
        // Two redemptions use up rule 1's limit of 2; the unlimited rule still pays.
        GamificationDAO.insertBonusRulePoint("1", "2026-01-01 10:00:00", "u1");
        GamificationDAO.insertBonusRulePoint("1", "2026-01-01 10:01:00", "u2");
        assertEquals("2=7", earned(1, null, null));
        // A redemption the server refused is removed, which frees the rule again.
        GamificationDAO.deleteBonusRuleId("u2");
        assertEquals("1=5 2=7", earned(1, null, null));

        // A rule with a minimum counts the uses of its master rule: nothing until the minimum
        // is reached, full points from then on, and nothing once the next use passes the maximum.
        rule(3, 2, "", 10, 4, 3);
        // Rule 3 has min 3 and max 4. With 0 or 1 uses it is listed at 0 points. With 2 uses the
        // next is the third, so it pays 10. With 4 uses the next would be the fifth, past the max,
        // so it is not listed at all.
        assertEquals("3=0", earned(2, null, null));
        GamificationDAO.increaseMasterConsumeCount("2", "9501");
        assertEquals("3=0", earned(2, null, null));
        GamificationDAO.increaseMasterConsumeCount("2", "9501");
        assertEquals("3=10", earned(2, null, null));
        GamificationDAO.increaseMasterConsumeCount("2", "9501");
        GamificationDAO.increaseMasterConsumeCount("2", "9501");
        assertEquals("", earned(2, null, null));

        // Master rule 9 grants one bonus only.
        rule(4, 9, "", 3, -1, 0);
        rule(5, 9, "", 4, -1, 0);
        // Of the two unlimited rules under master 9, only the first, 4, is returned.
        assertEquals("4=3", earned(9, null, null));
    }

    @Test
    public void bonusRuleAttributesMatch() {
        // Under master 5, rule 11 needs the phrase keynote talk and rule 12's empty attribute
        // matches any text. Under master 8, rule 13 needs the exact value 1401.
        rule(11, 5, "keynote talk", 5, -1, 0);
        rule(12, 5, "", 1, -1, 0);
        rule(13, 8, "1401", 10, -1, 0);
        // Contains: the attribute's words in a row, whatever the case and punctuation.
        assertEquals("11=5 12=1", earned(5, "What a KEYNOTE, talk!\nLoved it", CroutonUtil.RuleMatch.Contains));
        assertEquals("11=5 12=1", earned(5, "keynote keynote talk", CroutonUtil.RuleMatch.Contains));
        // Both words are present but not next to each other, so only the empty-attribute rule
        // pays.
        assertEquals("12=1", earned(5, "keynote great talk", CroutonUtil.RuleMatch.Contains));
        // Exact: the whole value, e.g. the id of the survey answered.
        assertEquals("13=10", earned(8, "1401", CroutonUtil.RuleMatch.Exact));
        // Exact does not accept 1401 as the start of a longer value.
        assertEquals("", earned(8, "14011", CroutonUtil.RuleMatch.Exact));
    }

    @Test
    public void taskEndTimeReadsAsTimeLeft() {
        // AppUtil gets the application's resources before the formatter is built.
        AppUtil.setUpResource(RuntimeEnvironment.getApplication());
        TaskRemainTimeFormatter formatter = new TaskRemainTimeFormatter(RuntimeEnvironment.getApplication());
        SimpleDateFormat dbTime = DateUtil2.getDbDateParserForEventTime();
        assertEquals("", formatter.format("0000-00-00 00:00:00"));
        // An end time 30 seconds in the past reads Ended.
        assertEquals("Ended", formatter.format(dbTime.format(new Date(System.currentTimeMillis() - 30000))));
        // 150 minutes ahead, less the time the call takes, shows as 2 hours, not 3.
        assertEquals("Ends in 2 hours", formatter.format(dbTime.format(new Date(System.currentTimeMillis() + 150 * 60000))));
    }

    @Test
    public void serverCountsAndCompletionsMerge() throws Exception {
        // A server count row for master 3 in event 9501, with count 2 and status A.
        JSONArray counts = new JSONArray().put(new JSONObject().put("count_id", 71).put("fk_event_id", "9501")
                .put("fk_bonus_rule_master_id", "3").put("count", 2).put("status", "A"));
        // Four local uses put the local count at 4 before the merge.
        for (int i = 0; i < 4; i++) GamificationDAO.increaseMasterConsumeCount("3", "9501");
        // The larger of the local and the server count is kept; a server count of 0 resets it.
        GamificationDAO.saveBonusRuleMasterCount(counts);
        // The larger of 4 local and 2 from the server is 4.
        assertEquals(4, count("SELECT count FROM gmfn_bonus_rule_master_count WHERE fk_bonus_rule_master_id = 3"));
        // updateMasterConsumeCount keeps the same rule: 3 is below 4 and is ignored, while 6
        // raises the count to 6.
        GamificationDAO.updateMasterConsumeCount("3", 3, "9501");
        assertEquals(4, count("SELECT count FROM gmfn_bonus_rule_master_count WHERE fk_bonus_rule_master_id = 3"));
        GamificationDAO.updateMasterConsumeCount("3", 6, "9501");
        assertEquals(6, count("SELECT count FROM gmfn_bonus_rule_master_count WHERE fk_bonus_rule_master_id = 3"));
        // Saving again with a server count of 0 sets the local count to 0 rather than keeping the
        // larger 6.
        counts.getJSONObject(0).put("count", 0);
        GamificationDAO.saveBonusRuleMasterCount(counts);
        assertEquals(0, count("SELECT count FROM gmfn_bonus_rule_master_count WHERE fk_bonus_rule_master_id = 3"));

        // Completions from the server replace the local one of the same task; status D removes it.
        GamificationDAO.saveCompletedTask("81", "91", "2026-01-01 10:00:00", "9501");
        // The server row for task 81 names code 92, which replaces the local completion's code 91.
        GamificationDAO.insertCompletedTask(new JSONArray().put(new JSONObject().put("task", "81").put("code", "92")
                .put("completedOn", "2026-01-01 11:00:00").put("modified", "2026-01-01 11:00:00")), "9501");
        assertEquals(92, count("SELECT fk_gmfn_code_id FROM gmfn_completed_tasks WHERE fk_gmfn_task_id = 81"));
        // A server row with status D for task 81 deletes the local row.
        GamificationDAO.insertCompletedTask(new JSONArray().put(new JSONObject().put("task", "81").put("status", "D")), "9501");
        assertEquals(0, count("SELECT COUNT(*) FROM gmfn_completed_tasks WHERE fk_gmfn_task_id = 81"));
    }

    @Test
    public void redeemCodesAndMethods() throws Exception {
        // The VALUES lists name no columns, so each row follows the table's own column order.
        db.execSQL("INSERT INTO gmfn_redeem_type_master VALUES (1, 'QR', 'Scan', 9501, 'A'), (2, 'Code', 'Type', 9501, 'A'),"
                + " (3, 'Stamp', 'Touch', 9501, 'A')");
        // Codes 61 and 62 are active and linked to task 51; 61 pays 30 by method 2 and 62 uses
        // method 3. Code 63 has status I.
        db.execSQL("INSERT INTO gmfn_redeem_code VALUES (61, 30, 'Harbour-1', 2, 'A'), (62, 40, 'STAMP-9', 3, 'A'), (63, 99, 'OLD', 2, 'I')");
        db.execSQL("INSERT INTO gmfn_task_redeem_codes VALUES (51, 61, 'A'), (51, 62, 'A'), (51, 63, 'A')");
        // The stamp method is offered only when the event turns it on.
        assertEquals(1, GamificationDAO.getTypeList(51).size());
        db.execSQL("INSERT INTO event_settings (setting_id, setting_name, setting_value, fk_event_id, status) VALUES (9701, 'snow_shoe_for_gamification', '1', 9501, 'A')");
        assertEquals(2, GamificationDAO.getTypeList(51).size());

        // The code lookup ignores case: harbour-1 finds Harbour-1 under method 2 and task 51, and
        // yields 30 points.
        assertEquals("30", GamificationDAO.getPointValueList("2", "harbour-1", 51).get(GamificationDAO.GMFN_POINT_VALUE));
        // A method the code does not use, or a task it is not linked to, gives null.
        assertNull(GamificationDAO.getPointValueList("1", "HARBOUR-1", 51));
        assertNull(GamificationDAO.getPointValueList("2", "HARBOUR-1", 52));
        assertFalse(GamificationDAO.getPointsByTask("2", "51", "harbour-1").containsKey(GamificationDAO.GMFN_POINT_VALUE));
    }
}
