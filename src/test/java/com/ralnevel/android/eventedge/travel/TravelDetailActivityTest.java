/*
 * Drives the travel tile through the Flow harness, then works on TravelDAO directly. The screen is
 * read as text, and the link tap is checked against the URL the WebView last loaded. Saved and
 * cleared rows are read back through TravelDAO.getTravelInfo. The steps must run in this order,
 * because each save and the final clear change the shared data that later assertions read.
 */
package com.ralnevel.android.eventedge.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class TravelDetailActivityTest {

    /**
     * Formats each row from TravelDAO.getTravelInfo as "field: value" and keeps the DAO's order,
     * so index 2 is the third row the DAO yields.
     */
    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (TravelInfoVO info : TravelDAO.getTravelInfo()) rows.add(info.getFieldName() + ": " + info.getValue());
        return rows;
    }

    /**
     * Builds one record in the shape saveMyTravelInfo takes; the test passes status "A" for a row
     * that should show and "I" for one that should not.
     */
    private static JSONObject row(String dataId, String fieldId, String value, String status) throws Exception {
        return new JSONObject().put("data_id", dataId).put("fk_field_id", fieldId).put("fk_travel_id", "1")
                .put("link", "").put("value", value).put("status", status);
    }

    /**
     * The attendee's own travel rows, in the fields' order, a link opening in the web view;
     * saved rows replace theirs by id, inactive rows and other attendees' rows stay out, and an
     * event's travel data cleared leaves the module's empty text.
     */
    @Test
    public void myTravelRowsFollowTheStoredDataAndOpenLinks() throws Exception {
        Flow app = new Flow().toDashboard();
        app.openTile("My travel");
        String shown = app.text();
        assertTrue(shown, shown.contains("Arrival flight\nBA 1234, lands "));
        assertTrue(shown.indexOf("Hotel\nQuayside Hotel, 3 nights\nMore info\nAirport transfer") > shown.indexOf("Arrival flight"));
        app.tap("More info");
        app.settle();
        assertTrue(app.current() instanceof WebViewActivityNew);
        assertEquals("http://localhost:8642/pages/hotel.html", shadowOf(webView(app.current().getWindow().getDecorView())).getLastLoadedUrl());
        app.current().onBackPressed();
        app.settle();

        String me = EventEdgeApplication.PROFILE_ID;
        // Data id 5103 is saved as active and 5104 as inactive for this attendee; only the active
        // one may appear among the rows read back.
        TravelDAO.saveMyTravelInfo(new JSONArray().put(row("5103", "1953", "Taxi at 16:00", "A"))
                .put(row("5104", "1954", "BA 1235", "I")), me, EventEdgeApplication.EVENT_ID);
        // Appending "0" to the profile id makes a different attendee, so this active row must not
        // reach this attendee's list.
        TravelDAO.saveMyTravelInfo(new JSONArray().put(row("9901", "1951", "Someone else's flight", "A")),
                me + "0", EventEdgeApplication.EVENT_ID);
        List<String> rows = rows();
        // A count of 3 after the saves shows that 5103 took the place of an existing row instead
        // of adding one, while the inactive row and the other attendee's row stay out.
        assertEquals(3, rows.size());
        assertEquals("Airport transfer: Taxi at 16:00", rows.get(2));

        TravelDAO.clearTravelData(EventEdgeApplication.EVENT_ID);
        // Leaving the screen and reopening the tile makes it load again from the cleared data.
        app.current().onBackPressed();
        app.settle();
        app.openTile("My travel");
        assertTrue(app.text(), app.text().contains("No travel details yet"));
    }

    /**
     * Depth-first search for the first WebView in the tree, returning null if there is none; the
     * loop condition stops at views that are not ViewGroups.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}
