/*
 * Holds the event's visual theme in a singleton created on first use. load reads name/value pairs
 * from graphics_settings into a map and derives the top-bar colours, a top-to-bottom gradient, and
 * the base and dashboard text themes. The getters serve those values. A cached dashboard bitmap is
 * returned only while its name matches the background named by the last load. The gradient getter
 * returns null until a load succeeds.
 */
package com.ralnevel.android.eventedge.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.ralnevel.android.storage.DatabaseUtil;

import java.util.HashMap;

public class ThemeUtil {

    public static final int THEME_BLACK=0;
    public static final int THEME_WHITE=1;

    public static int appColor;
    public static final int ALTERNATE_DARK_COLOR = Color.DKGRAY;

    private int topColor;
    private int bottomColor;
    private GradientDrawable gradientDrawable;
    private int baseTheme;
    private boolean needToRefresh;

    private Bitmap dashboardDrawable;
    private String currentBackgroundName;
    private String dashboardBackgroundName;
    private int dashboardTheme;

    private static ThemeUtil instance = null;

    /**
     * Both bar colours start from the static appColor as it is when the instance is first created.
     */
    private ThemeUtil(){
        bottomColor = appColor;
        topColor = bottomColor;
    }

    public static ThemeUtil getInstance(){
        if (instance == null){
            instance = new ThemeUtil();
        }
        return instance;
    }

    public void load(String eventId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
            HashMap<String, String> map = new HashMap<>();
            cursor = db.rawQuery(GET_GRAPHICS, new String[]{
                    eventId
            });
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(0);
                    String value = cursor.getString(1);
                    map.put(name, value);
                } while (cursor.moveToNext());
            }
            try {
                // A missing key gives "#null", which fails to parse, so each bar colour falls back
                // to white.
                topColor = Color.parseColor("#" + map.get("bar_gradient_top"));
            } catch (Exception e){
                topColor = Color.WHITE;
            }
            try {
                bottomColor = Color.parseColor("#" + map.get("bar_gradient_bottom"));
            } catch (Exception e){
                bottomColor = Color.WHITE;
            }
            dashboardBackgroundName = map.get("bg_image_android");

            String theme = map.get("text_button_color");
            // A missing or non-numeric text_button_color throws to the outer catch. The gradient
            // and dashboardTheme then keep their earlier values, even though the two colours above
            // were already updated.
            baseTheme = Integer.parseInt(theme);
            int[] colors = new int[] { topColor, bottomColor };
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

            try {
                theme = map.get("text_icon_color");
                dashboardTheme = Integer.parseInt(theme);
            } catch (Exception e){
                dashboardTheme = THEME_WHITE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeResource(null, cursor);
        }

    }
    public int getBottomColor(){
        return bottomColor;
    }

    public int getTopColor(){
        return topColor;
    }

    public GradientDrawable getTopBarGradient(){
        return gradientDrawable;
    }

    /**
     * Weights the colour channels by perceived brightness and treats the colour as too light when
     * brightness is above 80%. White gives 1 − 255/255 = 0 and yellow (255,255,0) gives about
     * 0.11, so both count as light. Mid grey 128 gives about 0.50, so it does not.
     */
    public static boolean isColorTooLight(int color){
        double percentage = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color))/255;
        return (percentage < 0.2);
    }

    public int getControllerColor(){
        // A light bar colour would give poor contrast, so dark grey is used instead.
        return isColorTooLight(bottomColor) ? ALTERNATE_DARK_COLOR : bottomColor;
    }

    public int getControllerTextColor(){
        // When the bar colour is light, the text is white to sit on the dark grey background.
        // Otherwise the base theme picks black or white.
        return isColorTooLight(bottomColor) ? Color.WHITE : baseTheme == THEME_BLACK ? Color.BLACK : Color.WHITE;
    }

    public int getBaseTheme() {
        return baseTheme;
    }

    private static final String GET_GRAPHICS = "SELECT setting_name, setting_value FROM graphics_settings WHERE fk_event_id = ?";

    public boolean isNeedToRefresh() {
        return needToRefresh;
    }

    public void setNeedToRefresh(boolean needToRefresh) {
        this.needToRefresh = needToRefresh;
    }

    public void setBackground(Bitmap drawable, String bgImageName){
        dashboardDrawable = drawable;
        currentBackgroundName = bgImageName;
    }

    public Bitmap getDashboardDrawable() {
        // Once load names a different background, the stale bitmap is hidden and null is returned
        // until setBackground supplies one with the matching name.
        if (dashboardDrawable != null && !TextUtils.isEmpty(currentBackgroundName) && currentBackgroundName.equals(dashboardBackgroundName)) {
            return dashboardDrawable;
        }
        return null;
    }

    public String getDashboardBackgroundName(){
        return dashboardBackgroundName;
    }

    public int getDashboardTheme() {
        return dashboardTheme;
    }
}
