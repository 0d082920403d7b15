/*
 * Checks the Flickr gallery's offline and online paths under Robolectric. The active network is
 * removed through the ConnectivityManager shadow before the tile opens, so the gallery shows its
 * retry text and its photos JSON array stays empty. The saved network is then put back, and Try
 * again loads the event's photos. A grid item click opens PhotoStreamDetailActivity with that
 * photo's title.
 */
package com.ralnevel.android.eventedge.flickr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;

import com.ralnevel.android.eventedge.photostream.PhotoStreamDetailActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class FlickersActivityTest {

    /**
     * Offline the gallery offers a retry, which loads the event's Flickr photos once online;
     * a photo opens full screen with its title.
     */
    @Test
    public void galleryRetriesOfflineThenOpensAPhoto() throws Exception {
        Flow app = new Flow().toDashboard();
        // The active NetworkInfo is saved before it is cleared, so the same object can be restored
        // for the retry.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.openTile("Flickr");
        FlickersActivity gallery = (FlickersActivity) app.current();
        assertTrue(app.text(), app.text().contains("No internet connection.\nTry again"));
        // photos is read straight off the activity; a length of 0 shows nothing was loaded while
        // offline.
        assertEquals(0, gallery.photos.length());

        shadowOf(cm).setActiveNetworkInfo(online);
        app.tap("Try again");
        app.settle();
        // uploads from the share composer may come first
        int first = gallery.photos.length() - 3;
        // The event's own three photos are the last three entries. With 5 entries, first is 2, so
        // they sit at 2, 3 and 4.
        assertEquals("Main Hall", gallery.photos.getJSONObject(first).getString("caption"));
        assertTrue(gallery.photos.getJSONObject(first + 2).getString("thumb").endsWith("/images/photo_6.png"));

        GridView grid = (GridView) gallery.findViewById(R.id.gridView);
        // The click at first + 1 opens the second event photo, whose title must appear on the
        // detail screen.
        grid.performItemClick(null, first + 1, grid.getItemIdAtPosition(first + 1));
        app.settle();
        assertTrue(app.current() instanceof PhotoStreamDetailActivity);
        assertTrue(app.text(), app.text().contains("Expo Floor"));
    }
}
