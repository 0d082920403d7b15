/*
 * Robolectric tests of the photo stream: the All photos and My photos grids, uploading a picked
 * picture, and the full-screen view with like, download, share and removal of one's own photo.
 * Several tests sign in as a new attendee whose address includes System.nanoTime. This keeps My
 * photos empty and free of uploads from other tests. Grids are found by the phototype argument of
 * their AllPhotosFragment, captions are read from the adapter's JSON items, and server state is
 * checked through PhotoStreamAPI.
 */
package com.ralnevel.android.eventedge.photostream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.eventedge.util.CommonUtil;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class PhotoStreamActivityTest {

    private Flow app;

    @After
    public void close() {
        if (app != null) app.close();
    }

    /**
     * Opens the PHOTOS tile, checks that the photo screen is current, and returns the same Flow
     * for chaining.
     */
    private static Flow photos(Flow app) throws Exception {
        app.openTile("PHOTOS");
        assertTrue(app.current() instanceof PhotoStreamActivity);
        return app;
    }

    private static Flow newAttendee(String name) throws Exception {
        // The nanoTime in the address makes each sign-in a fresh attendee.
        return new Flow().toDashboardAs("qa4-photo-" + System.nanoTime() + "@example.com", name);
    }

    /** All photos lists the event's photos newest first; My photos is empty for someone who uploaded none. */
    @Test
    public void gridsListAllAndMyPhotos() throws Exception {
        app = photos(newAttendee("Pia"));
        assertTrue(app.until(() -> captions(grid(app, 0)).contains("Registration is open!")));
        app.settle();
        String all = captions(grid(app, 0));
        // Comparing indexes checks the order: Booth 1 demo is listed before Registration is open!,
        // so it is the newer of the two.
        assertTrue(all, all.contains("Booth 1 demo") && all.indexOf("Booth 1 demo") < all.indexOf("Registration is open!"));
        assertTrue(all.contains("Coffee on the Expo Floor"));
        GridView grid = grid(app, 0);
        java.util.Set<String> ids = new java.util.HashSet<>();
        // add returns false for an id already in the set, which would mean a photo listed twice
        // across loaded pages.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            assertTrue("the next page starts after the last photo", ids.add(String.valueOf(grid.getAdapter().getItemId(i))));
        }
        // captions adds one line per item, so an empty grid gives the empty string.
        assertEquals("", captions(grid(app, 1)));
        assertTrue(app.text().contains("You have not uploaded any photos yet."));
    }

    /** A photo picked from the gallery is uploaded with its caption and appears in both grids. */
    @Test
    public void uploadPickedPhoto() throws Exception {
        app = photos(newAttendee("Uma"));
        app.tap("img_right_1");
        app.settle();
        Activity upload = app.current();
        assertTrue(upload instanceof PhotoStreamUploadActivity);
        app.tap("img_right_1");
        // Confirming with no picture chosen shows the photo_empty toast.
        assertEquals(upload.getString(R.string.photo_empty), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the app keeps its temp folder in a static field, which outlives a test: point it at this test's storage
        EventEdgeApplication.tmpFileUrl = new File(Environment.getExternalStorageDirectory(), "photos-tmp").getPath() + File.separator;
        // With the CAMERA permission granted but no camera in Robolectric, the app shows its
        // no-camera toast.
        app.tap("img");
        app.tap("Take a photo");
        assertEquals("no camera here", upload.getString(R.string.choose_photo_no_camera), ShadowToast.getTextOfLatestToast());
        app.tap("img");
        app.tap("Choose from gallery");
        // The gallery chooser was started for a result. The test answers it with a file Uri of a
        // 64 by 48 PNG written with ImageIO.
        ShadowActivity.IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
        File png = File.createTempFile("picked", ".png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The preview becomes a BitmapDrawable once the picked file has been decoded. That happens
        // outside settle, so the test waits.
        assertTrue(app.until(() -> ((ImageView) app.find("img")).getDrawable() instanceof BitmapDrawable));
        String caption = "Upload " + System.nanoTime();
        app.type("editTitle", caption);
        app.tap("img_right_1");
        app.settle();
        assertTrue(app.current() instanceof PhotoStreamActivity);
        // all photos are listed newest first, and the seeded ones are dated later today: only mine is surely first
        assertTrue(app.until(() -> captions(grid(app, 0)).contains(caption) && captions(grid(app, 1)).startsWith(caption)));
        assertEquals(app.current().getString(R.string.photostream_upload_success), ShadowToast.getTextOfLatestToast());
    }

    /** A photo opens full screen with its caption; like and unlike change the count here and on the server. */
    @Test
    public void fullScreenLikeAndUnlike() throws Exception {
        app = photos(new Flow().toDashboard());
        open(app, grid(app, 0), "Registration is open!");
        assertTrue(app.text().contains("Registration is open!"));
        assertTrue(app.text().contains("2 likes"));
        app.tap("txtLike");
        assertTrue(app.until(() -> app.text().contains("3 likes")));
        // photo reads from the server's list, so is_like of 1 confirms the like reached the
        // server.
        assertEquals("1", photo("5201").optString("is_like"));
        app.tap("txtLike");
        assertTrue(app.until(() -> app.text().contains("2 likes")));
        // After unlike, the server's like count is back to 2.
        assertEquals(2, photo("5201").optInt("likes"));
    }

    /** Download saves the shown photo in the app's folder and says where. */
    @Test
    public void downloadSavesPhoto() throws Exception {
        app = photos(new Flow().toDashboard());
        open(app, grid(app, 0), "Coffee on the Expo Floor");
        app.tap("btnDownload");
        String toast = String.valueOf(ShadowToast.getTextOfLatestToast());
        assertTrue(toast, toast.startsWith("Photo saved to"));
        // The saved file in downloadFileUrl is named by the hash code of the served file name,
        // plus .jpg.
        assertTrue(new File(EventEdgeApplication.downloadFileUrl, "photo_3.png".hashCode() + ".jpg").length() > 0);
    }

    /** Share opens the composer with the caption; my photo is removed after confirming. */
    @Test
    public void shareThenRemoveMyPhoto() throws Exception {
        app = newAttendee("Remy");
        String caption = "Mine " + System.nanoTime();
        File png = File.createTempFile("mine", ".png");
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        // The picture is uploaded straight through the API as base64 with its caption before the
        // screen opens, so My photos already holds it.
        JSONObject request = AccountsAPI.getEERequestJSONObject()
                .put("photo_image", CommonUtil.getBitmapInBase64(png.getPath())).put("caption", caption);
        // Code 200 in the response body confirms the upload before any screen is involved.
        assertEquals(200, PhotoStreamAPI.addPhoto(request).optInt("code"));
        photos(app);

        open(app, grid(app, 1), caption);
        app.tap("btnSahre");
        app.settle();
        assertTrue(app.current() instanceof SocialStreamNewPostActivity);
        assertTrue(app.text().contains(caption));
        // Two backs leave the composer and then the full-screen view, returning to the grids.
        app.current().onBackPressed();
        app.settle();
        app.current().onBackPressed();
        app.settle();

        ((ViewPager) app.current().findViewById(R.id.tabviewpager)).setCurrentItem(1);
        app.settle();
        // imageCancel is tapped on the My photos tab, and Yes confirms the removal dialog.
        app.tap("imageCancel");
        app.tap("Yes");
        assertTrue(app.until(() -> app.current().getString(R.string.photo_removed).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // After removal, My photos is empty and All photos still lists the seeded photos.
        assertTrue(app.until(() -> captions(grid(app, 1)).isEmpty() && captions(grid(app, 0)).contains("Booth 1 demo")));
        assertFalse(captions(grid(app, 0)).contains(caption));
    }

    /** The grid of the All photos (0) or My photos (1) tab. */
    private static GridView grid(Flow app, int type) {
        // Searches the activity's fragments for the AllPhotosFragment with the matching phototype
        // argument. An AssertionError is thrown if none is found.
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof AllPhotosFragment && f.getArguments().getInt("phototype") == type) {
                return (GridView) f.getView().findViewById(R.id.gridView);
            }
        }
        throw new AssertionError("no grid " + type);
    }

    private static String captions(GridView grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Items are JSONObjects, and optString gives "" for a missing caption, so every item
            // still adds a line.
            sb.append(((JSONObject) grid.getAdapter().getItem(i)).optString("caption")).append('\n');
        }
        return sb.toString();
    }

    private static void open(Flow app, GridView grid, String caption) throws Exception {
        // The wait makes sure the caption is present. The loop then finds its first index, so with
        // duplicate captions the first one is opened.
        assertTrue(app.until(() -> captions(grid).contains(caption)));
        int i = 0;
        while (!caption.equals(((JSONObject) grid.getAdapter().getItem(i)).optString("caption"))) i++;
        // getView builds a row view for the click, since a grid in a test may have no laid-out
        // child at that position.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, grid.getAdapter().getItemId(i));
        app.settle();
        assertTrue(app.current() instanceof PhotoStreamDetailActivity);
    }

    private static JSONObject photo(String id) throws Exception {
        // Looks the photo up by id in the list the server returns, and fails if it is not there.
        org.json.JSONArray all = PhotoStreamAPI.getAllPhotos("0000-00-00 00:00:00", 0).getJSONArray("photos");
        for (int i = 0; i < all.length(); i++) {
            if (id.equals(all.getJSONObject(i).optString("photo_id"))) return all.getJSONObject(i);
        }
        throw new AssertionError("no photo " + id);
    }
}
