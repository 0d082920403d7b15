/*
 * Loads server endpoints and app-wide settings from a JSON config stored in shared preferences
 * under "server-config-data" into static fields and application flags. The static fields hold
 * defaults until loadURLs overwrites them, so callers reading EE_BASE_URL or the analytics URLs
 * need loadURLs to have run first. The "ee" section sets the base URL, sync interval, encryption,
 * login type, language, event and theme colour. The "analytics" section builds the analytics
 * endpoints from its base URL and string resources.
 */
package com.ralnevel.android.eventedge.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.storage.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlUtil {
	/**
	 * The null entries stay null until loadURLs finds the matching config section; the rest are
	 * defaults the config may replace.
	 */
	public static String EE_BASE_URL = null,
			QUERY_LOG_COMPRESSED = "webservices/sync/", CONFIG_URL,
			YELP_URL = "https://api.yelp.com/", ANALYTICS_REG_URL = null,
			ANALYTICS_UPLOAD_URL = null, ANALYTICS_VERIFY_KEY_URL = null,
			ANALYTICS_APP_KEY = "";
	
	public static String RSS_THUMB_URL = "uploads/rss/Thumbs/";
	public static String STATIC_PAGE_URL = "http://www.demo-host.example/devices/";
	
	public static String LIVE_FEATURE_WEB_URL = "new_ee/live/device/access_code.php";
	public static String MODULE_LIVE_FEATURE_WEB_URL = "new_ee/live/device/agenda_list.php";

	public static final String URL_IMG_UPLOAD = "webservices/account/imageupload.php";

	public static final String URL_WEBSERVICES = "webservices/post/index.php";

	/**
	 * Base of the social server standing in for Instagram, Facebook and Flickr here (ends in "/");
	 * the system property stub.social.url replaces it, the one setting the Twitter client reads too.
	 */
	public static final String SOCIAL_URL = System.getProperty("stub.social.url", "http://localhost:8642/social/");

	/**
	 * Returns true only when the stored config has a non-empty "ee" object; the analytics section
	 * is applied either way but does not affect the result.
	 */
	public static boolean loadURLs(Context context) {
		boolean initSuccess = false;
		try {
			String configDataStr = SharedPreferenceUtil.getString(
					"server-config-data", "");
			// An empty or malformed stored string makes the constructor throw JSONException, which
			// is caught below, so the method returns false.
			JSONObject configJsonObj = new JSONObject(configDataStr);
			if (configJsonObj.length() > 0) {
				JSONObject eeObj = configJsonObj.optJSONObject("ee");
				if (eeObj != null && eeObj.length() > 0) {
					// A missing "url" yields an empty string, not null.
					EE_BASE_URL = eeObj.optString("url");
					// The fallback is the current field value, so a missing key keeps the earlier
					// default or override.
					YELP_URL = eeObj.optString("yelp_url", YELP_URL);
					STATIC_PAGE_URL = eeObj.optString("static_page_url", STATIC_PAGE_URL);
					if (EventEdgeApplication.isInDebug) {
						System.out.println(">>>>CONFIG " + eeObj.toString());
					}
					if (eeObj.has("sync_interval")) {
						SharedPreferenceUtil.putValue("sync_interval",
								eeObj.optLong("sync_interval", 15) * 60 * 1000);
						SharedPreferenceUtil.save();
					}
					// A missing "encryption" key passes "0" to CommonUtil.toBoolean.
					EventEdgeApplication.encrptd = CommonUtil.toBoolean(eeObj.optString("encryption", "0"));
					initSuccess = true;

					// An empty access code leaves any previously stored one in place.
					if (eeObj.has("access_code") && !TextUtils.isEmpty(eeObj.optString("access_code"))) {
						SharedPreferenceUtil.putValue("access_code",
								eeObj.optString("access_code"));
						SharedPreferenceUtil.save();
					}
					// Any other value, including a missing key, selects post-login.
					if (eeObj
							.optString("login_type")
							.equals(Constants.Api.SignUp.APP_LOGIN_PRE)) {
						EventEdgeApplication.appLoginType = Constants.AppLoginType.Pre;
					} else {
						EventEdgeApplication.appLoginType = Constants.AppLoginType.Post;
					}
					// Stored as true only when multi_lang is exactly 1.
					SharedPreferenceUtil.putValue("multi_lang",
							eeObj.optInt("multi_lang") == 1);
					SharedPreferenceUtil.save();

					if (eeObj.has("event_id") || eeObj.has("android_event_id")) {
						EventEdgeApplication.singleEvent = true;
						// "event_id" wins; "android_event_id" is used only when "event_id" is
						// missing or empty.
						String currentEventId = eeObj.optString("event_id");
						if (TextUtils.isEmpty(currentEventId)) {
							currentEventId = eeObj.optString("android_event_id");
						}
						// A null stored id is treated as a first run, so no logout happens.
						String oldEventId = SharedPreferenceUtil.getString(
								"current_event_id", null);
						// A different configured event invalidates the current session
						if (oldEventId != null && !oldEventId.equals(currentEventId)) {
							CommonsDAO.logoutFromEventList(context);
						}
						EventEdgeApplication.setCurrentEvent(currentEventId);
					} else {
						EventEdgeApplication.singleEvent = false;
					}
					try {
						// A missing or invalid "app_color" makes parseColor throw, which resets
						// appColor to -1.
						ThemeUtil.appColor=Color.parseColor( eeObj.optString("app_color"));
					} catch (Exception e) {
						e.printStackTrace();
						ThemeUtil.appColor = -1;
					}
				}

				JSONObject analytiscObj = configJsonObj
						.optJSONObject("analytics");
				if (analytiscObj != null && analytiscObj.length() > 0) {
					String baseURL = analytiscObj.optString("url");
					// Each endpoint is the analytics base URL followed by a path from string
					// resources; a missing "url" leaves just the path.
					ANALYTICS_REG_URL = baseURL
							+ context.getString(R.string.analytics_reg_url);
					ANALYTICS_UPLOAD_URL = baseURL
							+ context.getString(R.string.analytics_upload_url);
					ANALYTICS_VERIFY_KEY_URL = baseURL
							+ context.getString(R.string.analytics_verify_key_url);
					String key = analytiscObj.optString("app_key");
					// An empty key keeps the previous ANALYTICS_APP_KEY.
					if (!TextUtils.isEmpty(key)) {
						ANALYTICS_APP_KEY = analytiscObj.optString("app_key");

					}
				}
				// Runs only in debug and only when the config object is non-empty.
				if (EventEdgeApplication.isInDebug) {
					EventEdgeApplication.registerToParseService(context);
				}

			}

		} catch (JSONException e) {
			// Invalid stored config: report failure
		}
		return initSuccess;
	}
}
