/*
 * An end-to-end Robolectric test of the lead scanner. It unlocks the scanner from the profile
 * screen, enters badge codes through the code dialog, posts a note for the captured lead, and
 * checks the history and that nothing is left in the request queue. A Flow signed in as a new
 * attendee drives the app by visible text or view names and settles after each step. Two helpers
 * find the newest dialog's text field and read a single value with SQL.
 */
package com.ralnevel.android.eventedge.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralnevel.android.eventedge.dashboard.DashBoardActivity;
import com.ralnevel.android.eventedge.social.MainProfileActivity;
import com.ralnevel.android.storage.DatabaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class MainQRActivityTest {

    /** Unlock the hidden lead scanner, enter a badge code, note the lead, see the history. */
    @Test
    public void unlockScannerAndCaptureALead() throws Exception {
        // The nanoTime in the sign-up address makes each run sign up a different attendee.
        Flow app = new Flow().toDashboardAs("qa5-qr-" + System.nanoTime() + "@example.com", "Quinn");
        assertNull("the lead scanner starts locked", app.find("LEADS"));
        app.tap("Quinn");
        app.settle();
        assertTrue(app.current() instanceof MainProfileActivity);
        // An OK dialog may or may not be open on the profile, so it is dismissed only when found.
        if (app.find("OK") != null) app.tap("OK");
        app.tap("unLockQRsettingInfo");
        app.settle();
        // Uppercase "LEADS" is refused with an error dialog, while "leads24" unlocks the scanner.
        app.type("editText", "LEADS");
        app.tap("Unlock");
        app.settle();
        assertTrue(app.text(), app.text().contains("The code is not valid."));
        app.tap("OK");
        app.type("editText", "leads24");
        app.tap("Unlock");
        app.settle();
        assertEquals("Scanner unlocked.", ShadowToast.getTextOfLatestToast());
        app.current().onBackPressed();
        app.settle();
        // Back returns to the dashboard, whose pager is then moved to page 3, where the LEADS tile
        // is expected.
        assertTrue(app.current() instanceof DashBoardActivity);
        ((ViewPager) app.find("dashboardpager")).setCurrentItem(3);
        app.settle();

        // No camera here: the scanner page stays empty and the code bar does the job.
        app.tap("LEADS");
        app.settle();
        assertTrue(app.current() instanceof MainQRActivity);
        app.tap("Enter a badge code");
        app.settle();
        // The first code is refused with a toast, and dialogField is looked up again for the
        // second code.
        dialogField().setText("QUINN0");
        app.tap("Confirm");
        app.settle();
        assertEquals("This code is not valid.", ShadowToast.getTextOfLatestToast());
        dialogField().setText("TOM303");
        app.tap("Confirm");
        app.settle();
        // Back on the dashboard, a note for the lead is asked for and sent.
        assertTrue(app.text(), app.current() instanceof DashBoardActivity);
        assertTrue(app.text(), app.text().contains("Tom Becker"));
        app.type("editText", "Wants a demo of the test lab");
        app.tap("Post");
        app.settle();
        assertEquals("Sent.", ShadowToast.getTextOfLatestToast());
        // The note was sent at once, so no request is left in the queue.
        assertEquals(0, count("SELECT COUNT(*) FROM t_http_request_queue"));

        app.tap("LEADS");
        app.settle();
        app.tap("History");
        app.settle();
        // A history row shows first name, last name and title on separate lines.
        assertTrue(app.text(), app.text().contains("Tom\nBecker\nQA Lead"));

        // The reusable scanner also holds without a camera.
        app.launch(new Intent(app.current(), QRCodeScannerActivity.class));
        app.settle();
        assertTrue(app.current() instanceof QRCodeScannerActivity);
    }

    /**
     * The first EditText in the newest dialog's window.
     */
    private static EditText dialogField() {
        return field(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Searches depth-first through the children in order, and returns null when the tree holds no
     * EditText.
     */
    private static EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = field(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /**
     * Reads the first column of the first row, so it suits single-value queries such as COUNT(*);
     * try-with-resources closes the cursor.
     */
    private static int count(String sql) throws Exception {
        try (Cursor c = DatabaseUtil.getDatabaseInstance().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
