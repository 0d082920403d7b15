package com.ralnevel.android.eventedge.util;

/**
 * App-wide constants. Values marked as protocol values are shared with the backend.
 */
public class Constants {

	/** Stamp meaning "no date"; also the since-value of a table never synced. */
	public static final String EMPTY_DATE_STR = "0000-00-00 00:00:00";

	/** Replaced by the event's beacon_proximity_id setting on the dashboard. */
	public static String ESTIMOTE_PROXIMITY_UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";

	// social_settings names (protocol values)
	public static final String FB_PAGE_URL = "fb_page_url";
	public static final String TWITTER_ADMIN_TERM = "twitter_admin_term";
	public static final String TWITTER_POST_TERM = "twitter_post_term";
	public static final String TWITTER_SEARCH_TERM = "twitter_search_term";

	public static class Api {
		public static class SignUp {
			// config ee.login_type and registerDeviceMultiple app_login (protocol values)
			public static final String APP_LOGIN_PRE = "pre";
			public static final String APP_LOGIN_POST = "post";
		}
	}

	public static class UploadImage {
		public static final int mDstWidth = 800;
		public static final int mDstHeight = 800;
	}

	public static class Facebook {
		public static final String KEY_IS_FACEBOOK_LOGIN = "facebook_login";
	}

	public static class LinkedIn {
		public static final String LINKEDIN_CONSUMER_KEY = "linkedin-consumer-key";
		public static final String LINKEDIN_CONSUMER_SECRET = "linkedin-consumer-secret";
		public static final String KEY_LINKEDIN_TOKEN = "linkedin_token";
		public static final String KEY_LINKEDIN_SECRET = "linkedin_secret";
		public static final String KEY_LINKEDIN_IS_LINKED_LOGIN = "linkedin_login";
	}

	public static class Twitter {
		public static final String ARG_IS_NEW_TWEET = "arg_is_new_tweet";
	}

	/** App-wide login mode, from the config's ee.login_type. */
	public enum AppLoginType {
		Pre, Post
	}

	/** event_master.login_type holds the ordinal (protocol values 0, 1, 2). */
	public enum EventLoginType {
		NoLogin, LoginOptional, LoginRequired
	}

	/** Screen that opened the login. */
	public enum TransitionFrom {
		SplashScreen, EventList, Dashboard
	}

	public enum FeedAction {
		ADD, REPLY, EDIT, DELETE
	}

	public enum Share {
		ComposeMessage
	}

	/** New: first page, Top: refresh, Bottom: next page. */
	public enum Load {
		New, Top, Bottom
	}

	public enum ListTab {
		Featured, All, Favorited
	}

	public enum AREA_GUIDE_CATEGORY {
		ALL
	}
}
