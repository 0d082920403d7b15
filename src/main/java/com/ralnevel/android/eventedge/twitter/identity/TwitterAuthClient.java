package com.ralnevel.android.eventedge.twitter.identity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Twitter sign-in. The Twitter Kit here is a local stand-in without OAuth, so authorize asks for the
 * account's screen name in a dialog and makes it the active session; the stand-in server takes
 * that name as the author of what the app posts.
 */
public class TwitterAuthClient {

    private Callback<TwitterSession> pendingCallback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pendingCallback = callback;
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint(R.string.twitter_signin_hint);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.twitter_signin_title)
                .setView(input)
                .setPositiveButton(R.string.twitter_signin_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String screenName = input.getText().toString().trim();
                        if (screenName.startsWith("@"))
                            screenName = screenName.substring(1);
                        if (TextUtils.isEmpty(screenName))
                            return;
                        // The id stays the same for a name, as a real account's does.
                        TwitterSession session = new TwitterSession(screenName.toLowerCase().hashCode() & 0x7fffffffL, screenName);
                        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
                        finish(session);
                    }
                })
                .setNegativeButton(R.string.alert_btn_cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Cancel, back or an empty name: after a sign-in nothing is pending any more.
                        finish(null);
                    }
                })
                .show();
    }

    /**
     * Hands the outcome to the pending callback once; later calls find none.
     */
    private void finish(TwitterSession session) {
        Callback<TwitterSession> callback = pendingCallback;
        pendingCallback = null;
        if (callback == null)
            return;
        if (session != null)
            callback.success(new Result<TwitterSession>(session, null));
        else
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
    }

    /**
     * Sign-in runs in a dialog here, so no activity result belongs to it; kept for the callers that
     * forward their results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * A locally signed-in account has no e-mail address to give.
     */
    public void requestEmail(TwitterSession session, Callback<String> callback) {
        callback.failure(new TwitterException(session == null ? "No active session."
                : "No e-mail address is available for @" + session.getUserName() + "."));
    }
}
