/*
 * Checks the offline request queue end to end. First the base URL points at a local address the
 * test treats as unreachable, and both queued requests (a help post and a sign-in) stay queued
 * after pending work runs. Then the real base URL is restored, and one dispatch check empties the
 * queue.
 */
package com.ralnevel.android.eventedge.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ralnevel.android.eventedge.publicis_media2018.SplashScreen2;
import com.ralnevel.android.eventedge.util.UrlUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Flow;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class DispatcherServiceTest {

    @Test
    public void queueKeepsEverythingOnNetworkErrorsThenPostsAndDropsRejectedRequests() throws Exception {
        new Flow();
        Application context = RuntimeEnvironment.getApplication();
        SplashScreen2.loadBaseUrlIfChanged(context, false);
        String base = UrlUtil.EE_BASE_URL;
        // Swapped in only inside the try; the finally puts back the URL loaded above, so the later
        // dispatch reaches the server.
        UrlUtil.EE_BASE_URL = "http://localhost:1/";
        try {
            QueueDAO.addToQueue(context, new JSONObject().put("subject", "Lost badge").put("message", "At the desk?"), "help", "postHelp");
            QueueDAO.addToQueue(context, new JSONObject().put("email", "nobody@example.com").put("pin", "0"), "accounts", "signIn");
            Host.runPendingWork();
            assertEquals("unreachable server: both stay queued", 2, QueueDAO.getQueuedData().length());
        } finally {
            UrlUtil.EE_BASE_URL = base;
        }
        // With the real server back, the answered request leaves the queue and the rejected
        // sign-in is dropped, so the queue reads back as null.
        DispatcherHelper.checkNow(context);
        Host.runPendingWork();
        assertNull("the answered one is removed, the one the server rejects is dropped", QueueDAO.getQueuedData());
    }
}
