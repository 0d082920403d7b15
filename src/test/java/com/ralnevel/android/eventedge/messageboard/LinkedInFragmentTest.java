/*
 * Robolectric test that the LinkedIn button in the post composer ends in a failed sign-in when
 * LinkedIn cannot be reached. The HTTPS proxy system properties are changed only around the tap
 * and restored afterwards, so later tests in the same JVM see the old values. The test checks the
 * closed dialogs, the toast, the login flag, the button state and that the composer is still
 * current.
 */
package com.ralnevel.android.eventedge.messageboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.eventedge.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class LinkedInFragmentTest {

    /**
     * The composer's LinkedIn button asks linkedin-j for a request token at LinkedIn's own hosts, which can't be
     * had here (made certain by a closed proxy): the sign-in closes as failed and LinkedIn is deselected.
     */
    @Test
    public void unreachableSignInIsAFailedSignIn() throws Exception {
        Flow app = new Flow().toDashboard();
        app.openTile("Stream");
        app.tap("img_right_1");
        app.settle();
        assertTrue(app.current() instanceof SocialStreamNewPostActivity);
        // The current values are saved first, and either may be null if the property was never
        // set.
        String proxyHost = System.getProperty("https.proxyHost"), proxyPort = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            app.tap("btnLinkedIn");
            app.settle();
        } finally {
            restore("https.proxyHost", proxyHost);
            restore("https.proxyPort", proxyPort);
        }
        // Every dialog shown so far, including the sign-in one, must be closed afterwards.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
        assertEquals("LinkedIn sign-in failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(CommonUtil.isLinkedInLogin());
        assertFalse(app.find("btnLinkedIn").isSelected());
        assertTrue(app.current() instanceof SocialStreamNewPostActivity);
    }

    /**
     * A property that had no value before is cleared, because System.setProperty rejects a null
     * value.
     */
    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }
}
