/*
 * Stores and reads the Flickr token and secret as two shared-preference strings. getOAuthToken
 * wraps them in a flickrj OAuth object and treats an absent or empty token as no sign-in.
 */
package com.ralnevel.android.eventedge.flickr;

import android.content.Context;
import android.text.TextUtils;

import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.ralnevel.android.storage.SharedPreferenceUtil;

/**
 * Keeps the signed-in Flickr user's OAuth token in the shared preferences.
 */
public class FlickrUtil {
    private static final String KEY_TOKEN = "flickr_oauth_token";
    private static final String KEY_TOKEN_SECRET = "flickr_oauth_token_secret";

    public static void saveOAuthToken(Context context, String token, String tokenSecret) {
        // Both values are written before a single save, so the token and secret are persisted
        // together.
        SharedPreferenceUtil.putValue(KEY_TOKEN, token);
        SharedPreferenceUtil.putValue(KEY_TOKEN_SECRET, tokenSecret);
        SharedPreferenceUtil.save();
    }

    /**
     * Null when no token has been saved.
     */
    public static OAuth getOAuthToken(Context context) {
        final String token = SharedPreferenceUtil.getString(KEY_TOKEN, null);
        // An empty stored token makes this return null, just as a missing one does.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        final OAuth oauth = new OAuth();
        oauth.setToken(new OAuthToken(token, SharedPreferenceUtil.getString(KEY_TOKEN_SECRET, null)));
        return oauth;
    }
}
