/*
 * Exercises the social stream screen together with the stream server API, through a Flow started
 * from the dashboard. The tests cover the tabs, search, posting, replying, editing, deleting,
 * starring, reporting, threads, links and author pages. To read the screen, tab picks a tab's
 * EventStreamFragment by its arguments, feeds joins the "feed" text of the JSONObject items in
 * that tab's adapter, and row returns the list row bound to one post. Checks that depend on lists
 * loading or on the server poll with app.until. Server state is read back directly through
 * SocialStreamAPI and the local database, and the @After method closes the Flow.
 */
package com.ralnevel.android.eventedge.social.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevel.android.eventedge.exhibitor.ExhibitorDetailActivity;
import com.ralnevel.android.eventedge.photostream.PhotoStreamDetailActivity;
import com.ralnevel.android.eventedge.profiles.ProfileDetailActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.speakers.SpeakerDetailActivity;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.DbException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class SocailStreamActivityTest {

    /**
     * The exact feed texts of two seeded posts; row matches with equals, so these must equal the
     * stored feed field character for character.
     */
    private static final String LENA = "Looking for people interested in design systems, ping me! #devsummit";
    private static final String PRIYA = "Great opening keynote! Slides: https://example.org/keynote #keynote";

    private Flow app;

    @After
    public void close() {
        if (app != null) app.close();
    }

    /**
     * Sets the app field as well as returning it, so close() still runs after a failure, and
     * asserts that the STREAM tile opened the stream activity.
     */
    private Flow stream() throws Exception {
        app = new Flow().toDashboard();
        app.tap("STREAM");
        app.settle();
        assertTrue(app.current() instanceof SocailStreamActivity);
        return app;
    }

    /** The stream tab holds the event's posts but not topic posts; announcements and search have their own lists. */
    @Test
    public void tabsAndSearchListTheirPosts() throws Exception {
        app = stream();
        // Waits until both the stream tab and the announcements tab have items before reading
        // either of them.
        assertTrue(app.until(() -> feeds(tab(app, null)).contains(LENA) && feeds(tab(app, "anc")).length() > 0));
        String main = feeds(tab(app, null));
        assertTrue(main.contains(PRIYA));
        assertFalse("a topic's post", main.contains("Which sync library"));
        String anc = feeds(tab(app, "anc"));
        assertTrue(anc.contains("Lunch is served on the Expo Floor from 12:30."));
        assertFalse(anc.contains(LENA));

        // Typing a search term adds a search-result fragment, which tab finds by its
        // extra_search_text argument.
        app.type("et_search", "keynote");
        assertTrue(app.until(() -> feeds(tab(app, "search")).contains(PRIYA)));
        assertFalse(feeds(tab(app, "search")).contains(LENA));
    }

    /**
     * A new post from the compose icon is added at the top of the stream and earns the
     * stream rule's points, which the server confirms.
     */
    @Test
    public void newPostIsListed() throws Exception {
        app = stream();
        app.tap("img_right_1");
        app.settle();
        assertTrue(app.current() instanceof SocialStreamNewPostActivity);
        // The nanoTime suffix makes the text unique, and because feeds joins items with newlines,
        // startsWith shows that the new post is the first item in the list.
        String text = "Stream post " + System.nanoTime();
        app.type("et_msg", text);
        app.tap("btnSocialShareDone");
        assertTrue(app.until(() -> app.current() instanceof SocailStreamActivity && feeds(tab(app, null)).startsWith(text)));
        // value returns the point_value of the first joined log row as a string, or null while no
        // row exists, so until keeps polling until the points for the stream rule are logged as
        // "5".
        assertTrue(app.until(() -> "5".equals(value("SELECT point_value FROM gmfn_bonus_rule_redeem_log JOIN gmfn_event_bonus_rules"
                + " ON fk_bonus_rule_id = bonus_rule_id WHERE rule_name = 'Post in the event stream' AND uid <> bonus_rule_redeem_log_id"))));
        // Deletes the new post on the server, finding its id by exact text through idOf.
        SocialStreamAPI.manageFeed(Constants.FeedAction.DELETE, null, idOf(text), null, null, null);
    }

    /** A reply is sent without the prefilled mention; my own post can be edited, then deleted after confirming. */
    @Test
    public void replyEditAndDelete() throws Exception {
        app = new Flow().toDashboard();
        String mine = "Mine " + System.nanoTime();
        // The post is created through the API before the stream opens, so it is already on the
        // server when the list loads.
        assertEquals(200, SocialStreamAPI.manageFeed(Constants.FeedAction.ADD, mine, 0, null, null, null).optInt("code"));
        app.tap("STREAM");
        assertTrue(app.until(() -> feeds(tab(app, null)).contains(mine)));

        // Replying from LENA's row opens the compose screen with the author's mention already
        // filled in.
        row(tab(app, null), LENA).findViewById(R.id.lytReply).performClick();
        app.settle();
        assertTrue(app.find("et_msg") != null && ((TextView) app.find("et_msg")).getText().toString().startsWith("@Lena_Ortiz"));
        String reply = "thanks " + System.nanoTime();
        app.type("et_msg", "@Lena_Ortiz " + reply);
        app.tap("btnSocialShareDone");
        // Post 5304 is LENA's post, and its detail on the server must hold a feed equal to the
        // bare reply text, without the mention that was typed.
        assertTrue(app.until(() -> app.current() instanceof SocailStreamActivity && SocialStreamAPI.getFeedDetail("5304", "0", null, null).toString()
                .contains("\"feed\":\"" + reply + "\"")));

        // A long click on the post text opens the menu that offers Edit and Delete.
        row(tab(app, null), mine).findViewById(R.id.txtDetail).performLongClick();
        app.tap("Edit");
        app.settle();
        String edited = mine + " (edited)";
        app.type("et_msg", edited);
        app.tap("btnSocialShareDone");
        assertTrue(app.until(() -> app.current() instanceof SocailStreamActivity && feeds(tab(app, null)).contains(edited)));

        row(tab(app, null), edited).findViewById(R.id.txtDetail).performLongClick();
        app.tap("Delete");
        app.tap("Yes");
        // Waiting for LENA to be listed as well makes sure the list has reloaded, not merely
        // emptied, before checking that the edited post is gone.
        assertTrue(app.until(() -> feeds(tab(app, null)).contains(LENA) && !feeds(tab(app, null)).contains(edited)));
        // Confirms the deletion on the server too, not just in the list.
        assertFalse(SocialStreamAPI.getSocialFeed(null, null, null, null, null, null, null).toString().contains(edited));
    }

    /** A starred post shows under Favourites until unstarred; a report asks first and is undone by a second tap. */
    @Test
    public void favouriteAndReport() throws Exception {
        app = stream();
        assertTrue(app.until(() -> feeds(tab(app, null)).contains(LENA)));
        // Announcement rows show a star that is disabled.
        assertFalse("organisers' posts take no star", row(tab(app, null), "Lunch is served on the Expo Floor from 12:30.")
                .findViewById(R.id.iv_favourite).isEnabled());

        row(tab(app, null), LENA).findViewById(R.id.iv_favourite).performClick();
        assertTrue(app.until(() -> post("5304").optInt("fav") == 1));
        app.settle();
        // Page 0 of the pager holds the Favourites tab and page 1 holds the stream, as used here
        // and below.
        pager(app).setCurrentItem(0);
        assertTrue(app.until(() -> feeds(tab(app, "fav")).contains(LENA)));
        row(tab(app, "fav"), LENA).findViewById(R.id.iv_favourite).performClick();
        assertTrue(app.until(() -> post("5304").optInt("fav") == 0));
        assertTrue(app.until(() -> !feeds(tab(app, "fav")).contains(LENA)));

        pager(app).setCurrentItem(1);
        row(tab(app, null), PRIYA).findViewById(R.id.iv_report).performClick();
        app.tap("Yes");
        // Post 5302 is PRIYA's post; the report sets rptd to 1 only after Yes, while the second
        // tap below clears it with no dialog.
        assertTrue(app.until(() -> post("5302").optInt("rptd") == 1));
        app.settle();
        row(tab(app, null), PRIYA).findViewById(R.id.iv_report).performClick();
        assertTrue(app.until(() -> post("5302").optInt("rptd") == 0));
    }

    /** Tapping a post with replies opens its thread. */
    @Test
    public void postOpensItsThread() throws Exception {
        app = stream();
        assertTrue(app.until(() -> feeds(tab(app, null)).contains(PRIYA)));
        row(tab(app, null), PRIYA).findViewById(R.id.txtDetail).performClick();
        app.settle();
        assertTrue(app.current() instanceof SocialStreamDetailActivity);
        assertTrue(app.until(() -> app.rows().contains("Agreed, the part on boring technology was spot on.")));
    }

    /** A post's #tag searches the stream, its web link, image and author open their screens. */
    @Test
    public void linksImageAndAuthor() throws Exception {
        app = stream();
        assertTrue(app.until(() -> feeds(tab(app, null)).contains(LENA)));
        link((TextView) row(tab(app, null), LENA).findViewById(R.id.txtDetail), "#devsummit");
        // The #devsummit tag searches the stream, and the result includes another post carrying
        // the tag.
        assertTrue(app.until(() -> feeds(tab(app, "search")).contains("Doors open at 8:00.")));
        app.current().onBackPressed();
        app.settle();

        link((TextView) row(tab(app, null), PRIYA).findViewById(R.id.txtDetail), "https://example.org/keynote");
        app.settle();
        assertTrue(app.current() instanceof WebViewActivityNew);
        app.current().onBackPressed();
        app.settle();

        row(tab(app, null), PRIYA).findViewById(R.id.imgPhoto).performClick();
        app.settle();
        assertTrue(app.current() instanceof PhotoStreamDetailActivity);
        app.current().onBackPressed();
        app.settle();

        row(tab(app, null), LENA).findViewById(R.id.txtTitle).performClick();
        app.settle();
        assertTrue(app.current() instanceof ProfileDetailActivity);
    }

    /** The page for an author from a second speaker or exhibitor module is that speaker's or exhibitor's. */
    @Test
    public void authorsOfExtraModulesOpenTheirPages() throws Exception {
        app = new Flow().toDashboard();
        // Profiles 311 and 321 are moved to feature ids 4001 and 8001, and getDetailActivityIntent
        // must then resolve them to the speaker and exhibitor detail screens.
        DatabaseUtil.getDatabaseInstance().execSQL("UPDATE acnt_profiles SET fk_feature_id = 4001 WHERE profile_id = 311");
        DatabaseUtil.getDatabaseInstance().execSQL("UPDATE acnt_profiles SET fk_feature_id = 8001 WHERE profile_id = 321");
        assertEquals(SpeakerDetailActivity.class.getName(),
                CommonsDAO.getDetailActivityIntent(app.current(), "311").getComponent().getClassName());
        assertEquals(ExhibitorDetailActivity.class.getName(),
                CommonsDAO.getDetailActivityIntent(app.current(), "321").getComponent().getClassName());
    }

    /** The list of one tab: "fav", null (the stream), "anc", or "search" for the search result. */
    private static EventStreamFragment tab(Flow app, String type) {
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            boolean search = f.getArguments() != null && f.getArguments().containsKey("extra_search_text");
            if (f instanceof EventStreamFragment && ("search".equals(type) ? search
                    : !search && TextUtils.equals(type, f.getArguments().getString("arg_type")))) {
                return (EventStreamFragment) f;
            }
        }
        return null;
    }

    private static String feeds(EventStreamFragment tab) {
        // Returns "" for a missing tab or a view not yet created, so polling with until sees no
        // match instead of an exception.
        if (tab == null || tab.getView() == null) return "";
        ListView list = (ListView) tab.getView().findViewById(R.id.listView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object post = list.getAdapter().getItem(i);
            if (post instanceof JSONObject) sb.append(((JSONObject) post).optString("feed")).append('\n');
        }
        return sb.toString();
    }

    /** The row of the tab showing the post, bound through the list's adapter. */
    private static View row(EventStreamFragment tab, String feed) {
        ListView list = (ListView) tab.getView().findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object post = list.getAdapter().getItem(i);
            if (post instanceof JSONObject && feed.equals(((JSONObject) post).optString("feed"))) {
                // The child index is relative to the first visible position, so item 7 with first
                // visible 5 is child 2; for an item off screen getChildAt returns null and the
                // adapter builds a detached view instead.
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                return row != null ? row : list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no post " + feed);
    }

    private static ViewPager pager(Flow app) {
        return (ViewPager) app.current().findViewById(R.id.pager);
    }

    /**
     * Clicks the ClickableSpan whose covered text equals link exactly; the view's text must be a
     * Spanned, otherwise the cast fails.
     */
    private static void link(TextView view, String link) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(link)) {
                span.onClick(view);
                return;
            }
        }
        throw new AssertionError("no link " + link);
    }

    /**
     * Returns the first column of the first row, or null for no rows, and closes the cursor;
     * DbException is rethrown unchecked so callers need not declare it.
     */
    private static String value(String sql) {
        try (Cursor c = DatabaseUtil.getDatabaseInstance().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (DbException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the first entry of the post's "feeds" array in its server detail; callers read
     * fields such as fav and rptd from it.
     */
    private static JSONObject post(String id) {
        return SocialStreamAPI.getFeedDetail(id, "0", null, null).optJSONArray("feeds").optJSONObject(0);
    }

    /**
     * Scans the server's full feed list for the exact text and returns the first match's id,
     * failing when no post has that text.
     */
    private static int idOf(String feed) throws Exception {
        org.json.JSONArray all = SocialStreamAPI.getSocialFeed(null, null, null, null, null, null, null).getJSONArray("feeds");
        for (int i = 0; i < all.length(); i++) {
            if (feed.equals(all.getJSONObject(i).optString("feed"))) return all.getJSONObject(i).optInt("id");
        }
        throw new AssertionError("not on the server: " + feed);
    }
}
