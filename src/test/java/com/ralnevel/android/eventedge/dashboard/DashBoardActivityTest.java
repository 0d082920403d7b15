package com.ralnevel.android.eventedge.dashboard;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Flow;
import start.Host;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.JobShadow.class)
public class DashBoardActivityTest {

    @Test
    public void loginReachesTheDashboard() throws Exception {
        long t = System.currentTimeMillis();
        Flow app = new Flow().toDashboard();
        System.out.println("flow took " + (System.currentTimeMillis() - t));
        app.show();
        assertTrue(app.current() instanceof DashBoardActivity);
    }
}
