package com.ralnevel.android.eventedge.flickrinsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.ralnevel.android.eventedge.publicis_media2018.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class FlickersInstagramActivityTest {

    /**
     * The Flickr photos, then the event tag's Instagram posts, in one grid; a tap opens the
     * pager at that photo with its caption, which follows the page and hides on a tap.
     */
    @Test
    public void wallJoinsBothGalleriesAndPagesCaptions() throws Exception {
        Flow app = new Flow().toDashboard();
        app.openTile("Photo wall");
        FlickersInstagramActivity wall = (FlickersInstagramActivity) app.current();
        GridView grid = (GridView) wall.findViewById(R.id.gridView);
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) captions.add(((JSONObject) grid.getItemAtPosition(i)).getString("caption"));
        // uploads from the share composer may head the Flickr part
        int flickr = captions.indexOf("Main Hall");
        assertEquals(List.of("Main Hall", "Expo Floor", "The harbour at dusk", "Startup Alley #devsummit",
                "Best coffee at any conference #devsummit", "Day one! #devsummit"), captions.subList(flickr, captions.size()));

        grid.performItemClick(null, flickr + 4, grid.getItemIdAtPosition(flickr + 4));
        app.settle();
        FlickersInstagramDetailsActivity pager = (FlickersInstagramDetailsActivity) app.current();
        assertTrue(app.text(), app.text().contains("Best coffee at any conference #devsummit"));
        ((ViewPager) pager.findViewById(R.id.viewPager)).setCurrentItem(flickr + 1);
        app.settle();
        assertTrue(app.text(), app.text().contains("Expo Floor"));
        pager.OnclickofImageview();
        assertFalse(app.text().contains("Expo Floor"));
    }
}
