/*
 * Extends the Flickr gallery by appending Instagram posts of the event's tag to the list the
 * parent fetches, reshaped into the same image, thumb and caption entries. Taps go to
 * FlickersInstagramDetailsActivity with the whole merged list. The Instagram request runs only
 * when the event has a search tag.
 */
package com.ralnevel.android.eventedge.flickrinsta;

import android.content.Intent;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.flickr.FlickersActivity;
import com.ralnevel.android.eventedge.instagram.InstagramActivity;
import com.ralnevel.android.eventedge.instagram.InstagramApp;
import com.ralnevel.android.eventedge.util.EventSettings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One gallery of the event's Flickr photos followed by the Instagram posts of the event's tag
 * (setting "instagram_search_term"); a tap opens them full screen.
 */
public class FlickersInstagramActivity extends FlickersActivity {

    {
        // Set in an instance initializer, so the value is in place before onCreate runs and is
        // passed on to the detail screen.
        featureId = 42;
    }

    @Override
    protected JSONArray fetchPhotos() throws Exception {
        JSONArray list = super.fetchPhotos();
        String tag = EventSettings.getString("instagram_search_term", EventEdgeApplication.EVENT_ID);
        if (!TextUtils.isEmpty(tag)) {
            JSONArray data = new JSONObject(get(InstagramApp.API_URL + "/tags/" + tag + "/media/recent?client_id="
                    + InstagramActivity.CLIENT_ID)).optJSONArray("data");
            // A reply without "data" adds nothing. Posts without "images" are skipped, but a post
            // missing either size throws and fails the whole fetch.
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject images = data.getJSONObject(i).optJSONObject("images");
                JSONObject caption = data.getJSONObject(i).optJSONObject("caption");
                if (images == null) continue;
                list.put(new JSONObject().put("image", images.getJSONObject("standard_resolution").optString("url"))
                        .put("thumb", images.getJSONObject("thumbnail").optString("url"))
                        .put("caption", caption == null ? "" : caption.optString("text")));
            }
        }
        return list;
    }

    @Override
    protected void openPhoto(int position) {
        Intent intent = new Intent(this, FlickersInstagramDetailsActivity.class);
        // The whole list goes as a JSON string, so the detail pager pages over Flickr and
        // Instagram photos alike.
        intent.putExtra("photoArray", photos.toString());
        intent.putExtra("currentIndex", position);
        intent.putExtra("extra_feature_id", featureId);
        startActivity(intent);
    }
}
