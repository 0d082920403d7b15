/*
 * Reads one event's rows from graphics_settings into a name-to-value map, then turns them into a
 * GraphicsVO of gradient colors, a dashboard background and theme numbers. Colors are stored as
 * hex digits without the leading '#', which getGraphics adds before parsing.
 */
package com.ralnevel.android.eventedge;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.ralnevel.android.storage.DatabaseUtil;

import java.util.HashMap;

public class BaseDAO {

    private static final String GET_SOCIAL_DATA = "SELECT setting_name,setting_value,modified FROM social_settings where fk_event_id = ? AND status = 'A' ";
    private static String GET_GRAPHICS = "SELECT setting_name, setting_value FROM graphics_settings WHERE fk_event_id = ?";

    /**
     * The result is never null; any parse failure is logged and the partly filled vo is returned.
     * Fields set before the failing step keep their parsed values, and later ones keep GraphicsVO
     * defaults. A missing key reaches parseColor as '#null', which throws and ends the fill at
     * that step.
     */
    public static GraphicsVO getGraphics(String eventid) {
        GraphicsVO vo = new GraphicsVO();
        Cursor cursor = null;
        try {

            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            HashMap<String, String> map = new HashMap<String, String>();
            try {

                cursor = db.rawQuery(GET_GRAPHICS, new String[]{eventid});

                // Rows with the same setting_name overwrite earlier ones in the map, so the last
                // row returned wins.
                if (cursor.moveToFirst()) {

                    do {
                        map.put(cursor.getString(0), cursor.getString(1));
                    } while (cursor.moveToNext());
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeResource(null, cursor);
            }
            vo.setTop_gradient_color(Color.parseColor("#" + map.get("bar_gradient_top")));
            vo.setBottom_gradient_color(Color.parseColor("#" + map.get("bar_gradient_bottom")));
            // The alpha prefixes assume six hex digits: '1a2b3c' becomes opaque '#FF1a2b3c' for
            // pressed and '#DD1a2b3c' (alpha 221 of 255) for default.
            vo.setBtn_pressed_gradient_color(Color.parseColor("#FF" + map.get("bar_gradient_bottom")));
            vo.setBtn_default_gradient_color(Color.parseColor("#DD" + map.get("bar_gradient_bottom")));
            vo.setDashboardBg(map.get("bg_image_android"));
            // A missing or non-numeric text_button_color throws here and skips every field after
            // it.
            vo.setBaseTheme(Integer.parseInt(map.get("text_button_color")));
            try {
                // Unlike baseTheme, a bad text_icon_color falls back to theme 1 and the method
                // still returns normally.
                vo.setDashboardTheme(Integer.parseInt(map.get("text_icon_color")));
            } catch (Exception e) {
                vo.setDashboardTheme(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }
        return vo;
    }

}
