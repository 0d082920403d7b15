/*
 * Drives the share composer end to end through the Flow helper. It opens a session's detail screen
 * and taps share, then walks one composer through signing in to each network, posting, picking a
 * photo and signing out in the accounts screen. Small helpers read the character counter, read a
 * button's selected state and find the first text field inside a dialog. share() taps the share
 * icon and checks that the composer opened. Twitter's active session is process-wide, so it is
 * cleared before the test's steps and again in closeApp.
 */
package com.ralnevel.android.eventedge.social.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnevel.android.eventedge.LinkedinDialog;
import com.ralnevel.android.eventedge.messageboard.SocialSettingActivity;
import com.ralnevel.android.eventedge.schedule.ScheduleDetailsActivity;
import com.twitter.sdk.android.core.TwitterCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.Flow;

/**
 * The share composer (jobs.md section 5), opened from a session. The main event enables Twitter,
 * Facebook, LinkedIn and Flickr and posts shares to its social stream too. Twitter, Facebook and
 * Flickr sign in locally and post to the stand-in server; LinkedIn's sign-in page can't be had.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialStreamNewPostActivityTest {

    private Flow app;

    /**
     * Runs after each test. The app is null if a test failed before building it, and the Twitter
     * session is cleared even then so the next test starts signed out.
     */
    @After
    public void closeApp() {
        if (app != null) app.close();
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    /**
     * Reads the "left/limit" text, for example "120/140" for a 20-character message with Twitter
     * selected.
     */
    private String counter() {
        return ((TextView) app.find("txt_charleft")).getText().toString();
    }

    private boolean selected(String button) {
        return app.find(button).isSelected();
    }

    /**
     * Searches a view tree depth-first for the first EditText and returns null if there is none,
     * so the sign-in dialog's field is found without knowing its layout id.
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
     * Assumes the current screen has the share icon. settle() lets the started activity come up
     * before the type check.
     */
    private void share() throws Exception {
        app.tap("img_right_2");
        app.settle();
        assertTrue(app.current() instanceof SocialStreamNewPostActivity);
    }

    /**
     * Signing in to each network from the composer, the Flickr photo rule, the post to
     * the stream and Twitter, a photo from the gallery and the Twitter length limits (140, 117 with
     * a photo, 260 without Twitter), and signing out in the accounts screen.
     */
    @Test
    public void signInShareAndSignOut() throws Exception {
        // An e-mail built from nanoTime gives a new user on each run, so accounts from earlier
        // runs don't interfere.
        app = new Flow().toDashboardAs("qa2-" + Long.toHexString(System.nanoTime()) + "@example.com", "Noor");
        // the Twitter session lives as long as the process: another test may have signed in
        com.twitter.sdk.android.core.TwitterCore.getInstance().getSessionManager().clearActiveSession();
        app.launch(ScheduleDetailsActivity.getIntent(app.current(), "502", false));
        app.settle();
        share();
        String text = ((EditText) app.find("et_msg")).getText().toString();
        assertTrue(text, text.startsWith("Join me at Building offline-first mobile apps."));
        // With no network selected the limit is 260, so a 50-character message shows "210/260".
        assertEquals((260 - text.length()) + "/260", counter());

        // A unique screen name ties the timeline read later to this run's post alone.
        String screenName = "qa2" + Long.toHexString(System.nanoTime());
        app.tap("btnTwitterShare");
        app.settle();
        field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(screenName);
        app.tap("Sign in");
        app.settle();
        assertTrue(selected("btnTwitterShare"));
        // Selecting Twitter drops the limit from 260 to 140.
        assertEquals((140 - text.length()) + "/140", counter());

        app.tap("btnFlickr");
        app.settle();
        app.tap("Connect");
        app.settle();
        assertTrue(selected("btnFlickr"));
        // Flickr is selected but no photo has been chosen, so Done is refused with a toast.
        // Deselecting Flickr afterwards lets the later post go through.
        app.tap("btnSocialShareDone");
        assertEquals("Choose a photo.", ShadowToast.getTextOfLatestToast());
        app.tap("btnFlickr");
        assertFalse(selected("btnFlickr"));

        app.tap("btnLinkedIn");
        app.settle();
        // Back is sent to each LinkedIn dialog shown, then the latest dialog is cancelled, so the
        // sign-in ends as a failure and the button stays unselected.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LinkedinDialog) d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        ShadowDialog.getLatestDialog().cancel();
        app.settle();
        assertEquals("LinkedIn sign-in failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(selected("btnLinkedIn"));

        app.tap("btnFacebookShare");
        app.settle();
        app.tap("Connect");
        app.settle();
        assertTrue(selected("btnFacebookShare"));

        // The composer finishes on success, so it is held before the tap to be checked afterwards.
        Activity composer = app.current();
        app.tap("btnSocialShareDone");
        app.settle();
        assertEquals("Posted.", ShadowToast.getTextOfLatestToast());
        assertTrue(composer.isFinishing());
        // Reads the server's timeline for this run's screen name and checks that the message
        // landed there. The "\\A" delimiter makes Scanner return the whole stream as one token.
        try (InputStream in = new URL("http://localhost:8642/social/twitter/statuses/user_timeline.json?screen_name=" + screenName).openStream()) {
            String timeline = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(timeline, timeline.contains("Join me at Building offline-first mobile apps."));
        }

        share();
        // Network choices persist from one composer opening to the next.
        assertTrue("selections come back", selected("btnTwitterShare") && selected("btnFacebookShare"));
        SocialStreamNewPostActivity again = (SocialStreamNewPostActivity) app.current();
        app.tap("imageSocialSharePreview");
        app.tap("Choose from gallery");
        // The gallery pick is answered by hand: a 400×300 PNG is written to the cache directory
        // and returned as the result's data URI.
        ShadowActivity.IntentForResult pick = shadowOf(again).getNextStartedActivityForResult();
        File photo = new File(again.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(again).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(app.await("imageCancel") != null);
        // A photo takes 23 characters off Twitter's limit, from 140 to 117. Removing the photo
        // restores 140.
        assertEquals((117 - text.length()) + "/117", counter());
        app.tap("imageCancel");
        assertEquals((140 - text.length()) + "/140", counter());

        app.tap("btnSocialSetting");
        app.settle();
        assertTrue(app.current() instanceof SocialSettingActivity);
        app.tap("Sign out");
        app.settle();
        // After signing out, back returns to the composer, which drops Twitter and goes back to
        // the 260 limit.
        app.current().onBackPressed();
        app.settle();
        assertFalse(selected("btnTwitterShare"));
        assertEquals((260 - text.length()) + "/260", counter());
    }
}
