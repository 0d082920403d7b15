/*
 * Drives the video list through Flow: the featured ViewPager at the top, the list below read as
 * text rows, the search field, the sort chooser and the play paths. The test advances the main
 * looper 300 ms past each search change before settling, so the filtered rows are in place when
 * read. Featured buttons are found through the position tag on R.id.imageButton, matched against
 * the activity's videoList.
 */
package com.ralnevel.android.eventedge.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;
import com.ralnevel.android.ui.CustomSearchView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    private Flow app;

    @After
    public void close() {
        if (app != null) app.close();
    }

    /**
     * The featured videos on top and every shown video below by title; a search collapses the featured
     * strip and filters by title, back restores both; by category, videos without one are under "Other".
     */
    @Test
    public void featuredListSearchAndCategorySort() throws Exception {
        app = new Flow().toDashboard();
        app.openTile("Videos");
        VideoListActivity screen = (VideoListActivity) app.current();
        // Two featured videos give two pages in the pager.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter().getCount());
        String rows = app.rows();
        assertTrue(rows, rows.startsWith("Last year's opening keynote | Added on "));
        assertTrue(rows, rows.contains("\nOffline-first in ten minutes | Added on "));
        assertTrue(rows, rows.contains("\nWelcome to the harbour | Added on "));

        app.type("et_search", "ten min");
        // Time is advanced 300 ms before settling so the search that typing schedules has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        app.settle();
        // While a search is active, the featured layout is hidden and only the title containing
        // the text remains.
        assertEquals(View.GONE, screen.findViewById(R.id.featuredLayout).getVisibility());
        assertTrue(app.rows(), app.rows().startsWith("Offline-first in ten minutes |"));
        assertEquals(1, app.rows().split("\n").length);
        // Back first clears the search instead of leaving the screen, so the same activity stays
        // current with its three rows and the featured strip.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        app.settle();
        assertTrue(app.current() == screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.featuredLayout).getVisibility());
        assertEquals(3, app.rows().split("\n").length);

        CustomSearchView search = screen.getSearchView();
        // Sort position 2 is set on the search view and then passed to onSort; the rows then carry
        // a category column, and videos without a category are labelled Other.
        search.setSortingPosition(2);
        screen.onSort(null, null, 2, 2);
        app.settle();
        rows = app.rows();
        assertTrue(rows, rows.startsWith("Last year's opening keynote | Talks |"));
        assertTrue(rows, rows.contains("\nWelcome to the harbour | Other |"));
    }

    /**
     * A one-part video plays in the web view with the share text; a video of several parts asks for the
     * part first; a video without parts says it cannot play.
     */
    @Test
    public void playSingleAndMultiPartVideos() throws Exception {
        app = new Flow().toDashboard();
        app.openTile("Videos");
        VideoListActivity screen = (VideoListActivity) app.current();

        // scrolled into view, as the user would
        ((VideoListFragment) screen.getSupportFragmentManager().findFragmentByTag(VideoListFragment.TAG)).getListView().setSelection(2);
        app.settle();
        app.tap("Welcome to the harbour");
        app.settle();
        assertTrue(app.current() instanceof WebViewActivityNew);
        Intent page = app.current().getIntent();
        assertEquals("http://localhost:8642/pages/video_3.html", page.getStringExtra("extra_url"));
        // A one-part video opens the web view with sharing turned on and a share message that
        // includes the page address and the event hashtag.
        assertTrue(page.getBooleanExtra("extra_show_share", false));
        assertEquals("Watch Tour http://localhost:8642/pages/video_3.html #devsummit", page.getStringExtra("extra_share_message"));
        app.current().finish();
        app.settle();

        // The featured button of a multi-part video shows a part chooser instead of opening a
        // page; Part 2 then loads its own page.
        featured(screen, "Last year's opening keynote").performClick();
        app.settle();
        String dialog = app.text();
        assertTrue(dialog, dialog.contains("Play video\nPart 1\nPart 2"));
        app.tap("Part 2");
        app.settle();
        assertEquals("http://localhost:8642/pages/video_2.html", app.current().getIntent().getStringExtra("extra_url"));
        app.current().finish();
        app.settle();

        // Playing video 1699, which has no parts, ends in a toast saying it cannot play.
        VideoListActivity.onPlayVideo(screen, 1699, 6);
        assertEquals("Unable to play this video.", ShadowToast.getTextOfLatestToast());
    }

    /** The featured strip's button of the video with this title. */
    private static View featured(VideoListActivity screen, String title) {
        // Keeps the last index whose title matches, or -1 if none; a -1 position matches no tag
        // and ends in the AssertionError.
        int position = -1;
        for (int i = 0; i < screen.videoList.size(); i++) {
            if (screen.videoList.get(i).getTitle().equals(title)) position = i;
        }
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        // Only pager pages that exist as child views are searched, so the video's page must
        // already be created for its button to be found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.imageButton);
            if (Integer.valueOf(position).equals(button.getTag(R.id.imageButton))) return button;
        }
        throw new AssertionError("no featured " + title);
    }
}
