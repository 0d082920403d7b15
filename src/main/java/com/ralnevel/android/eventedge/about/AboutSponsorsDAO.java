package com.ralnevel.android.eventedge.about;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.cms.CMSVO;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;

/**
 * Sponsor logos for the top bar and about sections. event_sponsors has no event column, so its
 * rows are matched to the current event through the event's dashboard modules.
 */
public class AboutSponsorsDAO {

    private static final String GET_TOP_BAR_SPONSORS = "SELECT sponsor_logo FROM event_sponsors JOIN event_home_page hp "
            + "ON hp.fk_feature_id = event_sponsors.fk_feature_id AND hp.fk_event_id = ? AND hp.status = 'A' "
            + "WHERE event_sponsors.status = 'A' AND sponsor_logo <> '' ORDER BY sponsor_order";
    private static final String GET_ABOUT = "SELECT about_section_id, about_title, icon_image FROM event_about_sections "
            + "LEFT JOIN event_about_icons ON about_icon_id = fk_about_icon_id WHERE about_section_id = ? AND event_about_sections.status = 'A'";

    /**
     * Fills BaseActivity.sponsorsList with the logo names, an empty list when there are none. On
     * failure it stays null, so the next screen asks again.
     */
    public static void loadSponsorsListForTopBar() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_TOP_BAR_SPONSORS, new String[]{EventEdgeApplication.EVENT_ID});
            ArrayList<String> list = new ArrayList<String>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
            BaseActivity.sponsorsList = list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
    }

    /**
     * One active about section with its icon, or null.
     */
    public static CMSVO getAbout(String aboutSectionId) {
        Cursor cursor = null;
        CMSVO vo = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_ABOUT, new String[]{aboutSectionId});
            if (cursor.moveToFirst()) {
                vo = new CMSVO();
                vo.setAbout_section_id(cursor.getInt(0));
                vo.setAbout_title(cursor.getString(1));
                vo.setImage_url(cursor.getString(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return vo;
    }
}
