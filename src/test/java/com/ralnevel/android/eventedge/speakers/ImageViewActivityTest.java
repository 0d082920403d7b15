/*
 * Checks the full-screen image viewer in two ways. Reached by tapping a message's icon, the viewer
 * must get the URL in its intent, show a loaded drawable and raise no error toast. Launched
 * directly with a URL that can't be loaded, it must show the given title and only an error toast.
 */
package com.ralnevel.android.eventedge.speakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.ui.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

    /**
     * Searches depth-first for the first TouchImageView and returns null if none is found. For a
     * plain View the loop condition fails at once.
     */
    private static TouchImageView image(View v) {
        if (v instanceof TouchImageView) return (TouchImageView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TouchImageView t = image(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    /**
     * A message's photo opens full screen under "Details"; an image that can't be had only
     * says so.
     */
    @Test
    public void messagePhotoOpensFullScreen() throws Exception {
        Flow app = new Flow().toDashboard();
        app.openTile("Messages");
        app.tap("img_icon");
        app.settle();
        assertTrue(app.current() instanceof ImageViewActivity);
        assertTrue(app.text(), app.text().contains("Details"));
        // The viewer receives the image URL, built on the app's base URL, in the "extra_url"
        // extra.
        assertEquals(UrlUtil.EE_BASE_URL + "images/messages/message_1.png", app.current().getIntent().getStringExtra("extra_url"));
        assertNotNull(image(app.current().getWindow().getDecorView()).getDrawable());
        assertNull(ShadowToast.getTextOfLatestToast());
        app.current().onBackPressed();
        app.settle();

        app.launch(ImageViewActivity.getIntent(app.current(), UrlUtil.EE_BASE_URL + "images/missing.png", "Floor plan"));
        app.settle();
        assertTrue(app.text().contains("Floor plan"));
        assertEquals("The image could not be loaded.", ShadowToast.getTextOfLatestToast());
    }
}
