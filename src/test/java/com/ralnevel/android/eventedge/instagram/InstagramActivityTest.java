/*
 * Robolectric tests of the Instagram tag gallery and its thumbnail downloader, driven through
 * Flow, which boots the app to the dashboard, opens screens, settles pending work and reads what
 * is shown. The first test compares the gallery's captions in order before and after a pull, then
 * taps a grid tile and checks the text of the detail screen. The second test calls the download
 * handler directly after terminating it, and checks that the callback list stays empty.
 */
package com.ralnevel.android.eventedge.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.remotebitmap.RemoteBitmapDescriptor;
import com.ralnevel.android.remotebitmap.RemoteBitmapHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class InstagramActivityTest {

    /**
     * Reads captions straight from the activity's list field in list order, so the assertions
     * check the data order and not the order in which the grid laid out its tiles.
     */
    private static List<String> captions(InstagramActivity gallery) {
        List<String> captions = new ArrayList<>();
        for (ImageVO post : gallery.list) captions.add(post.getCaption());
        return captions;
    }

    /**
     * The event tag's posts, newest first; a pull asks only for newer posts, so nothing is
     * listed twice; a post opens with its author, counts and caption.
     */
    @Test
    public void tagGalleryRefreshesAndOpensAPost() throws Exception {
        Flow app = new Flow().toDashboard();
        app.openTile("Instagram");
        InstagramActivity gallery = (InstagramActivity) app.current();
        List<String> expected = List.of("Startup Alley #devsummit", "Best coffee at any conference #devsummit",
                "Day one! #devsummit");
        assertEquals(expected, captions(gallery));

        // Passing true asks for a refresh. The same three captions afterwards show that nothing
        // was appended twice and that the order is unchanged.
        gallery.callImagesURL(true);
        app.settle();
        assertEquals(expected, captions(gallery));

        GridView grid = (GridView) gallery.findViewById(R.id.gridView);
        assertEquals("three tiles a row", 3, grid.getNumColumns());
        // Position 1 is the second entry of expected, the coffee post, and the detail text check
        // below depends on that.
        grid.performItemClick(null, 1, grid.getItemIdAtPosition(1));
        app.settle();
        assertTrue(app.current() instanceof InstagramDetailActivity);
        String detail = app.text();
        assertTrue(detail, detail.contains("Tom Becker\n@tombecker\n5 likes · 0 comments\nBest coffee at any conference #devsummit"));
    }

    @Test
    public void aThumbnailEndingAfterTheScreenClosedIsDropped() {
        RemoteBitmapHandler handler = new RemoteBitmapHandler();
        // Terminating the handler before the download result arrives stands for the screen having
        // closed. told collects whatever the descriptor's callback receives, so an empty list
        // means the result was dropped.
        handler.terminate();
        List<Integer> told = new ArrayList<>();
        handler.onDownload("http://localhost:8642/images/photo_1.png", true,
                new RemoteBitmapDescriptor(RuntimeEnvironment.getApplication(), told::add, null, null), 0);
        assertTrue(told.isEmpty());
    }
}
