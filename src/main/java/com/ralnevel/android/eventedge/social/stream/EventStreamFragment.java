/*
 * Shows a paged list of social stream posts kept in one JSONArray that the adapter, the fetch
 * cursor and the row actions all share. onActivityCreated reads the arguments, wires the adapter
 * and listeners, then starts a first-page load. Every fetch goes through load(), which keeps one
 * FetchFeedTask running at a time; the task takes a timestamp cursor from the first or last row
 * and merges the returned page into feeds on the main thread. Favourite and report run ActionTask
 * and confirmed deletes run DeleteTask; each edits the shared JSON objects in place or removes
 * them, then redraws. A search fragment also takes new search text from a local broadcast.
 */
package com.ralnevel.android.eventedge.social.stream;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.photostream.PhotoStreamDetailActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.twitter.TweetListAdapter;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.ui.ErrorView;
import com.ralnevel.android.ui.PageListView;
import com.ralnevel.android.ui.RetryErrorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One list of social stream posts: the main feed, favourites ("fav"), announcements ("anc"), a
 * search result, or (argument "FeedDetail") the replies of one post. Pulling down fetches newer
 * posts, pulling up or scrolling to the end fetches older ones; every row action is handed here by
 * EventStreamAdapter.
 */
public class EventStreamFragment extends BaseFragment {

    /**
     * Action of the local broadcast a search fragment listens for; an extra under ARG_SEARCH, when
     * present, carries the new search text.
     */
    public static final String ACTION_SEARCH = "com.ralnevel.android.eventedge.social.stream.SEARCH";
    private static final String ARG_TYPE = "arg_type";
    private static final String ARG_SEARCH = "extra_search_text";
    private static final String ARG_USER_ID = "arg_user_id";
    /**
     * Request code for the composer; onActivityResult matches it to reload after a successful
     * post, reply or edit.
     */
    private static final int REQ_POST = 12;
    /**
     * A page shorter than this ends paging: with 10, a page of 10 rows keeps the load-more footer
     * and a page of 4 turns it off.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * All of these are filled from the arguments in onActivityCreated. rawId holds the "row_id"
     * topic id and is passed to the API, the composer and the thread screen.
     */
    private String type, searchText, userId, rawId, groupType, feedId, parentId;
    /**
     * Default module id, used until the arguments are read and as their fallback.
     */
    private int featureId = 39;
    /**
     * True for a thread view ("FeedDetail"), whose rows are the post followed by its replies;
     * downward paging is off there.
     */
    private boolean isDetail;

    private SwipyRefreshLayout refreshLayout;
    private RetryErrorView retryErrorView;
    private ErrorView errorView;
    private PageListView listView;
    private ProgressBar progressBar;

    private EventStreamAdapter adapter;
    /**
     * Read by the adapter, the fetch cursor and every row action. A first-page load, a Top load in
     * the feed and remove() replace the array; other loads append to it. ActionTask edits its
     * objects in place.
     */
    private JSONArray feeds = new JSONArray();
    /**
     * Non-null only while a fetch runs. load() checks it to allow one fetch at a time, and
     * onPostExecute clears it.
     */
    private FetchFeedTask fetchTask;

    /**
     * Same as the full factory, with no topic or group.
     */
    public static EventStreamFragment newInstance(String type, String searchText, String userId, int featureId) {
        return newInstance(type, searchText, userId, null, null, featureId);
    }

    /**
     * Only builds the arguments. The fields are read from them in onActivityCreated, so they are
     * unset before that. "FeedDetail", "feed_id" and "p_id" are never written here.
     */
    public static EventStreamFragment newInstance(String type, String searchText, String userId, String topicId,
                                                  String groupType, int featureId) {
        EventStreamFragment fragment = new EventStreamFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        // Only a search result carries this key, and only such a fragment listens for new search text.
        if (searchText != null) {
            args.putString(ARG_SEARCH, searchText);
        }
        args.putString(ARG_USER_ID, userId);
        args.putString("row_id", topicId);
        args.putString("group_type", groupType);
        args.putInt("feature_id", featureId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so XML layout params are dropped; the next line sets the root
        // to fill its container by hand.
        View v = inflater.inflate(R.layout.common_swipe_list_layout, null);
        v.findViewById(R.id.root).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        refreshLayout = (SwipyRefreshLayout) v.findViewById(R.id.swipe_container);
        retryErrorView = (RetryErrorView) v.findViewById(R.id.offlineView);
        errorView = (ErrorView) v.findViewById(R.id.errorView);
        listView = (PageListView) v.findViewById(R.id.listView);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing arguments give an empty bundle, so every field falls back to null, false or 39.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        type = args.getString(ARG_TYPE);
        searchText = args.getString(ARG_SEARCH);
        userId = args.getString(ARG_USER_ID);
        rawId = args.getString("row_id");
        groupType = args.getString("group_type");
        featureId = args.getInt("feature_id", 39);
        isDetail = args.getBoolean("FeedDetail");
        feedId = args.getString("feed_id");
        parentId = args.getString("p_id");

        // The adapter gets the feeds array itself. setVisibleLists hands it over again after feeds
        // is replaced by a new array.
        adapter = new EventStreamAdapter(getActivity(), this, isDetail, type);
        adapter.setData(feeds);
        listView.setAdapter(adapter);
        ((ImageView) errorView.findViewById(R.id.img_blank)).setImageResource(R.drawable.blank_message_indicator);
        ((TextView) errorView.findViewById(R.id.txt_err)).setText(CommonsDAO.getModuleEmptyText(featureId,
                getString(R.string.no_entries)));
        setListeners();
        // Keyed on the key being present. newInstance writes it only for non-null search text, so
        // only search fragments register.
        if (args.containsKey(ARG_SEARCH)) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchReceiver, new IntentFilter(ACTION_SEARCH));
        }
        // A first-page load hides the list behind the full-screen progress bar (see onPreExecute).
        load(Constants.Load.New);
    }

    private void setListeners() {
        // Offline or error view retry: hides the view and restarts from the first page.
        retryErrorView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryErrorView.hideError();
                load(Constants.Load.New);
            }
        });
        // Footer retry, shown after an older-page fetch failed for lack of network.
        listView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load(Constants.Load.Bottom);
            }
        });
        listView.setPagingableListener(new PageListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                load(Constants.Load.Bottom);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Pulling down from the top asks for newer posts; pulling up at the bottom asks
                // for older ones.
                load(direction == SwipyRefreshLayoutDirection.TOP ? Constants.Load.Top : Constants.Load.Bottom);
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                android.R.color.holo_red_dark);
    }

    private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without text (sent after a post) the current search is run again.
            if (intent.hasExtra(ARG_SEARCH)) {
                searchText = intent.getStringExtra(ARG_SEARCH);
            }
            refreshList();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A task cancelled before it finishes gets onCancelled instead of onPostExecute, so a late
        // result never touches these views.
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchReceiver);
        }
    }

    /** Reloads the first page in place of the list. */
    public void refreshList() {
        load(Constants.Load.New);
    }

    /** Fetches the posts newer than the first one shown. */
    public void onPullToRefresh() {
        load(Constants.Load.Top);
    }

    /**
     * Runs every fetch. A New load cancels a running fetch; Top and Bottom are dropped while one
     * runs. A null adapter means onActivityCreated has not run yet, so nothing is fetched.
     */
    private void load(Constants.Load load) {
        // A first-page load replaces a running fetch, so new search text is always applied.
        if (load == Constants.Load.New && fetchTask != null) {
            // The cancelled task skips onPostExecute, so it can neither overwrite feeds nor clear
            // the fetchTask that replaces it.
            fetchTask.cancel(true);
            fetchTask = null;
        }
        // One fetch at a time; a pull made meanwhile only stops its spinner.
        if (fetchTask != null || adapter == null) {
            if (refreshLayout != null) refreshLayout.setRefreshing(false);
            return;
        }
        // The constructor turns Top or Bottom into New when feeds is empty.
        fetchTask = new FetchFeedTask(load);
        fetchTask.execute();
    }

    /**
     * Returns null for a position out of range or a non-object entry, so every caller checks for
     * null. item(-1) on an empty list is null too.
     */
    private JSONObject item(int position) {
        return feeds.optJSONObject(position);
    }

    /**
     * Redraws from the current feeds and shows the empty-state view when no rows remain.
     */
    private void setVisibleLists() {
        adapter.setData(feeds);
        adapter.notifyDataSetChanged();
        // In the detail view the post itself is a hidden row, so only replies count.
        errorView.setVisibility(feeds.length() > (isDetail ? 1 : 0) ? View.GONE : View.VISIBLE);
    }

    /**
     * Flips the favourite flag of the post with this feed id, after the same post was changed in
     * another tab.
     */
    public void toggleFavoriteStatusInLocalObject(String feedId) {
        // Every row with a matching feed_id is flipped, duplicates included. A missing "fav" reads
        // as 0 and becomes 1.
        for (int i = 0; i < feeds.length(); i++) {
            JSONObject object = item(i);
            if (object != null && object.optString("feed_id").equals(feedId)) {
                try {
                    object.put("fav", object.optInt("fav") == 1 ? 0 : 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Requests the opposite of the row's current flag. The local "fav" changes only after
     * ActionTask gets code 200.
     */
    public void favorite(int position) {
        JSONObject object = item(position);
        if (object != null) {
            new ActionTask(object, "f", object.optInt("fav") == 1 ? 0 : 1).execute();
        }
    }

    /**
     * An already reported post is unreported at once, with no dialog; a new report needs the Yes
     * button first.
     */
    public void report(int position) {
        final JSONObject object = item(position);
        if (object == null) return;
        if (object.optInt("rptd") == 1) {
            new ActionTask(object, "r", 0).execute();
            return;
        }
        new AlertDialog.Builder(getActivity()).setMessage(R.string.ss_report_confirm)
                .setPositiveButton(R.string.alert_btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ActionTask(object, "r", 1).execute();
                    }
                }).setNegativeButton(R.string.alert_btn_no, null).show();
    }

    public void reply(int position) {
        // A stale position gives a null row, which openComposer ignores.
        openComposer(Constants.FeedAction.REPLY, item(position));
    }

    private void openComposer(Constants.FeedAction action, JSONObject object) {
        if (object != null) {
            // The composer's result comes back to onActivityResult under REQ_POST.
            startActivityForResult(SocialStreamNewPostActivity.getSocialStreamIntent(getActivity(), action, object,
                    rawId, groupType, featureId), REQ_POST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_POST && resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK reloads from the first page; a cancelled composer leaves the list as
            // it is.
            SocailStreamActivity.needToRefreshEventStreamFeedList = true;
            refreshList();
        }
    }

    public void openImage(String url, String text) {
        JSONArray photos = new JSONArray();
        try {
            // Packs the single image and its caption into a one-element array; the viewer opens it
            // at index 0.
            photos.put(new JSONObject().put("image", url).put("caption", text));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(getActivity(), PhotoStreamDetailActivity.class);
        intent.putExtra("photoArray", photos.toString());
        intent.putExtra(TweetListAdapter.FLAG_SHOW_BTN, false);
        intent.putExtra("currentIndex", 0);
        intent.putExtra("extra_feature_id", featureId);
        startActivity(intent);
    }

    /**
     * A tapped #tag or @name becomes the stream's search text; a tap on the text of a post with
     * replies opens its thread.
     */
    public void hashTagClicked(View view, String clickedString, boolean isLink) {
        // isLink means the tapped text is a #tag or @name. It is passed on only when the host is
        // SocailStreamActivity; elsewhere the tap does nothing.
        if (isLink) {
            if (getActivity() instanceof SocailStreamActivity) {
                ((SocailStreamActivity) getActivity()).onhashTagClicked(clickedString);
            }
        } else if (!isDetail && view.getTag(R.id.homeAsUp) != null) {
            JSONObject object = item((Integer) view.getTag(R.id.homeAsUp));
            if (object != null && object.optInt("cnt") > 0) {
                Intent intent = new Intent(getActivity(), SocialStreamDetailActivity.class);
                intent.putExtra("feed_id", object.optString("feed_id"));
                intent.putExtra("p_id", object.optString("p_id"));
                // The thread screen gets this list's type, topic, group and module along with the
                // post's ids.
                intent.putExtra(ARG_TYPE, type);
                intent.putExtra("row_id", rawId);
                intent.putExtra("group_type", groupType);
                intent.putExtra("feature_id", featureId);
                startActivity(intent);
            }
        }
    }

    /** A long press on one of the user's own posts offers Edit and Delete. */
    public void onLongClick(int position) {
        final JSONObject object = item(position);
        // Compares "usr_id" with the signed-in profile id as strings. Other users' posts and stale
        // positions get no menu.
        if (object == null || !object.optString("usr_id").equals(EventEdgeApplication.PROFILE_ID)) return;
        new AlertDialog.Builder(getActivity()).setItems(new String[]{getString(R.string.ss_edit), getString(R.string.ss_delete)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is Edit and 1 is Delete, following the array order above.
                        if (which == 0) {
                            openComposer(Constants.FeedAction.EDIT, object);
                        } else {
                            confirmDelete(object);
                        }
                    }
                }).show();
    }

    private void confirmDelete(final JSONObject object) {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.ss_delete_confirm)
                .setPositiveButton(R.string.alert_btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteTask(object).execute();
                    }
                }).setNegativeButton(R.string.alert_btn_no, null).show();
    }

    /** Opens the author's profile, speaker or exhibitor page when there is one. */
    public void onTitleClick(int position) {
        JSONObject object = item(position);
        // A "usr_id" of "0" opens nothing, and neither does a null intent from CommonsDAO.
        if (object == null || object.optString("usr_id").equals("0")) return;
        Intent intent = CommonsDAO.getDetailActivityIntent(getActivity(), object.optString("usr_id"));
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Matches by object identity, not by feed_id, so only the exact row the action was made on
     * goes; with [A, B, C], removing B gives a new array [A, C].
     */
    private void remove(JSONObject object) {
        JSONArray rest = new JSONArray();
        for (int i = 0; i < feeds.length(); i++) {
            if (feeds.opt(i) != object) rest.put(feeds.opt(i));
        }
        feeds = rest;
        setVisibleLists();
    }

    /**
     * Fetches one page on a background thread, then merges it into feeds and updates the views on
     * the main thread.
     */
    private class FetchFeedTask extends AsyncTask<Void, Void, JSONObject> {
        private Constants.Load load;

        FetchFeedTask(Constants.Load load) {
            // Without rows there is no cursor to page from.
            this.load = feeds.length() == 0 ? Constants.Load.New : load;
        }

        @Override
        protected void onPreExecute() {
            // Top and Bottom loads keep the list visible and rely on the swipe spinner.
            if (load == Constants.Load.New) {
                refreshLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // In a feed, after is the newest row's ts and before the oldest's: rows at t9, t8, t7
            // send after=t9 on Top and before=t7 on Bottom. In a thread the newest reply is the
            // last row.
            String after = null, before = null;
            JSONObject first = item(0), last = item(feeds.length() - 1);
            if (load == Constants.Load.Top && first != null) {
                after = (isDetail ? last : first).optString("ts");
            } else if (load == Constants.Load.Bottom && last != null && !isDetail) {
                before = last.optString("ts");
            }
            if (isDetail) {
                // A thread has no older pages. The null result only resets the spinners in
                // onPostExecute.
                if (load == Constants.Load.Bottom) return null;
                return SocialStreamAPI.getFeedDetail(feedId, parentId, after, before);
            }
            return SocialStreamAPI.getSocialFeed(after, before, type, searchText, userId, rawId, groupType);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Cleared before any early return, so a later load can always start.
            fetchTask = null;
            refreshLayout.setRefreshing(false);
            refreshLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // Ends the footer's loading state; a successful New or Bottom load sets it again from
            // the page size below.
            if (load != Constants.Load.Top) listView.setHasMoreItems(false);
            // A null result (a thread's Bottom load, or whatever the API returns on failure) and a
            // detached fragment stop here, after the spinners are reset.
            if (isCancelled() || getActivity() == null || result == null) return;
            int code = result.optInt("code");
            // 200 merges the page, -1 is treated as no network, and any other code shows a
            // full-screen error with the server's message.
            if (code == 200) {
                retryErrorView.hideError();
                JSONArray page = result.optJSONArray("feeds");
                if (page == null) page = new JSONArray();
                if (load == Constants.Load.New) {
                    feeds = page;
                } else if (load == Constants.Load.Top && !isDetail) {
                    // Newer posts go above the loaded ones; replies (oldest first) go below.
                    for (int i = 0; i < feeds.length(); i++) page.put(feeds.opt(i));
                    feeds = page;
                } else {
                    // Bottom in a feed appends older posts, and Top in a thread appends newer
                    // replies. By contrast, a Top load in a feed with rows [t7, t6] and a page
                    // [t9, t8] becomes [t9, t8, t7, t6].
                    for (int i = 0; i < page.length(); i++) feeds.put(page.opt(i));
                }
                // Top loads never change the footer, and a thread never pages.
                if (!isDetail && load != Constants.Load.Top) {
                    listView.setHasMoreItems(page.length() >= PAGE_SIZE);
                }
                setVisibleLists();
            } else if (code == -1) {
                // The full-screen offline view appears only when there is nothing to show; with
                // rows loaded only the snackbar appears.
                if (feeds.length() == 0) retryErrorView.showOfflineError();
                CommonUtil.showSnackbar(getActivity(), listView, getString(R.string.err_msg_no_internet));
                // Only a failed older-page load offers the footer retry.
                if (load == Constants.Load.Bottom) listView.showRetryView();
            } else {
                // Shown full screen even over loaded rows.
                retryErrorView.showError(R.drawable.blank_message_indicator, ErrorsDAO.getErrorMessage(getActivity(), result));
            }
        }
    }

    /** Sets ("f") favourite or ("r") report to flag for one post. */
    private class ActionTask extends AsyncTask<Void, Void, JSONObject> {
        private final JSONObject object;
        private final String action;
        private final int flag;

        ActionTask(JSONObject object, String action, int flag) {
            this.object = object;
            this.action = action;
            this.flag = flag;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // The feed id is sent as an int; optInt gives 0 when it is missing or not numeric.
            return SocialStreamAPI.markFavoriteOrReport(flag, object.optInt("feed_id"), action);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Once the fragment is detached, neither the row nor the list changes.
            if (getActivity() == null) return;
            // On failure the row's JSON is left unchanged.
            if (result.optInt("code") != 200) {
                // The adapter already flipped the icon; the row is drawn again from its data.
                adapter.notifyDataSetChanged();
                CommonUtil.showSnackbar(getActivity(), listView, ErrorsDAO.getErrorMessage(getActivity(), result));
                return;
            }
            try {
                // The key follows the action: "fav" for "f", "rptd" for "r".
                object.put(action.equals("f") ? "fav" : "rptd", flag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (action.equals("f")) {
                SocailStreamActivity.needToRefreshFavoriteList = true;
                // The main feed tab keeps its own copy of the post.
                if (("fav".equals(type) || !TextUtils.isEmpty(searchText)) && getActivity() instanceof SocailStreamActivity) {
                    ((SocailStreamActivity) getActivity()).toggleFavorite(object.optString("feed_id"));
                }
                // Unfavouriting inside the favourites list drops the row at once.
                if ("fav".equals(type) && flag == 0) {
                    remove(object);
                    return;
                }
            } else if (flag == 1 && CommonsDAO.isFeedAutoHideOnReport()) {
                remove(object);
                return;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes one of the user's own posts behind a progress dialog, then drops the row locally
     * without reloading.
     */
    private class DeleteTask extends AsyncTask<Void, Void, JSONObject> {
        private final JSONObject object;

        DeleteTask(JSONObject object) {
            this.object = object;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(R.string.please_wait);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Sends the row's "id" field, not its "feed_id".
            return SocialStreamAPI.manageFeed(Constants.FeedAction.DELETE, null, object.optInt("id"), null, rawId, groupType);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Stopped before the detach check, so the dialog is dismissed whether or not the
            // fragment is still attached.
            stopProgressDialog();
            if (getActivity() == null) return;
            if (result.optInt("code") == 200) {
                // Sets the same static flag as a favourite change.
                SocailStreamActivity.needToRefreshFavoriteList = true;
                remove(object);
            } else {
                CommonUtil.showSnackbar(getActivity(), listView, ErrorsDAO.getErrorMessage(getActivity(), result));
            }
        }
    }
}
