/*
 * Holds an InstagramSession built from the context and shows a confirmation dialog in authorize.
 * Confirming stores a new random token and calls onSuccess, while cancelling calls onFail with a
 * message. hasAccessToken and resetAccessToken read and clear that stored token.
 */
package com.ralnevel.android.eventedge.instagram;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.UrlUtil;

import java.util.UUID;

/**
 * Instagram sign-in and the API base. Instagram can't be reached here: its routes are served by
 * the social server at API_URL (under UrlUtil.SOCIAL_URL), and signing in is a local confirmation
 * that stores a token in the InstagramSession.
 */
public class InstagramApp {

	public static final String API_URL = UrlUtil.SOCIAL_URL + "instagram/v1";

	public interface OAuthAuthenticationListener {
		void onSuccess();

		void onFail(String error);
	}

	private final Context context;
	private final InstagramSession session;
	private OAuthAuthenticationListener listener;

	public InstagramApp(Context context, String clientId, String clientSecret, String callbackUrl) {
		this.context = context;
		session = new InstagramSession(context);
	}

	public void setListener(OAuthAuthenticationListener listener) {
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		// This is true from the first confirmed sign-in until resetAccessToken removes the token.
		return session.getAccessToken() != null;
	}

	public void resetAccessToken() {
		session.resetAccessToken();
	}

	public void authorize() {
		// The dialog cannot be dismissed by back or outside taps, so it closes through one of its
		// two buttons.
		new AlertDialog.Builder(context).setTitle(R.string.instagram_login_title)
				.setMessage(R.string.instagram_login_message)
				.setPositiveButton(R.string.label_connect, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each confirmation stores a fresh random UUID, replacing any earlier
						// token.
						session.storeAccessToken(UUID.randomUUID().toString());
						// The listener is optional; without one, the only effect is the stored
						// token.
						if (listener != null) listener.onSuccess();
					}
				})
				.setNegativeButton(R.string.alert_btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) listener.onFail(context.getString(R.string.instagram_login_cancelled));
					}
				})
				.setCancelable(false).show();
	}
}
