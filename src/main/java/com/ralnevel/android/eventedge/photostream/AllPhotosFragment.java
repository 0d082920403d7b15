/*
 * Shows a grid of photos from the server: all photos, or only the user's own, depending on the
 * "phototype" argument. onActivityCreated reads that argument, builds the GridAdapters, wires the
 * listeners and starts the first load. Every load goes through loadImages, which cancels any
 * running GetAllPhotoTask and starts a new one with a "before" timestamp. The task's onPostExecute
 * merges the response into the shared array field through parseResponse, hands the array to the
 * adapter and picks whether the grid, the blank view or the retry view is shown. Scrolling to the
 * end appends the next page, and a swipe refresh starts again from the default timestamp. Removing
 * a photo goes through a confirm dialog, RemovePhotoTask and the hosting activity's reloadImages.
 */
package com.ralnevel.android.eventedge.photostream;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.ThemeUtil;
import com.ralnevel.android.ui.ErrorView;
import com.ralnevel.android.ui.RetryErrorView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllPhotosFragment extends BaseFragment {

    /**
     * Request code used when a grid tap opens PhotoStreamDetailActivity; the result arrives in
     * onActivityResult.
     */
    private static final int REQ_UPDATE = 100;
    private GetAllPhotoTask allPhotosTask;
    private SwipeRefreshLayout refreshLayout;
    private ErrorView errorView;
    private GridAdapters adapters;
    /**
     * Photos loaded so far, in the order the server sent them. The last element's "modified" value
     * is the cursor for the next page. It is null until the first response arrives.
     */
    private JSONArray array;
    private GridView gridView;
    private ProgressBar progressBar;
    private TextView headerStatus;
    private LinearLayout loadinglayout;
    private View loading;
    private Button mButtonTryagain;
    private RetryErrorView retryErrorView;
    /**
     * isLoading makes scroll paging send one request at a time. isLastImageFetched stops paging
     * after an empty page and is reset by a swipe refresh or reloadImages.
     */
    private boolean isLoading, isLastImageFetched;
    /**
     * 0 shows all photos and 1 shows the user's own. It is passed to the adapter, which adds
     * remove icons for 1, and to PhotoStreamAPI, which calls getAllPhotos for 0 and getMyPhotos
     * for any other value.
     */
    private int type;
    /**
     * Id of the photo awaiting delete confirmation; the dialog's positive button reads it.
     */
    private String removePhotoId;

    /* Creates a fragment showing all photos (type 0) or the user's own photos (type 1)
     * */
    public static AllPhotosFragment newInstance(int type) {
        // The type is kept in the fragment arguments so that it is still there when the fragment
        // is recreated; handleArguments reads it back.
        AllPhotosFragment fragment = new AllPhotosFragment();
        Bundle args = new Bundle();
        args.putInt("phototype", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are set explicitly just below.
        View rootView = inflater.inflate(R.layout.photostream_grid, null);

        RelativeLayout root = (RelativeLayout) rootView.findViewById(R.id.root);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadinglayout = (LinearLayout) rootView.findViewById(R.id.headerlayout);
        headerStatus = (TextView) rootView.findViewById(R.id.txt_headerstatus);
        loading = rootView.findViewById(R.id.loading);
        progressBar = (ProgressBar) rootView.findViewById(com.onesignal.R.id.progressBar);
        mButtonTryagain = (Button) rootView.findViewById(R.id.btn_tryagain);
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        errorView = (ErrorView) rootView.findViewById(R.id.errorView);
        retryErrorView = (RetryErrorView) rootView.findViewById(R.id.offlineView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: init needs type from handleArguments, and setValues attaches the
        // adapter that init creates and starts the first load.
        handleArguments();
        init();
        setListners();
        setValues();
    }

    private void handleArguments() {
        if (getArguments() != null)
            type = getArguments().getInt("phototype", 0);
    }

    private void init() {
        // Starts with an empty list; onPostExecute replaces it through setList after each
        // successful load.
        adapters = new GridAdapters(getActivity(), new JSONArray(), type, this);
    }

    private void setListners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh is ignored while the full-screen progress bar is up, that is
                // during the first load or a retry. Otherwise the end-of-list flag is cleared so
                // that paging works again. loadImages then sees isRefreshing and starts from the
                // default timestamp.
                if (progressBar.getVisibility() != View.VISIBLE) {
                    isLastImageFetched = false;
                    loadImages();
                }
            }
        });

        retryErrorView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry view is hidden and the progress bar shown before reloading. If photos
                // were already loaded, loadImages continues from the last one; otherwise it starts
                // from the default timestamp.
                retryErrorView.hideError();
                showProgress();
                loadImages();
            }
        });

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                android.R.color.holo_red_dark);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen receives the whole loaded array as a string plus the tapped
                // position, so it can page through the same photos.
                if (array != null && array.length() > 0) {
                    Intent intent = new Intent(getActivity(), PhotoStreamDetailActivity.class);
                    intent.putExtra("photoArray", array.toString());
                    intent.putExtra("currentIndex", position);
                    intent.putExtra("extra_feature_id", 32);
                    startActivityForResult(intent, REQ_UPDATE);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // likedJsonMap maps grid positions to updated photo JSON strings. For example, {3:
        // "{...}"} replaces the fourth photo.
        if (resultCode == Activity.RESULT_OK && data != null && data.getSerializableExtra("likedJsonMap") != null) {
            HashMap<Integer, String> likedJSON = (HashMap<Integer, String>) data.getSerializableExtra("likedJsonMap");
            if (likedJSON != null) {
                // After a load, this is the same JSONArray object that onPostExecute passed to
                // setList, so writing into it also updates the array field.
                JSONArray array = adapters.getList();
                try {
                    for (Map.Entry<Integer, String> entry : likedJSON.entrySet()) {
                        // JSONArray.put with an index replaces the element at that index. If an
                        // entry holds malformed JSON the loop stops there, but entries already
                        // written are kept.
                        array.put(entry.getKey(), new JSONObject(entry.getValue()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (adapters != null) {
                    adapters.setList(array);
                    adapters.notifyDataSetChanged();
                }
            }
        }
    }

    private void setValues() {
        // Own photos use a fixed blank text. All photos use the empty text configured for module
        // 32, the same 32 sent as extra_feature_id, with blank_photos as the fallback.
        if (type == 1)
            setErrorView(getString(R.string.blank_my_photos));
        else
            setErrorView(CommonsDAO.getModuleEmptyText(32, getString(R.string.blank_photos)));
        GraphicsUtil.setDefaultSelector(mButtonTryagain);
        mButtonTryagain.setTextColor(ThemeUtil.getInstance().getControllerTextColor());
        gridView.setAdapter(adapters);
        showProgress();
        loadImages();
        // Attached after the first load has started. onScroll's totalItemCount > 0 check keeps an
        // empty grid from paging.
        gridView.setOnScrollListener(scrollListener);
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // This fires when the last item is on screen. For example, with 30 items, the first
            // visible at 24 and 6 visible, 24 + 6 >= 30, so the next page loads unless one is
            // already in flight.
            if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount) && !isLoading) {
                // No paging during a swipe refresh, which is already replacing the data, and none
                // after an empty page.
                if (!refreshLayout.isRefreshing() && !isLastImageFetched) {
                    // Set before the request so that further scroll callbacks do not start a
                    // second page; onPostExecute clears it.
                    isLoading = true;
                    loadinglayout.setVisibility(View.VISIBLE);
                    loadImages();
                }
            }
        }
    };

    /**
     * Returns true only for a non-null response with code 200; any other response, or an exception
     * while merging, returns false. A missing or empty "photos" page marks the end of the list.
     * When array is empty, as after a refresh or reloadImages, the page becomes the array as is,
     * which can be null. Otherwise each photo of the page is appended.
     */
    private boolean parseResponse(JSONObject response) {
        try {
            boolean valid = true;
            if (response != null && response.optInt("code") == 200) {
                JSONArray jsonArray = response.optJSONArray("photos");
                if (jsonArray == null || jsonArray.length() == 0)
                    isLastImageFetched = true;
                if (array == null || array.length() == 0)
                    array = jsonArray;
                else if (refreshLayout.isRefreshing()) {
                    array = null;
                    array = jsonArray;
                } else {
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++)
                            array.put(jsonArray.opt(i));
                    }
                }
                // isLoading is also cleared in onPostExecute for every result.
                isLoading = false;
                return valid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*Clears the loaded photos and fetches them again from the server
     * */
    public void reloadImages() {
        // Emptying the array makes loadImages use the default timestamp instead of the last
        // photo's "modified". The adapter keeps showing its old list until the response arrives.
        array = new JSONArray();
        isLastImageFetched = false;
        loadImages();
    }

    private void loadImages() {
        // Only the newest request may update the screen. A cancelled AsyncTask gets onCancelled
        // instead of onPostExecute.
        if (allPhotosTask != null)
            allPhotosTask.cancel(true);
        allPhotosTask = new GetAllPhotoTask();
        String defaultTimeStamp = "0000-00-00 00:00:00";
        // There are three cases. A refresh clears the array and sends the default timestamp. With
        // photos loaded, the last photo's "modified" is sent as "before". With nothing loaded, the
        // default timestamp is sent.
        if (refreshLayout.isRefreshing()) {
            array = null;
            array = new JSONArray();
            allPhotosTask.execute(defaultTimeStamp, String.valueOf(type));
        } else if (array != null && array.length() > 0)
            allPhotosTask.execute(new String[]{array.optJSONObject(array.length() - 1).optString("modified"), String.valueOf(type)});
        else
            allPhotosTask.execute(new String[]{defaultTimeStamp, String.valueOf(type)});
    }


    /**
     * Runs one page request off the UI thread and keeps the full response in resultJSON so that
     * onPostExecute can parse it.
     */
    class GetAllPhotoTask extends AsyncTask<String, Void, Integer> {
        private JSONObject resultJSON;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // params[0] is the "before" timestamp and params[1] is the type as a string, parsed
            // back to an int.
            resultJSON = PhotoStreamAPI.getAllPhotos(params[0], Integer.parseInt(params[1]));
            return resultJSON.optInt("code");
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Every finished load clears the full-screen progress bar, the refresh spinner, the
            // footer and isLoading before the result is examined. hideProgress shows the blank
            // view, and the branches below hide it again where needed.
            hideProgress();
            refreshLayout.setRefreshing(false);
            loadinglayout.setVisibility(View.GONE);
            isLoading = false;
            // Views are left alone once the fragment is detached from its activity.
            if (getActivity() != null && !isCancelled()) {
                // -1 means no internet connection
                if (result == -1) {
                    errorView.setVisibility(View.GONE);
                    // With nothing on screen, the retry view replaces the grid. With photos
                    // already shown, they stay and only a snackbar reports the missing connection.
                    if (array == null || array.length() == 0) {
                        gridView.setVisibility(View.GONE);
                        retryErrorView.setVisibility(View.VISIBLE);
                        loadinglayout.setVisibility(View.GONE);
                    } else
                        CommonUtil.showSnackbar(getActivity(), gridView, getString(R.string.err_msg_no_internet));
                } else if (result == 200) {
                    gridView.setVisibility(View.VISIBLE);
                    // Code 200 only says the call returned. parseResponse still has to succeed
                    // before the array is shown.
                    boolean isSuccess = parseResponse(resultJSON);
                    if (isSuccess) {
                        if (array == null)
                            array = new JSONArray();
                        adapters.setList(array);
                        // setList already notifies the adapter; the array is refreshed again after
                        // 200 ms through the posted runnable.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapters.notifyDataSetChanged();
                            }
                        }, 200);
                    } else {
                        gridView.setVisibility(View.GONE);
                        retryErrorView.setVisibility(View.VISIBLE);
                        retryErrorView.showError(R.drawable.blank_photo_indicator, ErrorsDAO.getErrorMessage(getActivity(), resultJSON));
                        loadinglayout.setVisibility(View.GONE);
                    }
                    // A finished task needs no cancelling in loadImages or onDestroy.
                    allPhotosTask = null;
                    // An empty result shows the blank view with the text chosen in setValues.
                    if (array == null || array.length() == 0)
                        showBlankView(true);
                    else
                        showBlankView(false);
                } else {
                    // For any other code, the grid is replaced by the retry view showing the
                    // server's error message from ErrorsDAO.
                    errorView.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    retryErrorView.setVisibility(View.VISIBLE);
                    retryErrorView.showError(R.drawable.blank_photo_indicator, ErrorsDAO.getErrorMessage(getActivity(), resultJSON));
                }
            }
        }
    }

    private void showBlankView(boolean b) {
        if (b)
            errorView.setVisibility(View.VISIBLE);
        else
            errorView.setVisibility(View.GONE);
    }

    /*This will handle remove photo functionality*/
    public void removePhoto(String photoId) {
        // GridAdapters calls this from a photo's remove icon. An empty id only shows an error and
        // sends no request.
        if (TextUtils.isEmpty(photoId))
            showMessage(getActivity(), R.string.photo_remove_error);
        else {
            removePhotoId = photoId;
            // Connectivity is checked before asking, so the dialog only appears when the delete
            // request can be sent.
            if (NetworkUtil.isOnline(getActivity())) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.photo_delete_title)
                        .setMessage(R.string.dilaog_cinfrm_delete)
                        .setCancelable(true)
                        .setPositiveButton(R.string.alert_btn_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        // Uses the id stored in removePhotoId when the dialog was
                                        // built.
                                        new RemovePhotoTask().execute(removePhotoId);
                                    }
                                })
                        .setNegativeButton(R.string.alert_btn_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        })
                        .show();

            } else {
                showMessage(getActivity(), R.string.err_msg_no_internet);
            }
        }
    }

    private class RemovePhotoTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getString(R.string.msg_removing_photo));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return PhotoStreamAPI.deleteMyPhoto(params[0]);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                stopProgressDialog();
                // On success, the local array is cleared and the host activity reloads the photos.
                // The host must be a PhotoStreamActivity or the cast throws.
                if (result.optInt("code") == 200) {
                    array = new JSONArray();
                    PhotoStreamActivity activity = (PhotoStreamActivity) getActivity();
                    activity.reloadImages();
                    showMessage(getActivity(), R.string.photo_removed);
                } else
                    ErrorsDAO.showResponseError(getContext(), result, R.string.photo_delete_title);
            }
        }
    }


    /**
     * Swaps the refresh container and blank view for the full-screen progress bar; hideProgress
     * reverses the swap.
     */
    private void showProgress() {
        refreshLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        refreshLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Fills the blank view's image and text. errorView must contain img_blank and txt_err.
     */
    private void setErrorView(String error) {
        ImageView imageView = (ImageView) errorView.findViewById(R.id.img_blank);
        imageView.setImageResource(R.drawable.blank_photo_indicator);
        TextView textView = (TextView) errorView.findViewById(R.id.txt_err);
        textView.setText(error);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running load so that its results are not applied after the fragment is gone.
        if (allPhotosTask != null) {
            allPhotosTask.cancel(true);
        }
    }
}
