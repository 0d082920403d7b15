/*
 * Builds two-state (pressed / not pressed) background drawables from a colour and applies them to
 * views, choosing setBackground on API 16 and later and setBackgroundDrawable before that. The
 * hex-string variant keeps the colour and lowers its alpha when pressed. The int variant instead
 * darkens the HSV value by 0.8, and getDarkerColor reuses that darkening for the status bar. The
 * theme helpers read the controller colour and base theme from ThemeUtil.
 */
package com.ralnevel.android.eventedge.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.astuetz.PagerSlidingTabStrip;

/**
 * Helper class for Graphics
 * 
 */
public class GraphicsUtil {

	// Drawable state sets
	private static final int PRESSED[] = {
			android.R.attr.state_pressed };
	/**
	 * The negated attribute matches any state in which the view is not pressed, so this set and
	 * PRESSED never both match.
	 */
	private static final int DEFAULT[] = {
			-android.R.attr.state_pressed };

	/**
	 * color must be hex digits without '#', because an alpha byte is prepared to it: "3366CC"
	 * becomes "#FF3366CC" (opaque) normally and "#AA3366CC" (about 170/255 opacity) while pressed;
	 * Color.parseColor throws on any other form.
	 */
	public static StateListDrawable getStateListDrawable(String color) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(DEFAULT, 
				new ColorDrawable(Color.parseColor("#FF"+color)));
		stateListDrawable.addState(PRESSED, 
				new ColorDrawable(Color.parseColor("#AA"+color)));
		return stateListDrawable;

	}

	@SuppressWarnings("deprecation")
	public static void setSelectorBackground(View view, String color){
		// Same API-16 split as setBackground, kept separate for the string-colour selector.
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(getStateListDrawable(color));
		} else {
			view.setBackgroundDrawable(getStateListDrawable(color));
		}
	}
	
	public static void setSelector(View view, int color){
		setBackground(view, getStateListDrawable(color));
	}
	
	/**
	 * Uses the int overload, so the pressed shade is a darker controller colour rather than a
	 * translucent one.
	 */
	public static void setDefaultSelector(View view){
		setBackground(view, getStateListDrawable(
			ThemeUtil.getInstance().getControllerColor()));
	}
	
	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT < 16) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}
	
	public static StateListDrawable getStateListDrawable(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Only brightness drops: V 1.0 becomes 0.8 and 0.5 becomes 0.4, while hue and saturation
		// stay. The one-argument HSVToColor returns an opaque colour, so any input alpha is lost.
		hsv[2] *= 0.8f; // value component
		int color2 = Color.HSVToColor(hsv);
		StateListDrawable stateListDrawable = new StateListDrawable();
		// The pressed set is added first so a pressed view matches it before the default set.
		stateListDrawable.addState(CommonUtil.PRESSED, new ColorDrawable(color2));
		stateListDrawable.addState(CommonUtil.DEFAULT, new ColorDrawable(color));
		return stateListDrawable;
	}
	
	public static int getDarkerColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.8f; // value component
		return Color.HSVToColor(hsv);
	}
	
	@SuppressLint("NewApi")
	public static void setStatusBarColor(Activity activity, int color) {
		// Does nothing below API 21. The flag is needed for the window to paint its own status bar
		// background with the colour set next.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(GraphicsUtil.getDarkerColor(color));
		}
	}
	
	public static Drawable getDrawableByTheme(Context ctx, int idLight, int idDark) {
		// Any non-zero base theme picks the light resource; only 0 picks the dark one.
		int id = ThemeUtil.getInstance().getBaseTheme() != 0 ? idLight : idDark;
		return ContextCompat.getDrawable(ctx, id);
	}
	
    /**
     * The indicator and the underline get the same controller colour.
     */
    public static void setThemeColor(PagerSlidingTabStrip tabs) {
        int co = ThemeUtil.getInstance().getControllerColor();
        tabs.setIndicatorColor(co);
        tabs.setUnderlineColor(co);
    }
}
