/*
 * Loads photo data off the main thread and feeds it to a grid. load starts one LoadTask at a time,
 * or reports offline at once. The task calls fetchPhotos, which GETs the photo list through get
 * and reshapes each entry, and showResult swaps the new array in and refreshes the adapter. The
 * photos field is the one list that the adapter, the empty view and openPhoto all read, and a
 * failed load leaves it as it was. fetchPhotos, get and openPhoto are protected and can be
 * overridden.
 */
package com.ralnevel.android.eventedge.flickr;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.photostream.PhotoStreamDetailActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.twitter.TweetListAdapter;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.ui.ErrorView;
import com.ralnevel.android.ui.RetryErrorView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The event's Flickr photos in a grid (feature 15); a tap opens them full screen. Each photo is
 * kept as {image, thumb, caption}, the shape the photo pagers read. Pull down to reload.
 */
public class FlickersActivity extends BaseActivity {

    /**
     * Defaults to 15 and is replaced by the extra_feature_id intent extra when one is present. It
     * picks the title and the empty text and is passed on to the viewer.
     */
    protected int featureId = 15;
    private GridView gridView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private ErrorView errorView;
    private RetryErrorView retryErrorView;
    private PhotoAdapter adapter;
    /**
     * Starts as an empty array, never null, so getCount and the checks in showResult work before
     * the first load.
     */
    protected JSONArray photos = new JSONArray();
    /**
     * Non-null only while a load runs, when load returns early; a pull to refresh during the first
     * load therefore starts no second task.
     */
    private LoadTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureId = getIntent().getIntExtra("extra_feature_id", featureId);
        // With a root given, inflate attaches the layout to it and returns that root, so the
        // lookups below search the whole middle area.
        View view = inflater.inflate(R.layout.photostream_grid, getMiddleContent());
        setHomeButton();
        setModuleNameByFeature(featureId);

        gridView = (GridView) view.findViewById(R.id.gridView);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        errorView = (ErrorView) view.findViewById(R.id.errorView);
        retryErrorView = (RetryErrorView) view.findViewById(R.id.offlineView);
        ((ImageView) errorView.findViewById(R.id.img_blank)).setImageResource(R.drawable.blank_photo_indicator);
        ((TextView) errorView.findViewById(R.id.txt_err)).setText(CommonsDAO.getModuleEmptyText(featureId,
                getString(R.string.blank_photos)));

        adapter = new PhotoAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPhoto(position);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load();
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                android.R.color.holo_red_dark);
        retryErrorView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry view only appears when no photos are on screen, so the full-screen
                // spinner stands in for it during the new load.
                retryErrorView.hideError();
                progressBar.setVisibility(View.VISIBLE);
                load();
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        load();
    }

    private void load() {
        if (loadTask != null) return;
        // Being offline is handled like a failed fetch, through showResult(null), without starting
        // a task.
        if (!NetworkUtil.isOnline(this)) {
            showResult(null);
            return;
        }
        loadTask = new LoadTask();
        loadTask.execute();
    }

    /** The photos to show, newest first. */
    protected JSONArray fetchPhotos() throws Exception {
        JSONArray list = new JSONArray();
        // Expects a reply shaped as {"photos": {"photo": [...]}}. A missing object or array gives
        // an empty list rather than an error, while malformed JSON or a failed request throws.
        JSONObject reply = new JSONObject(get(UploadPhotoTask.API_URL + "photos"));
        JSONObject page = reply.optJSONObject("photos");
        JSONArray photo = page == null ? null : page.optJSONArray("photo");
        for (int i = 0; photo != null && i < photo.length(); i++) {
            JSONObject p = photo.getJSONObject(i);
            // optString returns an empty string for a missing key, so an entry without url_s gets
            // an empty thumb, which the adapter shows as the placeholder.
            list.put(new JSONObject().put("image", p.optString("url_m")).put("thumb", p.optString("url_s"))
                    .put("caption", p.optString("title")));
        }
        return list;
    }

    /** The body of a GET to url; throws on a failed request. */
    protected static String get(String url) throws Exception {
        // A new OkHttpClient is made for each call. execute blocks the calling thread, so this
        // runs from LoadTask's background thread.
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        try {
            // Any status outside 2xx throws; a 404, for example, becomes an IOException "HTTP
            // 404", which LoadTask turns into a null result.
            if (!response.isSuccessful()) throw new java.io.IOException("HTTP " + response.code());
            return response.body().string();
        } finally {
            // Closing in finally releases the response whether the body was read or an exception
            // was thrown.
            response.close();
        }
    }

    protected void openPhoto(int position) {
        Intent intent = new Intent(this, PhotoStreamDetailActivity.class);
        // The whole array travels as a JSON string with the tapped index, so the viewer can page
        // through every photo starting from the one tapped.
        intent.putExtra("photoArray", photos.toString());
        intent.putExtra("currentIndex", position);
        intent.putExtra(TweetListAdapter.FLAG_SHOW_BTN, false);
        intent.putExtra("extra_feature_id", featureId);
        startActivity(intent);
    }

    private void showResult(JSONArray result) {
        // The task is cleared first, so the next refresh or retry is allowed to start.
        loadTask = null;
        refreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // A null result means offline or a failed fetch. With no photos yet, the full-screen retry
        // view appears; otherwise the old grid stays and only a message is shown.
        if (result == null) {
            if (photos.length() == 0) retryErrorView.showOfflineError();
            else showMessage(this, R.string.err_msg_no_internet);
            return;
        }
        // A successful load replaces the whole list, and an empty result shows the empty-state
        // view instead of the grid.
        photos = result;
        adapter.notifyDataSetChanged();
        errorView.setVisibility(photos.length() == 0 ? View.VISIBLE : View.GONE);
    }

    private class LoadTask extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected JSONArray doInBackground(Void... params) {
            try {
                return fetchPhotos();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            // The UI update is skipped when the activity is finishing, since its views are going
            // away.
            if (!isFinishing()) showResult(result);
        }
    }

    private class PhotoAdapter extends BaseAdapter {
        /**
         * One placeholder drawable, created once per adapter, is shared by every cell.
         */
        private final Drawable placeHolder = ContextCompat.getDrawable(FlickersActivity.this, R.drawable.shape_flat_gray_light);

        @Override
        public int getCount() {
            return photos.length();
        }

        @Override
        public Object getItem(int position) {
            return photos.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.photostream_grid_item, parent, false);
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            // The height is set on every bind, including recycled cells, to a third of the display
            // width; a 1080 px wide display, for example, gives 360 px tall images.
            imageView.getLayoutParams().height = getDisplayWidth() / 3;
            String thumb = photos.optJSONObject(position).optString("thumb");
            // An empty thumb skips the loader and shows the placeholder directly.
            if (TextUtils.isEmpty(thumb)) {
                imageView.setImageDrawable(placeHolder);
            } else {
                EventEdgeApplication.mImageLoader.get(thumb, imageView, placeHolder);
            }
            return view;
        }
    }

    /**
     * The four action-bar buttons of BaseActivity do nothing on this screen.
     */
    @Override
    public void onLeftActionButton1Click() {
    }

    @Override
    public void onLeftActionButton2Click() {
    }

    @Override
    public void onRightActionButton1Click() {
    }

    @Override
    public void onRightActionButton2Click() {
    }
}
