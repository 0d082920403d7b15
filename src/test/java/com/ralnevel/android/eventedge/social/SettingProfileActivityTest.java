/*
 * Signs in as a new attendee and opens the settings screen from My Profile, then checks the effect
 * of each setting. A connection block is stored after the tap, and a chat block tapped while the
 * shadowed ConnectivityManager reports no network leaves both the box and the stored flag off. It
 * also checks the per-event push flag, the chosen contact-swap method and a stamp registration.
 * Last, a change of language returns to the dashboard with French data. The Flow lives in a field
 * so the @After method can close it.
 */
package com.ralnevel.android.eventedge.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;

import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.dashboard.DashBoardActivity;
import com.ralnevel.android.eventedge.languages.LanguageListActivity;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;
import com.ralnevel.android.ui.CheckboxPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Flow;

@RunWith(RobolectricTestRunner.class)
public class SettingProfileActivityTest {

    /**
     * Null until the test creates it, so close() skips it if the test fails before sign-in.
     */
    private Flow app;

    @After
    public void close() {
        if (app != null) app.close();
    }

    /**
     * Blocking connections reaches the server, a toggle made offline is reverted, the
     * push setting stays local, the contact-swap method is saved, a stamp is registered, and a new
     * event language brings the app back through the splash screen with the event's data in that
     * language.
     */
    @Test
    public void togglesContactSwapAndLanguage() throws Exception {
        // a new attendee: the permission is written to the shared server
        app = new Flow().toDashboardAs("settings" + System.nanoTime() + "@example.com", "Sam");
        app.tap("Sam");
        app.settle();
        if (app.find("OK") != null) app.tap("OK");
        // an event that swaps contacts by stamp
        DatabaseUtil.getDatabaseInstance().execSQL("UPDATE event_settings SET setting_value = '1' WHERE setting_name = 'snow_shoe_for_contact_swap'");
        app.tap("settingInfo");
        app.settle();
        assertTrue(app.text(), app.current() instanceof SettingProfileActivity);
        SettingProfileActivity settings = (SettingProfileActivity) app.current();
        CheckboxPreference connection = settings.findViewById(R.id.checkboxPreferenceConnection);
        CheckboxPreference chat = settings.findViewById(R.id.checkboxPreferenceChat);

        app.tap("Block connections");
        app.settle();
        assertTrue("the server took it", connection.isChecked());
        assertTrue(SharedPreferenceUtil.getBoolean("block_connection", false));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be put back after the offline tap.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection for the next tap.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.tap("Block chat");
        app.settle();
        // Connectivity is restored right after the tap, before the assertions, so the later steps
        // run online.
        shadowOf(cm).setActiveNetworkInfo(online);
        assertFalse("reverted offline", chat.isChecked());
        assertFalse(SharedPreferenceUtil.getBoolean("block_chat", false));

        // on since the event was opened; the tap turns it off
        app.tap("Receive push notifications");
        app.settle();
        // The push flag is stored per event under id "101" as the string "0" once it is turned
        // off.
        assertEquals("0", EventPreferenceUtil.getPreference("push_notification", "101"));

        app.tap("txt_detail");
        app.tap("Scan stamp");
        // The method is saved as soon as "Scan stamp" is chosen, with no settle; "Q" is only the
        // default returned when nothing is stored, so the check fails if nothing was written.
        assertEquals("S", SharedPreferenceUtil.getString("my_contactswap_methods", "Q"));
        app.tap("showshoeRegLayout");
        app.settle();
        app.type("snowshoe_serial", "STAMP-9");
        app.tap("snowshoe_submit");
        app.settle();
        // Registration keeps the settings activity current, and success is shown as a toast.
        assertTrue(app.text(), app.current() == settings && app.text().contains("[toast] Your stamp is registered."));

        app.tap("changeLanguage");
        app.settle();
        assertTrue(app.current() instanceof LanguageListActivity);
        app.tap("Français");
        app.tap("btnRightAction");
        app.settle();
        // Choosing Français stores language id 2 for event "101".
        assertEquals(2, EventPreferenceUtil.getInt("language_id", "101"));
        // until polls while the app goes through the splash screen and back to the dashboard.
        assertTrue(app.until(() -> app.current() instanceof DashBoardActivity));
        // The event's home page rows are reloaded in the new language, so menu 1001 reads
        // "Programme".
        assertEquals("Programme", DatabaseUtils.stringForQuery(DatabaseUtil.getDatabaseInstance(),
                "SELECT menu_name FROM event_home_page WHERE menu_id = 1001", null));
        app.settle();
        assertNotNull("the tiles show the French listing titles", app.find("Séances"));
    }
}
