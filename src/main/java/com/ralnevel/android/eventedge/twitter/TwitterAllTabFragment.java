/*
 * Shows Twitter search results for the current event in a paged list that can be refreshed from
 * either end. The query is built from the search terms stored in settings, joined with OR. Three
 * background tasks share `currentTweetList`, which is kept newest first and handed to the adapter
 * after each load. `LoadInitialTweetsTask` replaces the list, `RefreshTopTweetTask` puts newer
 * tweets at the front, and `RefreshFromBottom` appends older ones. `onActivityCreated` runs init,
 * the empty view, the listeners and `createList` in that order, after `onCreateView` has bound the
 * views they use.
 */
package com.ralnevel.android.eventedge.twitter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.SocialSettings;
import com.ralnevel.android.remotebitmap.RemoteBitmapCallback;
import com.ralnevel.android.ui.ErrorView;
import com.ralnevel.android.ui.PageListView;
import com.ralnevel.android.ui.RetryErrorView;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.Search;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;

/**
 * Implements `RemoteBitmapCallback` so that finished image downloads redraw the adapter through
 * `onImageDownload`.
 */
public class TwitterAllTabFragment extends BaseFragment implements RemoteBitmapCallback,
        TwitterActivity.TwitterUpdater {

    public TweetListAdapter adapter;
    private SwipyRefreshLayout refreshLayout;
    private ErrorView errorView;
    private RetryErrorView retryErrorView;

    private PageListView listView;
    private ProgressBar progressBar;
    /**
     * Ordered newest first: index 0 supplies the since_id for top refreshes and the last element
     * supplies the max_id for bottom loads. It is null until the first load, is replaced wholesale
     * by the initial load, and is only added to by the refresh tasks.
     */
    private List<Tweet> currentTweetList;
    /**
     * Both are set to the same OR-joined string in `createList`; they stay null if no search term
     * is stored or the stored JSON fails to parse.
     */
    private String topQuery, bottomQuery;
    /**
     * Passed as max_id by the initial load and starts at -1; each bottom load moves it to the id
     * of the oldest tweet fetched, so a later initial load (for example from the retry view)
     * starts from that point.
     */
    private long allTweetMaxId = -1;
    /**
     * Number of tweets asked for in every search request.
     */
    private int NO_OF_PER_REQ = 50;
    /**
     * Bound to the looper of the thread that constructs the fragment; image callbacks post adapter
     * refreshes through it.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not applied; the next
        // statement sets MATCH_PARENT explicitly for that reason.
        View v = inflater.inflate(R.layout.swipy_pager_list_layout, null);

        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.root);
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        refreshLayout = (SwipyRefreshLayout) v.findViewById(R.id.swipe_container);
        errorView = (ErrorView) v.findViewById(R.id.errorView);
        retryErrorView = (RetryErrorView) v.findViewById(R.id.offlineView);
        listView = (PageListView) v.findViewById(R.id.listView);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // `init` must run first because it creates the adapter that `createList` and the task
        // callbacks write into.
        init();
        setEmptyViews();
        setListeners();
        createList();
    }

    private void init() {
        adapter = new TweetListAdapter(getActivity(), false);
        listView.setAdapter(adapter);
        // Automatic paging passes autoload=true, so the task does not scroll the list and reports
        // end of results as a toast instead of a snackbar.
        listView.setPagingableListener(new PageListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                RefreshFromBottom refreshFromBottom = new RefreshFromBottom(true);
                refreshFromBottom.execute();
            }
        });
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Pulling at the top with no tweets rebuilds everything through `createList`,
                // which shows the progress bar and starts an initial load, so the swipe spinner is
                // stopped at once. Otherwise only newer tweets are fetched.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    if (currentTweetList == null || currentTweetList.size() == 0) {
                        createList();
                        refreshLayout.setRefreshing(false);
                    } else {
                        refreshTopList();
                    }
                } else {
                    // Pulling at the bottom loads older tweets when some are already held; with
                    // none held there is no oldest id to page from, so it falls back to a full
                    // initial load.
                    if (currentTweetList != null && currentTweetList.size() != 0) {
                        RefreshFromBottom refreshFromBottom = new RefreshFromBottom(false);
                        refreshFromBottom.execute();
                    } else {
                        new LoadInitialTweetsTask().execute();
                    }
                }
            }
        });
        // The list's retry footer reloads from the bottom as a manual load, so the list scrolls to
        // the end while it waits.
        listView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefreshFromBottom refreshFromBottom = new RefreshFromBottom(false);
                refreshFromBottom.execute();
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_red_dark);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Positions count header views, so they are subtracted to index the tweet
                    // list. Taps past the last tweet are ignored; with 1 header and 50 tweets,
                    // position 51 gives pos 50, which is not less than 50, so the method returns.
                    int pos = position - listView.getHeaderViewsCount();
                    if (pos >= currentTweetList.size()) {
                        return;
                    }
                    Tweet tweet = currentTweetList.get(pos);
                    Intent intent = new Intent(getActivity(), TweetDetailActivity.class);
                    intent.putExtra("tweetid", tweet.getId());
                    intent.putExtra("userscreenname", tweet.user.screenName);
                    intent.putExtra("username", tweet.user.name);
                    intent.putExtra("tweetsource", tweet.source);
                    intent.putExtra("tweettext", tweet.text);
                    intent.putExtra("imageurl", tweet.user.profileImageUrlHttps);
                    intent.putExtra("createddate", tweet.createdAt);
                    // Only the first media entity's URL is passed on, and the extra is left out
                    // when there is none or its URL is empty.
                    List<MediaEntity> mediaEntity = tweet.entities.media;
                    if (mediaEntity != null && mediaEntity.size() > 0) {
                        if (!TextUtils.isEmpty(mediaEntity.get(0).mediaUrl)) {
                            intent.putExtra("media", mediaEntity.get(0).mediaUrl);
                        }

                    }
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        retryErrorView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadInitialTweetsTask().execute();
            }
        });
    }

    public void setEmptyViews() {
        setErrorView();
    }

    private void refreshTopList() {
        new RefreshTopTweetTask().execute();
    }

    @Override
    public void createList() {
        showProgress();
        // The search terms are stored per event id as a JSON array string.
        if (!TextUtils.isEmpty(SocialSettings.getString(Constants.TWITTER_SEARCH_TERM, EventEdgeApplication.EVENT_ID))) {
            try {
                JSONArray jsonArray = new JSONArray(SocialSettings.getString(Constants.TWITTER_SEARCH_TERM,
                        EventEdgeApplication.EVENT_ID));
                StringBuilder buffer = new StringBuilder();
                // Example: the stored array ["#a","#b"] becomes the query "#a OR #b", and a single
                // term gives no OR at all.
                for (int i = 0; i < jsonArray.length(); i++) {
                    /**
                     * Twitter OR syntax
                     */
                    if (i > 0) {
                        buffer.append(" OR ");
                    }
                    buffer.append(jsonArray.get(i));
                }
                bottomQuery = buffer.toString();
                topQuery = buffer.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // If tweets are already held, they are bound again without any network call and the
        // adapter is reattached to the list.
        if (currentTweetList != null && currentTweetList.size() > 0) {
            refreshLayout.setRefreshing(false);
            adapter.setList(currentTweetList);
            listView.setAdapter(adapter);
            hideProgress();
        } else {

            new LoadInitialTweetsTask().execute();
        }
    }

    private void showProgress() {
        // The empty view is hidden along with the list while loading; `hideProgress` does not
        // bring it back, so `checkForEmptyList` must decide that afterwards.
        refreshLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        refreshLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void checkForEmptyList() {
        // The empty view is shown only when no tweets are held, whether the list is null or has
        // size 0.
        if (currentTweetList == null || currentTweetList.size() <= 0) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    private void setErrorView() {
        ImageView img = (ImageView) (ImageView) errorView.findViewById(R.id.img_blank);
        img.setImageResource(R.drawable.blank_twitter_indicator);
        TextView txt = (TextView) (TextView) errorView.findViewById(R.id.txt_err);
        // Uses the module's configured empty text and falls back to the no_entries string.
        txt.setText(CommonsDAO.getModuleEmptyText(14, getString(R.string.no_entries)));
    }

    private class RefreshTopTweetTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int status = 200;
            try {
                // With no list held, since_id 0 is sent. A list that exists but is empty makes
                // `get(0)` throw, and the catch then reports status -1.
                long sinceId = 0;
                if (currentTweetList != null) {
                    sinceId = currentTweetList.get(0).getId();
                }

                // Arguments follow the Twitter Kit search order: query, then count, then since_id,
                // with max_id null and entities included, so only tweets newer than the newest
                // held one are returned.
                Call<Search> allSearchCall = TwitterCore.getInstance().getApiClient().getSearchService()
                        .tweets(topQuery, null, null, null,
                                null, NO_OF_PER_REQ, null, sinceId, null, true);
                List<Tweet> tweets = allSearchCall.execute().body().tweets;

                if (tweets != null && tweets.size() > 0) {

                    if (currentTweetList == null) {
                        currentTweetList = new ArrayList<Tweet>();

                    }
                    // The new tweets are inserted at index 0 as one block so the list stays newest
                    // first.
                    currentTweetList.addAll(0, new ArrayList<>(tweets));
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = -1;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Skips the UI update if the fragment has been detached or has lost its activity while
            // the request ran.
            if (!isDetached() && getActivity() != null) {
                checkForEmptyList();
                refreshLayout.setRefreshing(false);
                // On success the adapter is refreshed even when nothing new arrived; any failure
                // only shows the no-internet snackbar.
                if (result == 200) {
                    adapter.setList(currentTweetList);
                    adapter.notifyDataSetChanged();
                } else {
                    CommonUtil.showSnackbar(getActivity(), listView, getString(R.string.err_msg_no_internet));
                }
            }
        }
    }

    private class RefreshFromBottom extends AsyncTask<Void, Void, Integer> {
        private final boolean autoload;
        private int oldCount;

        RefreshFromBottom(boolean autoload) {
            this.autoload = autoload;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!autoload) {
                // A manual load scrolls to the end first so that the loading footer is visible.
                listView.smoothScrollToPosition(currentTweetList.size());
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int status = 200;

            // 404 is an internal code here for nothing more to load, not an HTTP status; an empty
            // list has no oldest id to page from.
            if (currentTweetList == null || currentTweetList.size() <= 0) {
                status = 404;
            } else {
                try {
                    oldCount = currentTweetList.size();
                    // Twitter treats max_id as inclusive, so the oldest held tweet normally comes
                    // back as the first result.
                    Call<Search> allSearchCall = TwitterCore.getInstance().getApiClient().getSearchService()
                            .tweets(bottomQuery, null, null, null,
                                    null, NO_OF_PER_REQ, null, null,
                                    currentTweetList.get(currentTweetList.size() - 1).getId(), true);
                    List<Tweet> addtweet = allSearchCall.execute().body().tweets;

                    if (addtweet != null && addtweet.size() > 0) {
                        // That repeated tweet is detected by comparing hashCode values with the
                        // last held tweet and is dropped.
                        if ((currentTweetList.get(currentTweetList.size() - 1).hashCode()) == addtweet.get(0).hashCode()) {
                            try {
                                // The returned list may not support removal; in that case it is
                                // copied to an `ArrayList` and the removal is repeated on the
                                // copy.
                                addtweet.remove(0);
                            } catch (java.lang.UnsupportedOperationException ex) {
                                addtweet = new ArrayList<Tweet>(addtweet);
                                addtweet.remove(0);
                            }
                        }
                        currentTweetList.addAll(addtweet);

                        if (addtweet.size() > 0) {
                            allTweetMaxId = addtweet.get(addtweet.size() - 1).getId();
                        }
                    }
                    // This is also reached when the only result was the dropped repeat, so the
                    // list has hit the end of the results.
                    if (addtweet == null || addtweet.size() <= 0) {
                        status = 404;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    status = -1;
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                refreshLayout.setRefreshing(false);
                // An empty page while the device is offline is treated as a network failure, so
                // the retry view is shown rather than an end-of-results message.
                if (result == 404 && !NetworkUtil.isOnline(getActivity())) {
                    result = -1;
                }
                if (result == 200) {
                    // Success turns paging back on, which a previous end-of-results may have
                    // turned off.
                    listView.setHasMoreItems(true);
                    adapter.setList(currentTweetList);
                    adapter.notifyDataSetChanged();
                    checkForEmptyList();
                    if (!autoload) {
                        // Scrolls to the first new row. For example, with 50 tweets held and 49
                        // appended, it scrolls to index 50.
                        if (currentTweetList.size() > oldCount) {
                            listView.smoothScrollToPosition(oldCount);
                        }
                    }
                } else if (result == -1) {
                    listView.showRetryView();
                    CommonUtil.showSnackbar(getActivity(), listView, getString(R.string.err_msg_no_internet));
                } else if (result == 404) {
                    listView.setHasMoreItems(false);

                    if (!autoload) {
                        // Longer lists get an action on the snackbar that scrolls back to the top;
                        // 15 rows or fewer get a plain message.
                        if (listView.getCount() > 15) {
                            CommonUtil.showSnackbar(getActivity(), listView,
                                    getString(R.string.twitter_end_of_result),
                                    getString(R.string.twitter_end_of_result_go_top),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            listView.smoothScrollToPosition(0);
                                        }
                                    });
                        } else {
                            CommonUtil.showSnackbar(getActivity(), listView,
                                    getString(R.string.twitter_end_of_result));
                        }
                    } else {
                        CommonUtil.showToast(getActivity(),
                                getString(R.string.twitter_end_of_result));
                    }
                }
            }
        }
    }

    private class LoadInitialTweetsTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            retryErrorView.hideError();

        }

        @Override
        protected Integer doInBackground(Void... params) {
            // 0 means the request worked but returned no tweets; 200 means tweets arrived and -1
            // means an exception was thrown.
            int status = 0;
            try {
                Call<Search> allSearchCall = TwitterCore.getInstance().getApiClient().getSearchService()
                        .tweets(bottomQuery, null, null, null,
                                null, NO_OF_PER_REQ, null, null, allTweetMaxId, true);
                List<Tweet> allTweets = allSearchCall.execute().body().tweets;
                // A null tweets field makes the copy throw, which the catch reports as -1.
                currentTweetList = new ArrayList<>(allTweets);
                if (currentTweetList != null && currentTweetList.size() > 0) {
                    status = 200;
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = -1;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (!isDetached() && getActivity() != null) {
                hideProgress();
                checkForEmptyList();
                if (result == 200) {
                    refreshLayout.setEnabled(true);
                    // Load-more is only enabled when more than 10 tweets came back; for example, 8
                    // results leave paging off.
                    listView.setHasMoreItems(currentTweetList.size() > 10);
                    adapter.setList(currentTweetList);
                    adapter.notifyDataSetChanged();
                } else {
                    listView.setHasMoreItems(false);
                    // On failure the empty view is hidden so that only the retry view can show,
                    // and pull-to-refresh stays disabled until a load succeeds. Status 0 shows the
                    // empty view and keeps pull-to-refresh enabled.
                    errorView.setVisibility(result == 0 ? View.VISIBLE : View.GONE);
                    refreshLayout.setEnabled(result == 0);

                    if (result == -1) {
                        retryErrorView.showOfflineError();
                    } else if (result == -1000) {
                        retryErrorView.showError(R.drawable.ic_error_unknown, R.string.twitter_err_key_not_set);
                    }
                }
            }
        }
    }

    @Override
    public void onImageDownload(int fieldIndex) {
        // The download callback may arrive off the UI thread, so the redraw is posted to the
        // fragment's handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
