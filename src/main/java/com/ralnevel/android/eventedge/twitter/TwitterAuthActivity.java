/*
 * Sets up the Twitter SDK and runs the Twitter sign-in flow. The static `init` methods configure
 * the SDK with consumer credentials and register an API client, tied to the signed-in user when a
 * session is active and a guest client otherwise; the other static helpers read or clear that
 * session and rely on `init` having run first. The activity starts authorization as soon as it is
 * created and forwards activity results to the auth client. It announces the outcome with a local
 * broadcast and finishes either way, setting RESULT_OK only on success.
 */
package com.ralnevel.android.eventedge.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.twitter.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthActivity extends BaseActivity {

    /**
     * The two actions are sent through `LocalBroadcastManager`, so only receivers registered there
     * within this app get them.
     */
    public static final String BROADCAST_TWITTER_LOGIN_SUCCESS = "com.ralnevel.android.eventedge.twitterlogin_success";
    public static final String BROADCAST_TWITTER_LOGIN_FAIL = "com.ralnevel.android.eventedge.twitterlogin_fail";
    public static final String isSocial = "IS_SOCIAL";
    /**
     * Holds the live instance; `onDestroy` clears it only if it still points at that instance, so
     * an older instance being destroyed cannot clear a newer one.
     */
    private static TwitterAuthActivity activity;

    /**
     * Asks for the session user's email and shows either the address or the failure message as a
     * short toast.
     */
    private static void requestEmailAddress(final Context context, TwitterSession session) {
        new TwitterAuthClient().requestEmail(session, new com.twitter.sdk.android.core.Callback<String>() {
            @Override
            public void success(Result<String> result) {
                Toast.makeText(context, result.data, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(TwitterException exception) {
                Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void init(Context context) {
        // Reads the consumer key and secret from string resources and delegates to the
        // three-argument overload.
        init(context, context.getString(R.string.com_twitter_sdk_android_CONSUMER_KEY), context.getString(R.string.com_twitter_sdk_android_CONSUMER_SECRET));
    }

    public static void init(Context context, String consumerKey, String secretKey) {
        // Builds the SDK config with debug logging on and the given credentials; it must be
        // initialized before `TwitterCore.getInstance()` is used below.
        TwitterConfig config = new TwitterConfig.Builder(context)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(consumerKey, secretKey))
                .debug(true)
                .build();
        Twitter.initialize(config);
        TwitterSession activeSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        // With a saved session, the client is bound to that user; otherwise a guest client is
        // registered so that unauthenticated calls such as search still have one.
        if (activeSession != null) {
            TwitterApiClient customApiClient = new TwitterApiClient(activeSession);
            TwitterCore.getInstance().addApiClient(activeSession, customApiClient);
        } else {
            TwitterApiClient customApiClient = new TwitterApiClient();
            TwitterCore.getInstance().addGuestApiClient(customApiClient);
        }
    }

    public static void logoutTwitter(Context context) {
        final TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        // Does nothing when no one is signed in; otherwise web cookies are cleared before the
        // session so that the next web sign-in does not reuse the old login.
        if (twitterSession != null) {
            ClearCookies(context);
            TwitterCore.getInstance().getSessionManager().clearActiveSession();
        }
    }

    @SuppressWarnings("deprecation")
    public static void ClearCookies(Context context) {

        // API 22 and later use the asynchronous `removeAllCookies` and `flush`; older releases
        // need `CookieSyncManager` to push the removal to storage.
        if (Build.VERSION.SDK_INT >= 22) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Signed-in state depends only on whether the session manager holds an active session.
     */
    public static boolean isLoggedIn() {
        TwitterSession activeSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        return activeSession != null;
    }

    public static TwitterSession getTwitterSession() {
        return TwitterCore.getInstance().getSessionManager().getActiveSession();
    }

    private TwitterAuthClient mTwitterAuthClient;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The auth client needs the result to complete the sign-in it started in `onCreate`.
        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLeftActionButton1Click() {

    }

    @Override
    public void onLeftActionButton2Click() {

    }

    @Override
    public void onRightActionButton1Click() {

    }

    @Override
    public void onRightActionButton2Click() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        mTwitterAuthClient = new TwitterAuthClient();
        // Authorization starts right away, so opening this activity is enough to begin sign-in.
        mTwitterAuthClient.authorize(this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> twitterSessionResult) {
                TwitterSession session = twitterSessionResult.data;
                System.out.println("UserName: " + session.getUserName());
                System.out.println("UserId: " + session.getUserId());
                System.out.println("Id: " + session.getId());
                // The broadcast is sent before finishing so listeners hear the outcome even if the
                // caller does not check the activity result.
                LocalBroadcastManager.getInstance(TwitterAuthActivity.this).sendBroadcast(new Intent(BROADCAST_TWITTER_LOGIN_SUCCESS));
                showMessage(TwitterAuthActivity.this, R.string.tweet_signinsuccess);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void failure(TwitterException e) {
                e.printStackTrace();
                System.out.println("Exception: " + e.getMessage());
                // On failure no result is set, so the caller receives the default RESULT_CANCELED.
                LocalBroadcastManager.getInstance(TwitterAuthActivity.this).sendBroadcast(new Intent(BROADCAST_TWITTER_LOGIN_FAIL));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }
}
