package com.ralnevel.android.eventedge;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.ralnevel.android.eventedge.messageboard.LinkedInFragment;
import com.ralnevel.android.eventedge.util.Constants;

import java.util.UUID;

/**
 * LinkedIn sign-in page in a web view. LinkedIn's own page can't be reached here, so the request
 * token is made locally and the page comes from the social server (system property
 * "stub.social.url"); when the page sends the browser to the callback URL, its oauth_verifier goes
 * to the OnVerifyListener, which exchanges it through oAuthService and liToken.
 */
public class LinkedinDialog extends Dialog {

    public static final String OAUTH_CALLBACK_URL = "x-oauthflow-linkedin://" + LinkedInFragment.OAUTH_CALLBACK_HOST;
    private static final String SIGN_IN_URL = System.getProperty("stub.social.url", "http://localhost:8642/social/")
            + "linkedin/authorize.html";

    public static LinkedInApiClientFactory factory;
    public static LinkedInOAuthService oAuthService;
    public static LinkedInRequestToken liToken;

    public interface OnVerifyListener {
        void onVerify(String verifier);
    }

    private final ProgressDialog progressDialog;
    private OnVerifyListener verifyListener;

    public LinkedinDialog(Context context, ProgressDialog progressDialog) {
        super(context);
        this.progressDialog = progressDialog;
    }

    public void setVerifierListener(OnVerifyListener listener) {
        verifyListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        factory = LinkedInApiClientFactory.newInstance(Constants.LinkedIn.LINKEDIN_CONSUMER_KEY,
                Constants.LinkedIn.LINKEDIN_CONSUMER_SECRET);
        oAuthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(
                Constants.LinkedIn.LINKEDIN_CONSUMER_KEY, Constants.LinkedIn.LINKEDIN_CONSUMER_SECRET);
        liToken = new LinkedInRequestToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        liToken.setAuthorizationUrl(SIGN_IN_URL + "?oauth_token=" + Uri.encode(liToken.getToken())
                + "&oauth_callback=" + Uri.encode(OAUTH_CALLBACK_URL));

        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(OAUTH_CALLBACK_URL)) {
                    return false;
                }
                dismiss();
                if (verifyListener != null) {
                    verifyListener.onVerify(Uri.parse(url).getQueryParameter("oauth_verifier"));
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        webView.loadUrl(liToken.getAuthorizationUrl());
        setContentView(webView);
    }
}
