/*
 * Checks NetworkUtil.isOnline against Robolectric's ConnectivityManager shadow, using a plain
 * Application in place of the app's own Application class.
 */
package com.ralnevel.android.eventedge.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkUtilTest {

    @Test
    public void onlineOnlyWithAnActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(NetworkUtil.isOnline(context));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes isOnline return false; a null context also gives
        // false instead of throwing.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isOnline(context));
        assertFalse(NetworkUtil.isOnline(null));
    }
}
