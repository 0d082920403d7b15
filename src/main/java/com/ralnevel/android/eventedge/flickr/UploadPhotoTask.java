/*
 * Builds a multipart form with the user's OAuth token, the title, the description and the JPEG
 * file, posts it synchronously on the background thread to API_URL plus "upload", and reads
 * "photoid" from the JSON reply. The caller registers an onUploadDone listener, if any, and then
 * passes the signed-in OAuth to execute; onPostExecute notifies the listener on the main thread.
 */
package com.ralnevel.android.eventedge.flickr;

import android.os.AsyncTask;
import android.util.Log;

import com.googlecode.flickrjandroid.oauth.OAuth;
import com.ralnevel.android.eventedge.util.UrlUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Uploads one photo with its title and description to Flickr for the signed-in user. The Flickr
 * service can't be reached here: its routes are served by the social server at API_URL (under
 * UrlUtil.SOCIAL_URL).
 */
public class UploadPhotoTask extends AsyncTask<OAuth, Void, String> {

    public static final String API_URL = UrlUtil.SOCIAL_URL + "flickr/";
    private static final String TAG = "FlickrUpload";

    public interface onUploadDone {
        void onComplete();
    }

    private final File file;
    private final String title;
    private final String description;
    private onUploadDone uploadDone;

    public UploadPhotoTask(File file, String title, String description) {
        this.file = file;
        this.title = title;
        this.description = description;
    }

    public void setOnUploadDone(onUploadDone uploadDone) {
        this.uploadDone = uploadDone;
    }

    /** The photo id Flickr gave the upload, or null when it failed. */
    @Override
    protected String doInBackground(OAuth... params) {
        try {
            // Only the token string is sent, not the secret. params[0] must be a non-null OAuth
            // that holds a token; anything else ends in the catch below with a null result.
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("oauth_token", params[0].getToken().getOauthToken())
                    .addFormDataPart("title", title)
                    .addFormDataPart("description", description)
                    .addFormDataPart("photo", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                    .build();
            Response response = new OkHttpClient().newCall(new Request.Builder().url(API_URL + "upload").post(body).build()).execute();
            // The body is read into a string before the response is closed; the success check
            // afterwards uses only the status code.
            String reply = response.body().string();
            response.close();
            Log.d(TAG, "Upload response: " + reply);
            // A successful reply without "photoid" also yields null through optString's fallback.
            return response.isSuccessful() ? new JSONObject(reply).optString("photoid", null) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String photoId) {
        // The listener is called on success and on failure alike, and it receives no photo id.
        if (uploadDone != null) {
            uploadDone.onComplete();
        }
    }
}
