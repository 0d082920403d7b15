/*
 * Value object for one event's graphics settings: four gradient colors as packed ARGB ints, two
 * theme numbers and a dashboard background string. BaseDAO.getGraphics creates one and overwrites
 * its defaults from the database, and the text-color theme accessors read and write the same field
 * as the base theme.
 */
package com.ralnevel.android.eventedge;

import android.graphics.Color;

public class GraphicsVO {

    /**
     * The two button colors stay 0 (fully transparent) unless set; the top and bottom colors are
     * replaced in the constructor.
     */
    int top_gradient_color = 0;
    int bottom_gradient_color = 0;
    int btn_pressed_gradient_color = 0;
    int btn_default_gradient_color = 0;
    /**
     * Both themes are 0 until a setter runs.
     */
    int baseTheme;
    int dashboardTheme;

    /**
     * Default hex strings that only the constructor parses.
     */
    private String gradient_top_color = "#0e290b";
    private String gradient_bottom_color = "#0e290b";
    /**
     * Holds the raw bg_image_android value, or null when it was never set.
     */
    private String dashboardBg;

    /**
     * Starting top and bottom at the same default keeps the gradient colors usable even when the
     * database fill stops early.
     */
    public GraphicsVO() {
        top_gradient_color = Color.parseColor(gradient_top_color);
        bottom_gradient_color = Color.parseColor(gradient_bottom_color);
    }

    public int getBaseTheme() {
        return baseTheme;
    }

    public void setBaseTheme(int baseTheme) {
        this.baseTheme = baseTheme;
    }

    public int getDashboardTheme() {
        return dashboardTheme;
    }

    public void setDashboardTheme(int dashboardTheme) {
        this.dashboardTheme = dashboardTheme;
    }

    /**
     * Same field as getBaseTheme, so setting either theme value changes what both getters return.
     */
    public int getTextColorTheme() {
        return baseTheme;
    }

    public void setTextColorTheme(int textColorTheme) {
        this.baseTheme = textColorTheme;
    }

    public String getDashboardBg() {
        return dashboardBg;
    }

    public void setDashboardBg(String dashboardBg) {
        this.dashboardBg = dashboardBg;
    }

    public int getBtn_default_gradient_color() {
        return btn_default_gradient_color;
    }

    public void setBtn_default_gradient_color(int btn_default_gradient_color) {
        this.btn_default_gradient_color = btn_default_gradient_color;
    }

    public int getBtn_pressed_gradient_color() {
        return btn_pressed_gradient_color;
    }

    public void setBtn_pressed_gradient_color(int btn_pressed_gradient_color) {
        this.btn_pressed_gradient_color = btn_pressed_gradient_color;
    }

    public int getTop_gradient_color() {
        return top_gradient_color;
    }

    public void setTop_gradient_color(int top_gradient_color) {
        this.top_gradient_color = top_gradient_color;
    }

    public int getBottom_gradient_color() {
        return bottom_gradient_color;
    }

    public void setBottom_gradient_color(int bottom_gradient_color) {
        this.bottom_gradient_color = bottom_gradient_color;
    }

}
