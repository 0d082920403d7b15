/*
 * Checks how ModuleUtil.openDetail and openList choose a screen from a feature id and a record id,
 * by reading the next intent Robolectric recorded for the dashboard activity.
 * getNextStartedActivity consumes each intent, so every assertion sees the intent from the call
 * just before it.
 */
package com.ralnevel.android.eventedge.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralnevel.android.eventedge.exhibitor.ExhibitorDetailActivity;
import com.ralnevel.android.eventedge.exhibitormap.ExhibitorMapActivity;
import com.ralnevel.android.eventedge.gamification.GamificationActivity;
import com.ralnevel.android.eventedge.schedule.ScheduleActivity;
import com.ralnevel.android.eventedge.schedule.ScheduleDetailsActivity;
import com.ralnevel.android.eventedge.speakers.SpeakerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class ModuleUtilTest {

    @Test
    public void deepLinksOpenTheRecordIfActiveElseTheList() throws Exception {
        Flow app = new Flow().toDashboard();
        Activity home = app.current();
        assertEquals(ScheduleDetailsActivity.class, opened(home, 1, 501));
        assertEquals("no such session: the agenda", ScheduleActivity.class, opened(home, 1, 99999));
        assertEquals("no record: the list", SpeakerActivity.class, opened(home, 4, 0));
        assertEquals("an extra exhibitor list's record", ExhibitorDetailActivity.class, opened(home, 8001, 404));
        assertEquals("the list, with the map (allow_map_in_exhibitor)", ExhibitorMapActivity.class, opened(home, 8001, 99999));
        // Feature 777 starts nothing, so the next recorded intent is null.
        ModuleUtil.openDetail(home, 777, 5);
        assertNull("not on this event's dashboard", shadowOf(home).getNextStartedActivity());

        ModuleUtil.openList(home, 25);
        assertEquals(GamificationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        ModuleUtil.openList(home, 28);
        Intent chat = shadowOf(home).getNextStartedActivity();
        // The call may start nothing or start an intent without a component; either passes, as
        // long as no component is set.
        assertNull("chat has no list target here", chat == null ? null : chat.getComponent());
        app.close();
    }

    /**
     * Calls openDetail and returns the class of the activity it started; it throws a
     * NullPointerException if nothing was started.
     */
    private static Class<?> opened(Activity context, int featureId, long recordId) throws Exception {
        ModuleUtil.openDetail(context, featureId, recordId);
        return Class.forName(shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }
}
