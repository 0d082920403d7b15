/*
 * Sends photo stream webservice calls through AccountsAPI.getResponseFromWebservice and returns
 * its JSON response unchanged. Every call except addPhoto starts from
 * AccountsAPI.getEERequestJSONObject and adds its own fields.
 */
package com.ralnevel.android.eventedge.photostream;

import com.ralnevel.android.eventedge.social.AccountsAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoStreamAPI {

    static JSONObject addPhoto(JSONObject request) {
        // The caller's request object is sent as given.
        return AccountsAPI.getResponseFromWebservice("addPhoto", request);
    }

    static JSONObject getAllPhotos(String time, int type) {
        JSONObject object = AccountsAPI.getEERequestJSONObject();
        try {
            // The timestamp goes in "before". Type 0 calls getAllPhotos and any other type calls
            // getMyPhotos.
            object.put("before", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return AccountsAPI.getResponseFromWebservice(type == 0 ? "getAllPhotos" : "getMyPhotos", object);
    }

    static JSONObject deleteMyPhoto(String photoId) {
        JSONObject object = AccountsAPI.getEERequestJSONObject();
        try {
            object.put("photo_id", photoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AccountsAPI.getResponseFromWebservice("removePhoto", object);
    }

    static JSONObject likePhoto(String photoId, String like) {
        JSONObject object = AccountsAPI.getEERequestJSONObject();
        try {
            // The like value is sent as the string the caller passed.
            object.put("photo_id", photoId).put("like", like);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AccountsAPI.getResponseFromWebservice("likePhoto", object);
    }
}
