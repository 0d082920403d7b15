/*
 * Robolectric tests of the documents module. They cover listing materials, downloading a file
 * under the app's root folder, handing it to a viewer or the share chooser, and the marks kept in
 * the material_downloads table. Tests drive the app through Flow and read outgoing intents from
 * its outside() list. They query the database directly through downloaded, and seed extra material
 * rows with SQL before opening the module. SERVED is the stub server's folder, used to compare the
 * downloaded bytes with the served file.
 */
package com.ralnevel.android.eventedge.materials;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.util.ModuleUtil;
import com.ralnevel.android.storage.DatabaseUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class MaterialListActivityTest {

    private static final File SERVED = new File("stubs/stubserver/data/www/uploads/materials");

    private Flow app;

    @After
    public void close() {
        if (app != null) app.close();
    }

    /** Taps the key and returns what the app then sends outside itself (a viewer or the share chooser). */
    private Intent tapOutside(String key) throws Exception {
        // The number of intents that had left the app before the tap is recorded, so the returned
        // intent is the first new one, at index before.
        int before = app.outside().size();
        app.tap(key);
        app.settle();
        // Downloads run in the background, so the loop keeps settling in 0.25 steps, at most 40
        // times, until a new outgoing intent appears.
        for (int i = 0; i < 40 && app.outside().size() == before; i++) app.settle(0.25);
        assertTrue("nothing left the app", app.outside().size() > before);
        // One more settle lets the work left after the hand-off run before the caller checks the
        // current screen.
        app.settle();
        return app.outside().get(before);
    }

    private static boolean downloaded(int materialId) throws Exception {
        // Counts the download rows for the material, and any count above zero means downloaded.
        // The try-with-resources block closes the cursor.
        try (Cursor c = DatabaseUtil.getDatabaseInstance().rawQuery("SELECT COUNT(*) FROM material_downloads "
                + "WHERE fk_material_id = ?", new String[] {String.valueOf(materialId)})) {
            c.moveToFirst();
            return c.getInt(0) > 0;
        }
    }

    /**
     * The documents shown in the module; a tap downloads the file, opens it in a viewer and
     * marks it downloaded, which brings its share action, and sharing hands the file to the share chooser.
     */
    @Test
    public void downloadOpenAndShare() throws Exception {
        app = new Flow().toDashboard();
        app.openTile("Documents");
        MaterialListActivity list = (MaterialListActivity) app.current();
        // Each row is written as its texts joined by " | ", one row per line, in list order.
        assertEquals("Event programme | All sessions at a glance | E\nVenue guide | Floors, rooms and facilities | V\n", app.rows());

        Intent viewer = tapOutside("Event programme");
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        File local = new File(viewer.getData().getPath());
        // The file is kept under EventEdgeApplication.rootDir at exactly this path. The bytes are
        // then compared with the served file.
        assertEquals(new File(EventEdgeApplication.rootDir + "1701_1_uploads/materials/programme.pdf").getPath(), local.getPath());
        assertArrayEquals(Files.readAllBytes(new File(SERVED, "programme.pdf").toPath()), Files.readAllBytes(local.toPath()));
        assertTrue("the download screen closed", app.current() == list);
        assertTrue(downloaded(1701));
        // Once the file is downloaded, the row gains the ivAction button, which the next step taps
        // to share.
        assertTrue(app.rows(), app.rows().startsWith("Event programme | All sessions at a glance | [button #ivAction] | E\n"));

        Intent chooser = tapOutside("ivAction");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // The stream extra is a file Uri of the same local path the viewer received.
        assertEquals(Uri.fromFile(local), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * The download rules: a file already downloaded for the same address is opened without a new download; a failed
     * download says so and marks nothing; the download marks are rebuilt from the files on disk; the list sorts
     * by download state.
     */
    @Test
    public void downloadRules() throws Exception {
        app = new Flow().toDashboard();
        // Adds two active materials with feature 11 and event 101. Material 1705 points at the
        // same file as the programme. Material 1706 points at a file whose download fails, as the
        // toast below shows.
        DatabaseUtil.getDatabaseInstance().execSQL("INSERT INTO event_materials (material_id, title, description, file, type, "
                + "fk_feature_id, fk_event_id, show_in_section, status) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 'A'), "
                + "(?, ?, ?, ?, ?, ?, ?, ?, 'A')", new Object[] {
                1705, "Programme (print)", "", "uploads/materials/programme.pdf", "pdf", 11, 101, "Y",
                1706, "Floor plan", "", "uploads/materials/floorplan-v9.pdf", "pdf", 11, 101, "Y"});
        app.openTile("Documents");
        String first = tapOutside("Event programme").getData().getPath();
        // Both taps give the same local path, so the existing copy is reused for the second
        // material.
        assertEquals("the copy of the same file is opened", first, tapOutside("Programme (print)").getData().getPath());
        assertTrue(downloaded(1705));

        int opened = app.outside().size();
        app.tap("Floor plan");
        app.settle();
        assertEquals("The document could not be downloaded.", ShadowToast.getTextOfLatestToast());
        assertEquals(opened, app.outside().size());
        assertTrue(!downloaded(1706));

        // Every material id is above zero, so all download marks are cleared.
        // updateAlreadyDownloadedMaterialStatus must then rebuild them from the files on disk
        // alone.
        DatabaseUtil.getDatabaseInstance().execSQL("DELETE FROM material_downloads WHERE fk_material_id > ?", new Object[] {0});
        MaterialsDAO.updateAlreadyDownloadedMaterialStatus();
        assertTrue("the file on disk marks it again", downloaded(1701));
        assertTrue("1705 was never saved under its own name", !downloaded(1705));

        MaterialListActivity list = (MaterialListActivity) app.current();
        // After the sort, the downloaded programme row comes first and the floor plan row comes
        // later in the list.
        list.onSort(null, null, 2, 2);
        app.settle();
        String rows = app.rows();
        assertTrue(rows, rows.startsWith("Event programme |"));
        assertTrue(rows, rows.indexOf("Floor plan") > 0);
    }

    /** The documents attached to an exhibitor and to a session are listed there and open the same way. */
    @Test
    public void documentsOfAnExhibitorAndASession() throws Exception {
        app = new Flow().toDashboard();
        // openDetail is given the current activity and two numbers. The text checked below shows
        // that 8 and 401 lead to the exhibitor whose Documents section holds the Northwind sheet.
        ModuleUtil.openDetail(app.current(), 8, 401);
        app.settle();
        assertTrue(app.text(), app.text().contains("Documents\nNorthwind product sheet"));
        assertTrue(tapOutside("Northwind product sheet").getData().getPath().endsWith("northwind.pdf"));
        assertTrue(downloaded(1704));

        ModuleUtil.openDetail(app.current(), 1, 501);
        app.settle();
        assertTrue(app.text(), app.text().contains("Keynote slides"));
        // The session's detail lists its own documents only, so the exhibitor's sheet is absent.
        assertTrue(!app.text().contains("Northwind product sheet"));
    }
}
