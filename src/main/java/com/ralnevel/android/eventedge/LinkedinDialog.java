package com.ralnevel.android.eventedge;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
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

/**
 * LinkedIn sign-in page in a web view. The request token comes from oAuthService (off the main
 * thread) and the web view loads its authorization URL; when the page sends the browser to the
 * callback URL, its oauth_verifier goes to the OnVerifyListener, which exchanges it through
 * oAuthService and liToken. A request token that can't be had closes the dialog and hands the
 * listener no verifier, which it reports as a failed sign-in.
 */
public class LinkedinDialog extends Dialog {

    public static final String OAUTH_CALLBACK_URL = "x-oauthflow-linkedin://" + LinkedInFragment.OAUTH_CALLBACK_HOST;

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

        final WebView webView = new WebView(getContext());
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
        setContentView(webView);
        new AsyncTask<Void, Void, LinkedInRequestToken>() {
            @Override
            protected LinkedInRequestToken doInBackground(Void... params) {
                try {
                    return oAuthService.getOAuthRequestToken(OAUTH_CALLBACK_URL);
                } catch (RuntimeException e) {
                    // linkedin-j throws its failures (LinkedIn's hosts unreachable, key refused) unchecked
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(LinkedInRequestToken token) {
                liToken = token;
                if (token != null) {
                    webView.loadUrl(token.getAuthorizationUrl());
                    return;
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                dismiss();
                if (verifyListener != null) {
                    verifyListener.onVerify(null);
                }
            }
        }.execute();
    }
}
