/*
 * Reads content sections from the local SQLite database and turns rows into CMSVO objects for the
 * list screen. There are three static lookups: the active child sections under one parent for the
 * current event and feature, one active section by its id, and a count of active children that
 * tells whether a section has subcategories. Each method takes the shared database from
 * DatabaseUtil and reads a cursor. Failures are caught and printed, and the cursor is closed in
 * finally, so callers see null or false instead of an exception.
 */
package com.ralnevel.android.eventedge.cms;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;

public class CMSDAO {

    /**
     * Binds the event id, feature id and parent section id, in that order. The LEFT JOIN keeps
     * sections that have no icon row, and icon_image then reads as null. The select order is what
     * the index reads in getList rely on.
     */
    public static String GET_ABOUT_LIST = "SELECT section_id as _id,icon_image,section_title, description , fk_section_type_id FROM cms_sections "
            + "LEFT JOIN event_about_icons ON about_icon_id = fk_section_icon_id "
            + "WHERE cms_sections.fk_event_id = ? AND fk_feature_id = ? AND cms_sections.status = 'A' "
            + "AND fk_section_id = ? ORDER BY sort_order, section_title";

    /**
     * Filters only by section id and active status. The sixth column carries the section's parent
     * id.
     */
    public static String GET_CMS_VO = "SELECT section_id as _id, icon_image, section_title, description , fk_section_type_id, fk_section_id FROM cms_sections "
            + "LEFT JOIN event_about_icons ON about_icon_id = fk_section_icon_id "
            + "WHERE cms_sections.section_id = ? AND cms_sections.status = 'A' ";

    /**
     * Binds the parent section id, then the feature id. A count above zero means the section has
     * at least one active child.
     */
    private static final String GET_SUBCATEGORY = "SELECT COUNT(section_id) FROM cms_sections WHERE fk_section_id = ? AND status = 'A' AND fk_feature_id = ?";

    /**
     * Returns null, not an empty list, when no row matches or the query throws, so callers must
     * check for null. fk_section_type_id is stored as about_type_id, and that value later picks
     * how the fragment opens the entry.
     */
    public static ArrayList<CMSVO> getList(Context context, int feature_id, String id) {

        Cursor cursor = null;
        ArrayList<CMSVO> aboutList = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cursor = db
                    .rawQuery(
                            GET_ABOUT_LIST,
                            new String[] {
                                    EventEdgeApplication.EVENT_ID,
                                    String.valueOf(feature_id), id
                            });
            if (cursor.moveToFirst()) {
                // Sized to the row count, so one section fills a one-element list.
                aboutList = new ArrayList<CMSVO>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    CMSVO aboutVO = new CMSVO();
                    aboutVO.setAbout_section_id(cursor.getInt(0));
                    aboutVO.setImage_url(cursor.getString(1));
                    aboutVO.setAbout_title(cursor.getString(2));
                    aboutVO.setDescription(cursor.getString(3));
                    aboutVO.setAbout_type_id(cursor.getInt(4));
                    aboutList.add(aboutVO);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the cursor is released on every path.
            DatabaseUtil.closeResource(null, cursor);
        }
        return aboutList;
    }

    /**
     * Returns null when the section is missing, inactive or the query fails. Unlike getList, it
     * also fills fk_section_id from column 5.
     */
    public static CMSVO getCMSVO(int feature_id, String id) {

        Cursor cursor = null;
        CMSVO aboutVO = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            cursor = db.rawQuery(GET_CMS_VO, new String[] {
                    id
            });
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                aboutVO = new CMSVO();
                aboutVO.setAbout_section_id(cursor.getInt(0));
                aboutVO.setImage_url(cursor.getString(1));
                aboutVO.setAbout_title(cursor.getString(2));
                aboutVO.setDescription(cursor.getString(3));
                aboutVO.setAbout_type_id(cursor.getInt(4));
                aboutVO.setFk_section_id(cursor.getString(5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return aboutVO;
    }

    public static boolean getCMSsubCategory(String id, String featuId) {
        boolean isChild = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();

            cursor = db.rawQuery(GET_SUBCATEGORY, new String[] {
                    id, featuId
            });
            // An empty cursor, a zero count or an error leaves false, and the fragment then treats
            // the section as a leaf and opens its detail.
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                isChild = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return isChild;
    }

}
