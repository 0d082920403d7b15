package com.ralnevel.android.eventedge.messageboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralnevel.android.eventedge.LinkedinDialog;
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

    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /**
     * The composer's LinkedIn button signs in through the stand-in page; the verifier it returns is
     * exchanged by linkedin-j at LinkedIn's own hosts, which can't be had here: the failure comes
     * back as a failed sign-in, not a crash.
     */
    @Test
    public void verifierExchangeThatFailsIsAFailedSignIn() throws Exception {
        Flow app = new Flow().toDashboard();
        app.openTile("Stream");
        app.tap("img_right_1");
        app.settle();
        assertTrue(app.current() instanceof SocialStreamNewPostActivity);
        app.tap("btnLinkedIn");
        app.settle();
        LinkedinDialog signIn = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LinkedinDialog) signIn = (LinkedinDialog) d;
        }
        WebView page = webView(signIn.getWindow().getDecorView());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://localhost:8642/social/linkedin/authorize.html?oauth_token="));

        // the page's "Allow access" link, unreachable LinkedIn hosts made certain by a closed proxy
        String proxyHost = System.getProperty("https.proxyHost"), proxyPort = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                    LinkedinDialog.OAUTH_CALLBACK_URL + "?oauth_verifier=stand-in&oauth_token=" + LinkedinDialog.liToken.getToken());
            app.settle();
        } finally {
            restore("https.proxyHost", proxyHost);
            restore("https.proxyPort", proxyPort);
        }
        assertFalse(signIn.isShowing());
        assertEquals("LinkedIn sign-in failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(CommonUtil.isLinkedInLogin());
        assertTrue(app.current() instanceof SocialStreamNewPostActivity);
    }

    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }
}
