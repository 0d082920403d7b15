/*
 * Uploads one image file with a caption in the background. It reads the file as base64, adds it
 * and the caption to the app's standard request JSON, and sends that through
 * PhotoStreamAPI.addPhoto. On the main thread, onPostExecute then shows a toast on failure, calls
 * the optional onUploadDone listener and sends a local broadcast whose "failed" extra tells
 * receivers the outcome.
 */
package com.ralnevel.android.eventedge.photostream;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.DeleteFileTask;

import java.io.File;

import org.json.JSONObject;

public class UploadPhotoTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "uploading";
    private Context context;
    private File file;
    private String title;

    /**
     * Action of the local broadcast sent after every upload attempt. Receivers registered with
     * LocalBroadcastManager read the boolean "failed" extra.
     */
    public static final String BROADCAST_ACTION_PHOTO_UPLOAD =
            "com.ralnevel.android.eventedge.photoupload";

    public UploadPhotoTask(Context context, File file, String title) {
        this.context = context;
        this.file = file;
        this.title = title;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        // All failures are caught and printed. doInBackground returns null on success (also when
        // the file gave nothing to send) and the error text on failure, so the user can be told in
        // onPostExecute.
        try {
            uploadMedia(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(e);
        }
        return null;

    }

    private void uploadMedia(String media) throws Exception {
        String base64 = CommonUtil.getBitmapInBase64(media);
        // An empty base64 result sends nothing and throws nothing, so the task reports success.
        if (!TextUtils.isEmpty(base64)) {
            if (EventEdgeApplication.isInDebug) {
                Log.d(TAG, "Uploading media: " + media + " , Length:" + base64.length());
            }
            JSONObject request = AccountsAPI.getEERequestJSONObject();
            // The base request comes from AccountsAPI. The photo goes in "photo_image" and the
            // trimmed title in "caption".
            request.put("photo_image", base64).put("caption", title);
            JSONObject resObj = PhotoStreamAPI.addPhoto(request);
            if (EventEdgeApplication.isInDebug) {
                Log.d(TAG, "Upload Response: " + resObj);
            }
            // Delete the local image file once it has been sent
            new DeleteFileTask().delete(media);
            // The file deletion is requested before the code is checked, so it happens whether or
            // not the server accepted the photo. Any code other than 200, including a missing one
            // (which optInt reads as 0), becomes an exception that doInBackground turns into the
            // failure text.
            if (resObj.optInt("code") != 200) {
                throw new Exception("addPhoto: " + resObj);
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // A non-null response means doInBackground caught an exception.
        if (response != null) {
            Toast.makeText(context, R.string.profile_photo_failed, Toast.LENGTH_LONG).show();
        }
        // The listener is called before the broadcast, after both success and failure.
        if(monUploadDone!=null){
            monUploadDone.onComplete();
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST_ACTION_PHOTO_UPLOAD).putExtra("failed", response != null));
    }


    /**
     * Optional completion listener set through setOnUploadDone. When it is null, only the toast
     * and the broadcast report the outcome.
     */
    onUploadDone monUploadDone;

    public void setOnUploadDone(onUploadDone listener){
        monUploadDone = listener;
    }

    public interface onUploadDone{
        void onComplete();
    }
}
