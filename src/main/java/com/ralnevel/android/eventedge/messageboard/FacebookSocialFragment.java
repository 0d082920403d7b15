/*
 * Gives its host Facebook actions without a Facebook SDK. doLogin shows a confirmation dialog
 * whose answer goes to onFacebookLogin. postStatusUpdate and postPhoto build multipart form bodies
 * that a PostTask sends to API_URL plus a route, reporting the outcome to onFacebookPostComplete.
 * The callback is taken in onAttach by casting the context, so the host must implement
 * FacebookLoginCallback. isLoggedIn only reads the stored flag; this fragment never writes it.
 */
package com.ralnevel.android.eventedge.messageboard;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Headless fragment for sharing on Facebook. No Facebook SDK is in the build: signing in is a
 * local confirmation, and posts go to the Facebook routes of the social server at API_URL (under
 * UrlUtil.SOCIAL_URL). The host activity implements FacebookLoginCallback and saves the login flag.
 */
public class FacebookSocialFragment extends Fragment {

    /**
     * For example, route "me/feed" is posted to SOCIAL_URL + "facebook/me/feed".
     */
    public static final String API_URL = UrlUtil.SOCIAL_URL + "facebook/";

    public interface FacebookLoginCallback {
        void onFacebookLogin(boolean success);

        void onFacebookPostComplete(boolean success);
    }

    private FacebookLoginCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FacebookLoginCallback or this cast throws.
        callback = (FacebookLoginCallback) context;
    }

    public boolean isLoggedIn() {
        return CommonUtil.isFacebookLoggedIn();
    }

    /** Posting rights come with the sign-in here. */
    public boolean hasPublishPermission() {
        return isLoggedIn();
    }

    public void doLogin() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.facebook_login_title)
                .setMessage(R.string.facebook_login_message)
                .setPositiveButton(R.string.label_connect, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Connect reports success; saving the flag is left to the host.
                        callback.onFacebookLogin(true);
                    }
                })
                .setNegativeButton(R.string.alert_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFacebookLogin(false);
                    }
                })
                .setCancelable(false).show();
    }

    public void postStatusUpdate(String message) {
        // The text goes in the "message" form field of the "me/feed" route.
        new PostTask(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("message", message)
                .build(), "me/feed").execute();
    }

    public void postPhoto(Bitmap bitmap, String caption) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap is encoded in memory at JPEG quality 90, then sent as the "source" file part
        // named photo.jpg next to the caption.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        new PostTask(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("caption", caption)
                .addFormDataPart("source", "photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray()))
                .build(), "me/photos").execute();
    }

    private class PostTask extends AsyncTask<Void, Void, Boolean> {
        private final RequestBody body;
        private final String route;

        PostTask(RequestBody body, String route) {
            this.body = body;
            this.route = route;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Runs on the background thread; execute blocks until the server answers.
                Response response = new OkHttpClient().newCall(new Request.Builder().url(API_URL + route).post(body).build()).execute();
                response.close();
                // The status code stays readable after close, which releases only the body; any
                // code outside 2xx counts as failure.
                return response.isSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                // A network or request error reports false instead of crashing the task.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (callback != null) {
                // Runs on the main thread, so the host can update its views directly.
                callback.onFacebookPostComplete(success);
            }
        }
    }
}
