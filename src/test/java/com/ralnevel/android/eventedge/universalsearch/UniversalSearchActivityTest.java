/*
 * Checks universal search two ways: through the dashboard search screen, reading the shown rows as
 * text, and through the UniversalSearchDAO cursor directly. The last step marks one module private
 * in event_home_page and runs the cursor query again. It therefore has to come after the screen
 * checks that expect that module's results.
 */
package com.ralnevel.android.eventedge.universalsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.speakers.SpeakerDetailActivity;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class UniversalSearchActivityTest {

    /** "title / header" of each row the search finds. */
    private static List<String> search(String text) {
        // The DAO reads the query from the searchText argument; loadInBackground runs
        // synchronously here, and each row is reduced to its title and header columns.
        Bundle args = new Bundle();
        args.putString("searchText", text);
        Cursor c = UniversalSearchDAO.getSearchCursor(RuntimeEnvironment.getApplication(), args).loadInBackground();
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(c.getString(UniversalSearchListFragment.COLUMN_TITLE) + " / " + c.getString(UniversalSearchListFragment.COLUMN_HEADER));
        }
        c.close();
        return rows;
    }

    /**
     * Settles for 0.6 and then fully, so the search started by typing has finished before the rows
     * are read.
     */
    private static void type(Flow app, String text) throws Exception {
        app.type("et_search", text);
        app.settle(0.6);
        app.settle();
    }

    /**
     * Typing searches every dashboard module, results under module headers; blank text
     * empties the list, no match says so, and a result opens its record. A private module's records
     * stay out of the search.
     */
    @Test
    public void searchGroupsModulesAndOpensARecord() throws Exception {
        Flow app = new Flow().toDashboard();
        app.tap("btnUniversalSearch");
        app.settle();
        type(app, "keynote");
        // Rows are columns joined by " | " and end with the module header; four rows come back,
        // three session keynotes and one video, checked at the first and last positions.
        String[] rows = app.rows().split("\n");
        assertTrue(rows[0], rows[0].startsWith("Opening keynote: software that lasts | ") && rows[0].endsWith(" | Main Hall | Sessions"));
        assertTrue(rows[3], rows[3].startsWith("Last year's opening keynote | ") && rows[3].endsWith(" | Videos"));
        assertEquals(4, rows.length);

        // Text of only spaces counts as blank and empties the list instead of searching.
        type(app, "  ");
        assertEquals("", app.rows());
        type(app, "xyzzy");
        assertTrue(app.text().contains("No results found."));

        type(app, "Grace");
        // A name that matches in two modules gives one row under each module's header.
        assertEquals("Grace Okafor | CTO | Northwind Cloud | Speakers\nGrace Okafor | CTO | Northwind Cloud | Attendees\n", app.rows());
        app.tap("Grace Okafor");
        app.settle();
        assertTrue(app.current() instanceof SpeakerDetailActivity);
        assertTrue(app.text().contains("grace.okafor@northwind.example"));

        assertTrue(search("keynote").contains("Last year's opening keynote / Videos"));
        ContentValues priv = new ContentValues();
        priv.put("is_private", 1);
        // Marks feature 6 private for this event; afterwards the video row is gone from the cursor
        // and the three session rows remain in their order.
        DatabaseUtil.getDatabaseInstance().update("event_home_page", priv, "fk_feature_id = ? AND fk_event_id = ?",
                new String[] {"6", EventEdgeApplication.EVENT_ID});
        assertEquals(List.of("Opening keynote: software that lasts / Sessions", "Day two keynote: the next ten years / Sessions",
                "Closing keynote / Sessions"), search("keynote"));
    }
}
