package com.ralnevel.android.eventedge.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the app's assets, loaded once per asset path (e.g. R.string.font_regular).
 */
public class FontManager {

	private static FontManager instance;

	private final AssetManager assets;
	private final HashMap<String, Typeface> fonts = new HashMap<>();

	private FontManager(AssetManager assets) {
		this.assets = assets;
	}

	public static void init(AssetManager assets) {
		instance = new FontManager(assets);
	}

	public static FontManager getInstance() {
		return instance;
	}

	/**
	 * A path that is not in the assets gives the default typeface.
	 */
	public synchronized Typeface getFont(String asset) {
		Typeface typeface = fonts.get(asset);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(assets, asset);
			} catch (Exception e) {
				typeface = Typeface.DEFAULT;
			}
			fonts.put(asset, typeface);
		}
		return typeface;
	}
}
