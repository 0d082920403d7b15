/*
 * Covers surveys in three ways. A long Flow run answers a survey from the list, then answers a
 * connected survey from two different screens. A plain check runs QuestionsVO.isResponseValid
 * against each question's limits. A query test inserts surveys with different time windows
 * straight into the database and asks SurveyDAO which ones are listed. column() reaches the list's
 * cursor by reflection, and value() reads one cell by SQL. The first test's steps depend on one
 * another, since completion marks and the bonus row come from earlier submissions.
 */
package com.ralnevel.android.eventedge.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.exhibitor.ExhibitorDetailActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    /** The survey list, answering and sharing a survey, a connected survey, the bonus for it. */
    @Test
    public void answerSurveysFromTheListAndAConnectedRecord() throws Exception {
        // nanoTime in the e-mail gives each run a new user with no surveys answered yet.
        Flow app = new Flow().toDashboardAs("qa5-sv-" + System.nanoTime() + "@example.com", "Sam");
        app.tap("SURVEYS");
        app.settle();
        assertEquals("[Event feedback, Pre-event poll, Session feedback]", column(app, "survey_title").toString());

        app.tap("Event feedback");
        app.settle();
        assertTrue(app.text(), app.text().contains("Tell us how the event went.\nIt takes two minutes.\n6\nStart"));

        app.tap("Start");
        app.settle();
        ViewPager pager = (ViewPager) app.find("pager");
        // Next on the first page stays put while its required text answer is blank.
        next(app);
        assertEquals("a required answer is missing", 0, pager.getCurrentItem());
        app.type("editText", "The harbour view");
        next(app);
        next(app);
        app.tap("Great");
        next(app);
        app.tap("Keynotes");
        next(app);
        next(app);
        // Two pages are passed without an answer, and the sixth page, at index 5, is reached.
        assertEquals(5, pager.getCurrentItem());
        next(app);
        assertEquals("0 counts as no answer on a required scale", 5, pager.getCurrentItem());
        DiscreteSeekBar scale = (DiscreteSeekBar) app.find("number_picker");
        // One step right moves the scale off 0, so the required answer now counts.
        scale.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        next(app);
        // Four of the six pages were answered: the text, "Great", "Keynotes" and the scale.
        assertTrue(app.text(), app.text().contains("4 of 6 questions"));
        app.tap("Submit");
        app.settle();
        assertTrue(app.current() instanceof SurveyMainListActivity);
        // is_attended follows the list's title order, so only Event feedback is marked done.
        assertEquals("[1, 0, 0]", column(app, "is_attended").toString());
        // The bonus for answering a survey is credited and confirmed by the server.
        assertEquals("10", value("SELECT point_value FROM gmfn_bonus_rule_redeem_log JOIN gmfn_event_bonus_rules"
                + " ON fk_bonus_rule_id = bonus_rule_id WHERE fk_rule_master_id = 8 AND uid <> bonus_rule_redeem_log_id"));
        // An empty request queue shows that the submission reached the server instead of waiting
        // to be retried.
        assertEquals("0", value("SELECT COUNT(*) FROM t_http_request_queue"));

        // A survey connected to records opens the list of those records first.
        app.tap("Session feedback");
        app.settle();
        assertTrue(app.current() instanceof SurveySubListActivity);
        List<String> records = column(app, "title");
        assertTrue(records.toString(), records.containsAll(java.util.Arrays.asList(
                "Building offline-first mobile apps", "Product discovery workshop", "Northwind Cloud")));
        app.tap("Building offline-first mobile apps");
        app.settle();
        answerSessionFeedback(app);
        assertTrue(app.current() instanceof SurveySubListActivity);
        // The row index comes from the earlier read, so this relies on the list keeping the same
        // order. Only the answered record is marked.
        assertEquals("1", column(app, "is_attended").get(records.indexOf("Building offline-first mobile apps")));

        // Done for that session, the survey is still open on the exhibitor's page, and is done there.
        app.launch(ExhibitorDetailActivity.getIntent(app.current(), 401, false));
        app.settle();
        // Before it is answered here, the survey doesn't show as completed on the exhibitor page.
        assertFalse(app.text().contains("Session feedback\nCompleted"));
        app.tap("Session feedback");
        app.settle();
        answerSessionFeedback(app);
        assertTrue(app.current() instanceof ExhibitorDetailActivity);
        assertTrue(app.text(), app.text().contains("Session feedback\nCompleted"));
        // Completion is kept per record: the survey counts as done for record 502 and is still
        // open for record 503.
        assertTrue(SurveyDAO.getSurveyListForModule(app.current(), 502, 1).get(0).isAttended());
        assertFalse(SurveyDAO.getSurveyListForModule(app.current(), 503, 1).get(0).isAttended());

        // A survey done is shared from its start screen.
        app.launch(SurveyStartActivity.getIntent(app.current(), 1401));
        app.settle();
        app.tap("img_right_1");
        app.settle();
        assertTrue(app.current() instanceof SocialStreamNewPostActivity);
        assertTrue(app.text(), app.text().contains("Event feedback"));
    }

    /**
     * Picks one choice, passes two pages and submits. It is used twice, once for each record.
     */
    private static void answerSessionFeedback(Flow app) throws Exception {
        app.tap("Start");
        app.settle();
        app.tap("Very useful");
        next(app);
        next(app);
        app.tap("Submit");
        app.settle();
    }

    /**
     * The last page shows Review instead of Next, so whichever of the two is present gets tapped.
     */
    private static void next(Flow app) throws Exception {
        app.tap(app.find("Next") != null ? "Next" : "Review");
        app.settle();
    }

    /** One column of the rows the screen's sticky list shows. */
    private static List<String> column(Flow app, String name) throws Exception {
        StickyListHeadersListView list = app.current().findViewById(R.id.listView);
        // Fails with the screen's text when the screen has no sticky list, so landing on the wrong
        // screen is easy to see.
        assertTrue(app.text(), list != null);
        Object adapter = list.getAdapter();
        // The adapter's getCursor is called by reflection. Values come out in the cursor's row
        // order.
        Cursor c = (Cursor) adapter.getClass().getMethod("getCursor").invoke(adapter);
        List<String> values = new ArrayList<>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) values.add(c.getString(c.getColumnIndex(name)));
        return values;
    }

    private static String value(String sql) throws Exception {
        try (Cursor c = DatabaseUtil.getDatabaseInstance().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    // --- rules ---

    private static QuestionsVO question(String type, int required, int min, int max, String response) {
        // Builds a bare question with only its type, requiredness, limits and response set. The
        // response field is assigned directly.
        QuestionsVO q = new QuestionsVO();
        q.setType_code(type);
        q.setRequiered(required);
        q.setMinimum_value(min);
        q.setMaximum_value(max);
        q.response = response;
        return q;
    }

    @Test
    public void answersAreCheckedAgainstTheQuestionsLimits() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        String required = "This question must be answered.";
        // On a required line, a reply of whitespace alone counts as no answer.
        assertEquals(required, question(SurveyDAO.TYPE_SINGLE_LINE, 1, 0, 0, "  ").isResponseValid(c));
        // On a required NPS scale, 0 counts as no answer while 7 passes.
        assertEquals(required, question(SurveyDAO.TYPE_NPS, 1, 0, 10, "0").isResponseValid(c));
        assertNull(question(SurveyDAO.TYPE_NPS, 1, 0, 10, "7").isResponseValid(c));
        // An optional question may stay blank even with a minimum, but not be too short once answered.
        assertNull(question(SurveyDAO.TYPE_MULTI_LINE, 0, 3, 10, "").isResponseValid(c));
        assertEquals(c.getString(R.string.question_min_char_limit, 3),
                question(SurveyDAO.TYPE_MULTI_LINE, 0, 3, 10, "ab").isResponseValid(c));
        assertEquals(c.getString(R.string.question_res_exceed_limit, 10),
                question(SurveyDAO.TYPE_SINGLE_LINE, 1, 0, 10, "eleven char").isResponseValid(c));
        assertNull(question(SurveyDAO.TYPE_SINGLE_LINE, 1, 0, 0, "no upper limit at all").isResponseValid(c));
        // Multiple choice counts the ids picked.
        assertNull(question(SurveyDAO.TYPE_MULTI_CHOICE, 1, 1, 2, "1444,1445").isResponseValid(c));
        assertEquals(c.getString(R.string.question_select_max_limit, 2),
                question(SurveyDAO.TYPE_MULTI_CHOICE, 1, 1, 2, "1444,1445,1446").isResponseValid(c));
        assertEquals(c.getString(R.string.question_select_min_option, 2),
                question(SurveyDAO.TYPE_MULTI_CHOICE, 1, 2, 0, "1444").isResponseValid(c));
    }

    @Test
    public void onlySurveysOpenNowAreListed() throws Exception {
        // A fresh event id means only the rows inserted here belong to it. Its event and server
        // time zones are both set to UTC, so the times below read the same in either zone.
        EventEdgeApplication.EVENT_ID = "9502";
        SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
        db.execSQL("INSERT INTO event_settings (setting_id, setting_name, setting_value, fk_event_id, status)"
                + " VALUES (9801, 'event_timezone', 'UTC', 9502, 'A'), (9802, 'server_timezone', 'UTC', 9502, 'A')");
        // The windows are: no limits, open now, ended, not yet started, and started with no end.
        // Only the first two are expected in the list, so a started survey with a null end is left
        // out here. A survey with show_in_section "N" is left out too.
        survey(db, 9901, "Always open", null, null, "Y");
        survey(db, 9902, "Open this week", "2000-01-01 00:00:00", "2999-01-01 00:00:00", "Y");
        survey(db, 9903, "Closed", "2000-01-01 00:00:00", "2000-01-02 00:00:00", "Y");
        survey(db, 9904, "Not yet", "2999-01-01 00:00:00", "2999-01-02 00:00:00", "Y");
        survey(db, 9905, "No end", "2000-01-01 00:00:00", null, "Y");
        survey(db, 9906, "Hidden", null, null, "N");
        // Connected only to a speaker who is no longer listed: nothing to answer it for.
        survey(db, 9907, "Orphan", null, null, "Y");
        // The connection points at a person stored with status "I", so the survey has no listed
        // record and is left out.
        db.execSQL("INSERT INTO event_survey_connection (connection_id, fk_survey_id, fk_feature_id, row_id, status) VALUES (9911, 9907, 4, 9921, 'A')");
        db.execSQL("INSERT INTO event_people (person_id, first_name, last_name, fk_feature_id, fk_event_id, status) VALUES (9921, 'Ex', 'Speaker', 4, 9502, 'I')");

        Bundle args = new Bundle();
        args.putString("searchText", "");
        // An empty search with title sort puts the two expected titles in alphabetical order.
        args.putInt("sortFlag", SurveyDAO.SORT_BY_TITLE);
        List<String> titles = new ArrayList<>();
        // loadInBackground is called directly on the test thread, and the cursor is closed after
        // reading.
        try (Cursor c = SurveyDAO.getAllSurveys(RuntimeEnvironment.getApplication(), args).loadInBackground()) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) titles.add(c.getString(c.getColumnIndex("survey_title")));
        }
        assertEquals("[Always open, Open this week]", titles.toString());
    }

    /**
     * Inserts a survey for event 9502 with status "A" and a fixed created time. A null start or
     * end is stored as NULL, and listed goes into show_in_section.
     */
    private static void survey(SQLiteDatabase db, int id, String title, String start, String end, String listed) {
        ContentValues v = new ContentValues();
        v.put("survey_id", id);
        v.put("survey_title", title);
        v.put("created", "2000-01-01 00:00:00");
        v.put("start_time", start);
        v.put("end_time", end);
        v.put("status", "A");
        v.put("fk_feature_id", 12);
        v.put("fk_event_id", 9502);
        v.put("show_in_section", listed);
        db.insert("event_survey_masters", null, v);
    }
}
