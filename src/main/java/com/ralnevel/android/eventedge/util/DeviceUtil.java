/*
 * Device helpers: a persistent device identifier, dp and pixel conversion from display density,
 * screen size in pixels, and a check for the armeabi-v7a ABI.
 */
package com.ralnevel.android.eventedge.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ralnevel.android.storage.SharedPreferenceUtil;

import java.util.Arrays;

public class DeviceUtil {

	/**
	 * In-memory copy of the identifier, filled on the first getUDID call.
	 */
	private static String UDID;

	/**
	 * Looks in three places in order: this static cache, the udid shared preference, and then a
	 * new UUID from DeviceUuidFactory, which is stored and saved so later runs reuse the same
	 * value.
	 */
	public static String getUDID(Context context) {
		if(UDID != null){
			return UDID;
		}
		UDID = SharedPreferenceUtil.getString("udid","");
		if(UDID != null && UDID.length() > 0){
			return UDID;
		}
		DeviceUuidFactory device = new DeviceUuidFactory(context);
		UDID = device.getDeviceUuid().toString();
		SharedPreferenceUtil.putValue("udid", UDID);
		SharedPreferenceUtil.save();
		return UDID;
	}
	
	public static int convertDpToPixel(float dp, Context context){
		 Resources resources = context.getResources();
		 DisplayMetrics metrics = resources.getDisplayMetrics();
		 // densityDpi / 160 is the scale from dp to pixels: 10 dp at 480 dpi gives 10 * 3 = 30 px,
		 // and the int cast truncates any fraction.
		 float px = dp * (metrics.densityDpi / 160f);
		 return (int)px;
	}
	
	public static float convertPixelsToDp(float px, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}

	public static int getScreenWidth(Context context) {
	    DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(displaymetrics);
	    return displaymetrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
	    DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(displaymetrics);
	    return displaymetrics.heightPixels;
	}
	
	public static boolean checkABISupported() {
		String[] supportedArchitcture={"armeabi-v7a"};
		boolean isSucessfull = false;
		String arch = System.getProperty("os.arch");
		System.out.println("Supported CPU arch: "+ arch);
		// API 21 and later expose a list of ABIs, and the labelled break leaves both loops at the
		// first match; older versions report only CPU_ABI and CPU_ABI2.
		if (Build.VERSION.SDK_INT >= 21) {
			System.out.println("SUPPORTED_ABIS : "+ Arrays.toString(Build.SUPPORTED_ABIS));
			loop:
			for (String cpu_arch : supportedArchitcture) {
				for(String supported_arch : Build.SUPPORTED_ABIS)
					if (cpu_arch.equalsIgnoreCase(supported_arch)) {
						isSucessfull = true;
						break loop;
					}
			}
		} else {
			System.out.println("CPU_ABI : "+ Build.CPU_ABI+", CPU_ABI2 : "+ Build.CPU_ABI2);
			for (String cpu_arch : supportedArchitcture) {
				if (cpu_arch.equalsIgnoreCase(Build.CPU_ABI) || cpu_arch.equalsIgnoreCase(Build.CPU_ABI2)) {
					isSucessfull = true;
					break;
				}
			}
			
		}
		return isSucessfull;
	}

	
}
