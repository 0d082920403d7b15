package com.ralnevel.android.eventedge.instagram;

import android.content.Context;

import com.ralnevel.android.storage.SharedPreferenceUtil;

/**
 * The signed-in Instagram user's access token, kept in the shared preferences.
 */
public class InstagramSession {
	private static final String KEY_ACCESS_TOKEN = "instagram_access_token";

	public InstagramSession(Context context) {
	}

	public void storeAccessToken(String accessToken) {
		SharedPreferenceUtil.putValue(KEY_ACCESS_TOKEN, accessToken);
		SharedPreferenceUtil.save();
	}

	public void resetAccessToken() {
		SharedPreferenceUtil.remove(KEY_ACCESS_TOKEN);
		SharedPreferenceUtil.save();
	}

	/** Null when no one is signed in. */
	public String getAccessToken() {
		return SharedPreferenceUtil.getString(KEY_ACCESS_TOKEN, null);
	}
}
