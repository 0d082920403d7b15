/*
 * Logs the user in to LinkedIn through an OAuth dialog and posts text shares to the signed-in
 * member's LinkedIn feed. share() starts a background post when the stored login flag is set;
 * otherwise it falls back to doLogin(), which opens LinkedinDialog. The dialog hands its verifier
 * to verifyListener, which runs GetVerify. GetVerify trades the verifier for an access token,
 * saves the token and secret through CommonUtil, fetches the profile and reports to the host
 * activity. PostOnLinkedIn later reloads that saved token to sign its request. Both paths rely on
 * init() having run from onActivityCreated.
 */
package com.ralnevel.android.eventedge.messageboard;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.schema.Person;
import com.ralnevel.android.eventedge.LinkedinDialog;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.Constants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class LinkedInFragment extends Fragment {
    private LinkedInLoginCallback callback;
    public static final String TAG = "LinkedInFragment";
    public static final String OAUTH_CALLBACK_HOST = "litestcalback";
    private LinkedInApiClient client;
    private LinkedInApiClientFactory factory;
    /**
     * Shared by GetVerify and PostOnLinkedIn and written from their background threads, so its
     * value is whichever task wrote it last.
     */
    private LinkedInAccessToken accessToken = null;
    /**
     * Set by share() and read only when PostOnLinkedIn runs, so a later share() call before the
     * post starts replaces the text.
     */
    private String textToShare;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        factory = LinkedInApiClientFactory.newInstance(Constants.LinkedIn.LINKEDIN_CONSUMER_KEY,
                Constants.LinkedIn.LINKEDIN_CONSUMER_SECRET);
        // The host activity must implement LinkedInLoginCallback, or this cast throws
        // ClassCastException as soon as the fragment's activity is created.
        callback = (LinkedInLoginCallback) getActivity();
    }

    public void doLogin() {
        // When the login flag is already set this method does nothing and no callback is fired.
        if (!CommonUtil.isLinkedInLogin()) {
            ProgressDialog progressDialog = createProgressDialog();

            LinkedinDialog d = new LinkedinDialog(getActivity(), progressDialog);
            d.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back closes the dialog and reports a failed login with an empty id, so the
                    // caller is not left waiting for a result.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        callback.onLinkedInLogin(false, "");
                    }
                    return true;
                }
            });
            d.show();
            d.setVerifierListener(verifyListener);
            progressDialog.show();
        }
    }

    private LinkedinDialog.OnVerifyListener verifyListener = new LinkedinDialog.OnVerifyListener() {

        @Override
        public void onVerify(String verifier) {
            try {
                Log.i("LinkedinSample", "verifier: " + verifier);
                // A new task is built for each verifier because an AsyncTask instance can only be
                // executed once.
                new GetVerify().execute(verifier);
            } catch (Exception e) {
                Log.i("LinkedinSample", "error to get verifier");
                e.printStackTrace();
            }
        }
    };

    private ProgressDialog createProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.insta_loading));
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    public void share(String text) {
        textToShare = text;
        if (CommonUtil.isLinkedInLogin()) {
            // With null or empty text nothing is posted and nothing is logged or reported.
            if (textToShare != null && !textToShare.equalsIgnoreCase(""))
                new PostOnLinkedIn().execute();
        } else {
            doLogin();
        }
    }


    private class GetVerify extends AsyncTask<String, Void, Person> {

        @Override
        protected Person doInBackground(String... params) {
            Person p = null;
            // A null or empty verifier skips the token exchange, leaving p null so onPostExecute
            // reports failure.
            if (params[0] != null && params[0].length() > 0) try {
                // The request token comes from the static state LinkedinDialog kept during its
                // dialog flow.
                accessToken = LinkedinDialog.oAuthService.getOAuthAccessToken(
                        LinkedinDialog.liToken, params[0]);
                LinkedinDialog.factory.
                        createLinkedInApiClient(accessToken);
                client = factory.createLinkedInApiClient(accessToken);
                // Saving the token and secret is what lets PostOnLinkedIn rebuild the access token
                // without the dialog.
                CommonUtil.saveLinkedInTokenAndSecret(accessToken.getToken(), accessToken.getTokenSecret());
                p = client.getProfileForCurrentUser();
            } catch (RuntimeException e) {
                // linkedin-j throws its failures (LinkedIn's hosts unreachable, verifier refused) unchecked
                e.printStackTrace();
            }
            return p;
        }

        @Override
        protected void onPostExecute(Person result) {
            super.onPostExecute(result);
            // The login flag is saved only after the profile was fetched, and the caller receives
            // the profile id rather than the token.
            if (result != null) {
                CommonUtil.saveIsLinkedInLogin(true);
                callback.onLinkedInLogin(true, result.getId());
            } else {
                callback.onLinkedInLogin(false, "");
            }
        }
    }

    public interface LinkedInLoginCallback {
        /**
         * Receives the LinkedIn profile id on success and an empty string on failure or cancel.
         */
        void onLinkedInLogin(boolean isSuccess, String access_Token);
    }


    private class PostOnLinkedIn extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // If nothing usable is stored, the failure here is caught by the outer catch and
                // the task returns false.
                accessToken = CommonUtil.getLinkedInAccessToken();
                OAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                        Constants.LinkedIn.LINKEDIN_CONSUMER_KEY,
                        Constants.LinkedIn.LINKEDIN_CONSUMER_SECRET);
                consumer.setTokenWithSecret(accessToken.getToken(),
                        accessToken.getTokenSecret());

                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpPost post = new HttpPost("https://api.linkedin.com/v1/people/~/shares");

                // sign the request with the stored access token
                try {
                    consumer.sign(post);
                } catch (OAuthMessageSignerException e1) {
                    e1.printStackTrace();
                } catch (OAuthExpectationFailedException e1) {
                    e1.printStackTrace();
                } catch (OAuthCommunicationException e1) {
                    e1.printStackTrace();
                }

                post.setHeader("content-type", "text/XML; charset=UTF-8");

                // the shared text is escaped so it cannot alter the XML structure
                String myEntity = "<share><comment>" + TextUtils.htmlEncode(String.valueOf(textToShare)) +
                        "</comment><visibility><code>anyone</code></visibility></share>";

                try {
                    post.setEntity(new StringEntity(myEntity, "UTF-8"));
                    // The response is not inspected, so true means the request completed, not that
                    // LinkedIn accepted the share.
                    httpclient.execute(post);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return false;
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    // Runs on both the success and the error returns, releasing the client's
                    // connections either way.
                    httpclient.getConnectionManager().shutdown();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The outcome is only logged; the callback is not told whether the share worked.
            if (result) {
                Log.d(TAG, " Linkedin Shared sucessfully");
            } else {
                Log.d(TAG, " Linkedin Sharing Failed");
            }
        }
    }

}
