/*
 * Drives the app from the dashboard through attendees, the pods tab and the My Profile screen,
 * where it declines a team invitation and a connection request, opens profile editing, the pod and
 * the QR connect screen, and then signs out. Most taps are followed by settle before anything is
 * asserted. The private helpers walk the current activity's view tree. containing finds the first
 * TextView holding a text, and find matches a whole label ignoring case. rowAction climbs from a
 * matched text to the nearest ancestor that holds a button, touchLeftEdge climbs to the enclosing
 * SwipeLayout, and backTo presses back until the wanted screen is current.
 */
package com.ralnevel.android.eventedge.social;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevel.android.eventedge.dashboard.DashBoardActivity;
import com.ralnevel.android.eventedge.events.EventListActivity;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.pod.PodListActivity;
import com.ralnevel.android.eventedge.profiles.ProfileDetailActivity;
import com.ralnevel.android.eventedge.profiles.ProfileListActivity;
import com.ralnevel.android.eventedge.profiles.ProfileQRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class MainProfileActivityTest {

    /**
     * My Profile's notifications (declining a team invitation and a
     * connection request, which a plain tap opens), my profile, pods, connecting, attendees, and signing out.
     */
    @Test
    public void myProfileNotificationsAndSettings() throws Exception {
        Flow app = new Flow().toDashboard();
        app.tap("ATTENDEES");
        app.settle();
        assertTrue(app.current() instanceof ProfileListActivity);
        assertTrue(app.text(), app.text().contains("Priya\nShah\nProduct Manager"));
        app.tap("Priya");
        app.settle();
        assertTrue(app.current() instanceof ProfileDetailActivity);
        assertTrue(app.text(), app.text().contains("Northwind Cloud"));
        backTo(app, DashBoardActivity.class);

        ((ViewPager) app.find("dashboardpager")).setCurrentItem(3);
        app.settle();
        app.tap("PODS");
        app.settle();
        assertTrue(app.current() instanceof PodListActivity);
        // The other members of my pod.
        assertTrue(app.text(), app.text().contains("Priya Shah\nProduct Manager\nNorthwind Cloud\nTom Becker"));
        backTo(app, DashBoardActivity.class);

        app.tap("Alex");
        app.settle();
        assertTrue(app.current() instanceof MainProfileActivity);
        // A dialog with an OK button may or may not appear when My Profile opens, so it is
        // dismissed only if present.
        if (app.find("OK") != null) app.tap("OK");
        assertTrue(app.text(), app.text().contains("Priya Shah asks to join team Team Harbour."));
        rowAction(app, "Priya Shah asks to join team", "Decline");
        assertFalse(app.text(), app.text().contains("asks to join team"));
        assertTrue(app.text(), app.text().contains("[toast] You declined the team invitation from Priya Shah."));
        assertTrue(app.text(), app.text().contains("Lena Ortiz wants to connect with you."));
        // A real touch at the row's left edge is sent instead of performClick, so the
        // SwipeLayout's own touch handling decides that this is a plain tap and not the hidden
        // Accept.
        touchLeftEdge(app, "Lena Ortiz");
        assertTrue("a plain tap opens the attendee", app.current() instanceof ProfileDetailActivity);
        assertNull("the request is answered in Notifications: no Connect, no Request sent", app.find("detail_connect"));
        backTo(app, MainProfileActivity.class);
        assertTrue("the request is still open", app.text().contains("Lena Ortiz wants to connect with you."));
        rowAction(app, "Lena Ortiz", "Decline");
        assertFalse(app.text(), app.text().contains("Lena Ortiz wants to connect with you."));
        assertTrue(app.text(), app.text().contains("[toast] You declined the connection request from Lena Ortiz."));

        app.tap("profileInfo");
        app.settle();
        assertTrue(app.text(), app.current() instanceof ProfileActivity);
        assertTrue(app.text(), app.text().contains("Adventure Works"));
        app.tap("profile_save");
        app.settle();
        assertTrue(app.current() instanceof MainProfileActivity);

        app.tap("MeetingInfo");
        app.settle();
        assertTrue(app.text(), app.text().contains("[toast] Coming soon"));
        app.tap("PodInfo");
        app.settle();
        assertTrue(app.current() instanceof com.ralnevel.android.eventedge.pod.AttendeePodDetailActivity);
        assertTrue(app.text(), app.text().contains("Alex Morgan\nMobile Developer\nAdventure Works\nPriya Shah"));
        backTo(app, MainProfileActivity.class);

        app.tap("Connect");
        app.settle();
        assertTrue(app.current() instanceof ProfileQRCodeActivity);
        assertTrue(app.text(), app.text().contains("ALEX301"));
        backTo(app, MainProfileActivity.class);

        app.tap("signOut");
        app.settle();
        app.tap("Yes");
        app.settle();
        // The event requires a login: signing out leaves it for the event list.
        assertTrue(app.current().getClass().getName(), app.current() instanceof EventListActivity);
        assertFalse(EventPreferenceUtil.getBoolean("logged_in", "101"));
    }

    private static void closeDialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) d.dismiss();
    }

    /**
     * Presses back on whatever activity is current and settles, repeating until an instance of
     * screen is current; it returns at once if that screen is already showing.
     */
    private static void backTo(Flow app, Class<?> screen) throws Exception {
        while (!screen.isInstance(app.current())) {
            app.current().onBackPressed();
            app.settle();
        }
    }

    /** Taps the button of the notification row that shows the text. */
    private static void rowAction(Flow app, String rowText, String button) throws Exception {
        // The anchor is the first TextView, in depth-first order from the window's decor view,
        // whose text contains rowText.
        View v = containing(app.current().getWindow().getDecorView(), rowText);
        // Each ancestor's whole subtree is searched for the button, starting from the matched text
        // and moving up, so the nearest row holding a "Decline" wins over a button in another row
        // further up the tree.
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View b = find(v, button);
            if (b != null) {
                b.performClick();
                app.settle();
                // A confirming dialog with OK may follow the button, and it is closed before
                // returning.
                if (app.find("OK") != null) app.tap("OK");
                return;
            }
        }
        // Reached when no TextView contains rowText, so v starts as null, or when no ancestor up
        // to the root holds the button.
        throw new AssertionError("no row shows " + rowText + "\n" + app.text());
    }

    /** A finger's tap near the left edge of the notification row that shows the text (over the hidden Accept). */
    private static void touchLeftEdge(Flow app, String rowText) throws Exception {
        View row = containing(app.current().getWindow().getDecorView(), rowText);
        while (!(row instanceof com.ralnevel.android.ui.SwipeLayout)) row = (View) row.getParent();
        // The touch lands 10 pixels from the row's left and at half its height, so a 120-pixel row
        // is touched at (10, 60).
        Flow.touch(row, 10, row.getHeight() / 2f);
        app.settle();
    }

    /**
     * Pre-order depth-first search using a case-sensitive substring match; returns null when
     * nothing matches.
     */
    private static View containing(View v, String s) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = containing(((ViewGroup) v).getChildAt(i), s);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Needs the whole text to equal the label ignoring case, so "Decline" matches "DECLINE" but
     * not "Decline all"; it searches depth-first and returns the first hit.
     */
    private static View find(View v, String label) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(label)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }
}
