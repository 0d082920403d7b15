/*
 * Exercises the Twitter tile through the Flow harness and, in the last test, calls TwitterAPI and
 * the TwitterCore search service directly. Each tab's contents are read from its fragment's
 * R.id.listView by collecting the Tweet items in its adapter. Taps on rows, popup menus and
 * dialogs work by finding the views in the tree. Each test builds its own Flow, and the posting
 * tests add a System.nanoTime suffix to the user name so that searches and list checks match only
 * this run's tweet.
 */
package com.ralnevel.android.eventedge.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevel.android.eventedge.photostream.PhotoStreamDetailActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class TwitterActivityTest {

    /**
     * Returns the ListView of the first attached fragment of the given class, so the tab's view
     * must already exist; if no such fragment is attached, it fails the test with an
     * AssertionError naming the tab.
     */
    private static ListView list(TwitterActivity activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return (ListView) f.getView().findViewById(R.id.listView);
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** The texts of the tweets the tab lists, in order. */
    private static List<String> tweets(TwitterActivity activity, Class<? extends Fragment> tab) {
        ListView list = list(activity, tab);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Items that are not Tweet instances are skipped, so the result holds only tweet
            // texts.
            if (list.getItemAtPosition(i) instanceof Tweet) texts.add(((Tweet) list.getItemAtPosition(i)).text);
        }
        return texts;
    }

    private static void tapTweet(TwitterActivity activity, String text) {
        ListView list = list(activity, TwitterAllTabFragment.class);
        // The position comes from the filtered texts, so the tweet must be listed and no non-Tweet
        // item may come before it, or the click lands elsewhere; indexOf gives -1 for an unlisted
        // text.
        int pos = tweets(activity, TwitterAllTabFragment.class).indexOf(text);
        // performItemClick with a null view still calls the list's item click listener with this
        // position and id.
        list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null; here it reaches the
     * user-name field inside the sign-in dialog.
     */
    private static EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = field(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /**
     * The same depth-first search, but for a ListView; here it finds the menu list inside the
     * latest popup window.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /**
     * The event's search terms and the admin account's timeline in two tabs, paging
     * to the end without repeating the last tweet; a tweet opens with its photo; the settings'
     * text size reaches the list. "Do not show again" stops the sign-in prompt.
     */
    @Test
    public void tabsListTweetsOpenThemAndTakeSettings() throws Exception {
        Flow app = new Flow().toDashboard();
        app.openTile("Twitter");
        TwitterActivity twitter = (TwitterActivity) app.current();
        assertTrue(app.text(), app.text().contains("Sign in to Twitter to post and retweet."));
        // The option is ticked before dismissing with Later, and the final reopen checks that the
        // prompt then stays hidden.
        app.tap("Do not show again");
        app.tap("Later");
        app.settle();

        // Both tabs are read after settle so their first page has loaded; the keynote tweet is
        // only in All, while the countdown tweet is in both.
        List<String> all = tweets(twitter, TwitterAllTabFragment.class);
        List<String> admin = tweets(twitter, TwitterAdminTabFragment.class);
        assertTrue(all.toString(), all.contains("Loving the opening keynote #devsummit"));
        assertTrue(all.contains("Three days to go! #devsummit"));
        assertFalse(admin.contains("Loving the opening keynote #devsummit"));
        assertTrue(admin.contains("Three days to go! #devsummit"));

        // the first page holds every match: scrolling to its end asks for older ones, and the one
        // tweet that comes back (the last, as max_id is inclusive) is dropped, ending the paging
        ListView allList = list(twitter, TwitterAllTabFragment.class);
        // Scrolling by the list height once per item reaches the end, whatever the row heights
        // are.
        for (int i = 0; i < allList.getCount(); i++) allList.scrollListBy(allList.getHeight());
        app.settle();
        assertEquals("No more tweets.", ShadowToast.getTextOfLatestToast());
        // The list is unchanged after the request for older tweets, so the returned duplicate was
        // not appended.
        assertEquals(all, tweets(twitter, TwitterAllTabFragment.class));

        // a tweet's single photo fills the first row of thumbnails and opens the photo viewer
        View photoRow = allList.getAdapter().getView(all.indexOf("Good morning, Harbour City! #devsummit"), null, allList);
        // For a tweet with one photo, R.id.lyt2 is hidden and only the first row of thumbnails is
        // used.
        assertEquals(View.GONE, photoRow.findViewById(R.id.lyt2).getVisibility());
        ((ViewGroup) photoRow.findViewById(R.id.lyt1)).getChildAt(0).performClick();
        app.settle();
        assertTrue(app.current() instanceof PhotoStreamDetailActivity);
        // The viewer opens at index 0, the only photo.
        assertEquals(0, app.current().getIntent().getIntExtra("currentIndex", -1));
        app.current().onBackPressed();
        app.settle();

        tapTweet(twitter, "Good morning, Harbour City! #devsummit");
        app.settle();
        assertTrue(app.current() instanceof TweetDetailActivity);
        assertTrue(app.text(), app.text().contains("@devsummit"));
        assertTrue(app.text().contains("via Event app"));
        // Tapping the media view on the detail screen passes a photoArray extra, which must name
        // the tweet's image.
        app.tap("iv_tweet_media");
        app.settle();
        assertTrue(app.current() instanceof PhotoStreamDetailActivity);
        assertTrue(app.current().getIntent().getStringExtra("photoArray").contains("photo_1.png"));
        app.current().onBackPressed();
        app.settle();
        // Two backs: from the viewer to the detail screen, then to the Twitter screen.
        app.current().onBackPressed();
        app.settle();

        app.tap("img_right_1");
        // The first entry in the overflow popup's list opens SettingActivity.
        findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 0, 0);
        app.settle();
        assertTrue(app.current() instanceof SettingActivity);
        assertTrue(app.text(), app.text().contains("Not signed in to Twitter"));
        app.tap("rbTwitterTextLarge");
        app.current().onBackPressed();
        app.settle();
        // Choosing the large option stores 18 as the default text size once the settings screen
        // closes.
        assertEquals(18f, TwitterUtil.getDefaultTextSize(), 0f);
        View row = list(twitter, TwitterAllTabFragment.class).getAdapter().getView(0, null, allList);
        // The size is in sp, so a newly built row must measure 18 × scaledDensity pixels; for
        // example, 18 × 2.0 = 36 px at density 2.
        float sp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity;
        assertEquals(18f * sp, ((TextView) row.findViewById(R.id.txt_text)).getTextSize(), 0.01f);

        app.current().onBackPressed();
        app.settle();
        // Reopening from the dashboard gives a new TwitterActivity, and the sign-in prompt stays
        // off because of the earlier choice.
        app.openTile("Twitter");
        assertTrue(app.current() instanceof TwitterActivity);
        assertFalse(app.text().contains("Sign in to Twitter to post and retweet."));
    }

    /**
     * The prompt signs in (as a name of one's own), then the tweet icon opens the
     * composer with the event's hashtag; the posted tweet matches the second search term, so the
     * All tab lists it and the admin timeline does not.
     */
    @Test
    public void signInThenTweet() throws Exception {
        Flow app = new Flow().toDashboard();
        app.openTile("Twitter");
        app.tap("Sign in");
        app.settle();
        assertTrue(app.current() instanceof TwitterAuthActivity);
        // A base-36 nanoTime suffix makes the name unique per run, so the newest tweet and its
        // author can be tied to this run.
        String name = "qa6_" + Long.toString(System.nanoTime(), 36);
        // The name is typed with a leading @, and the session keeps it without the @, as the
        // assertion below shows.
        field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("@" + name);
        app.tap("Sign in");
        app.settle();
        assertTrue(app.current() instanceof TwitterActivity);
        assertEquals("Signed in to Twitter.", ShadowToast.getTextOfLatestToast());
        assertEquals(name, TwitterAuthActivity.getTwitterSession().getUserName());

        // a reply starts with the author's handle
        TwitterActivity twitter = (TwitterActivity) app.current();
        tapTweet(twitter, "Lunch is ready on the Expo Floor #devsummit");
        app.settle();
        // On the detail screen, img_right_1 opens the composer as a reply, prefilled with the
        // author's handle and carrying a replyTo extra, which is asserted as 1014 for this tweet.
        app.tap("img_right_1");
        app.settle();
        assertTrue(app.current() instanceof SocialStreamNewPostActivity);
        assertEquals("@devsummit ", ((EditText) app.find("et_msg")).getText().toString());
        assertEquals(1014L, app.current().getIntent().getLongExtra("replyTo", -1));
        // Cancel closes the composer without posting; the back press then returns from the detail
        // screen.
        app.tap("btnSocialShareCancel");
        app.settle();
        app.current().onBackPressed();
        app.settle();

        // On the Twitter screen, img_right_2 opens a new tweet prefilled with the event hashtag
        // and a space.
        app.tap("img_right_2");
        app.settle();
        assertTrue(app.current() instanceof SocialStreamNewPostActivity);
        assertEquals("#devsummit ", ((EditText) app.find("et_msg")).getText().toString());
        String text = "#keynote notes from " + name;
        app.type("et_msg", text);
        app.tap("btnSocialShareDone");
        app.settle();

        // Backs out until the dashboard, however many screens posting left open, so the tile then
        // opens a fresh Twitter screen that loads the new tweet.
        while (!(app.current() instanceof com.ralnevel.android.eventedge.dashboard.DashBoardActivity)) {
            app.current().onBackPressed();
            app.settle();
        }
        app.openTile("Twitter");
        twitter = (TwitterActivity) app.current();
        // The posted tweet is expected at position 0 of the All tab, with the session's name as
        // its author.
        Tweet newest = (Tweet) list(twitter, TwitterAllTabFragment.class).getItemAtPosition(0);
        assertEquals(text, newest.text);
        assertEquals(name, newest.user.screenName);
        assertFalse(tweets(twitter, TwitterAdminTabFragment.class).contains(text));
    }

    /** Posts through TwitterAPI and waits for its callback: the posted Tweet or the TwitterException. */
    private static Object post(TwitterSession session, String text, File photo) throws Exception {
        // A one-element array lets the anonymous callback store its outcome in a local variable:
        // success stores the Tweet and failure stores the exception.
        final Object[] outcome = new Object[1];
        TwitterAPI.uploadTweet(session, text, photo, new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> result) {
                outcome[0] = result.data;
            }

            @Override
            public void failure(TwitterException e) {
                outcome[0] = e;
            }
        });
        // Polls up to 200 times at 25 ms intervals, about 5 seconds, idling the main looper each
        // time so callbacks posted there can run; returns null if neither callback fired.
        for (int i = 0; i < 200 && outcome[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome[0];
    }

    /**
     * With a photo: the photo is uploaded first and the tweet names it, so the list shows it.
     */
    @Test
    public void photoTweetPostsOnlyAfterItsUpload() throws Exception {
        // A Flow is built but never navigated; the test then talks to TwitterAPI and the search
        // service directly.
        new Flow();
        File photo = File.createTempFile("qa6", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Compressing an 8 × 8 bitmap to JPEG at quality 90 gives a small, valid image file to
            // upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String name = "qa6_" + Long.toString(System.nanoTime(), 36);
        // Posts with session id 7 and the run's unique name; the cast fails if post returned a
        // TwitterException, and the next line fails if it returned null.
        Tweet posted = (Tweet) post(new TwitterSession(7, name), "#devsummit harbour view by " + name, photo);
        String url = posted.extendedEntities.media.get(0).mediaUrlHttps;
        // The uploaded photo's URL must be the same in the extended entities' mediaUrlHttps and
        // the entities' mediaUrl.
        assertEquals(url, posted.entities.media.get(0).mediaUrl);

        // Searches by the unique name with a count of 50; exactly one result shows that a single
        // tweet was posted, and its media URL must match the upload's.
        List<Tweet> found = TwitterCore.getInstance().getApiClient().getSearchService()
                .tweets(name, null, null, null, null, 50, null, null, null, true).execute().body().tweets;
        assertEquals(1, found.size());
        assertEquals(url, found.get(0).extendedEntities.media.get(0).mediaUrlHttps);
    }
}
