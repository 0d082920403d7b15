/*
 * Shows the timeline of the Twitter account whose name is stored in SocialSettings for the current
 * event, as a paged list with pull-to-refresh at both ends. LoadInitialTweetsTask fetches a first
 * page of up to 50 tweets. RefreshTopTweetTask puts tweets newer than the first entry at the top,
 * and RefreshFromBottom appends older ones starting at allTweetMaxId. All three tasks share
 * currentTweetList and allTweetMaxId: they change them in doInBackground and hand the list to the
 * adapter in onPostExecute on the UI thread. createList, also reachable through TwitterUpdater,
 * clears everything and starts again from the first page.
 */
package com.ralnevel.android.eventedge.twitter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.ralnevel.android.eventedge.util.SocialSettings;
import com.ralnevel.android.ui.ErrorView;
import com.ralnevel.android.ui.PageListView;
import com.ralnevel.android.ui.RetryErrorView;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.Tweet;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Views are only looked up in onCreateView; listeners, the adapter and the first load are set up
 * later in onActivityCreated.
 */
public class TwitterAdminTabFragment extends BaseFragment implements TwitterActivity.TwitterUpdater {

    private ProgressBar progressBar;
    private SwipyRefreshLayout refreshLayout;
    private RetryErrorView retryErrorView;
    private ErrorView errorView;
    private PageListView listView;
    private TweetListAdapter adapter;
    private Twitter twitter;
    private List<Tweet> currentTweetList;
    /**
     * Id of the oldest tweet loaded so far, sent as the max id for the next older page. It is -1
     * until a first page arrives, and createList sets it to 0 only when it clears a non-empty
     * list.
     */
    private long allTweetMaxId = -1;
    /**
     * Page size sent as the count of every timeline request.
     */
    private int NO_OF_PER_REQ = 50;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root gets explicit match-parent layout
        // params below.
        View v = inflater.inflate(R.layout.swipy_pager_list_layout, null);
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.root);
        layout.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout = (SwipyRefreshLayout) v.findViewById(R.id.swipe_container);
        errorView = (ErrorView) v.findViewById(R.id.errorView);
        retryErrorView = (RetryErrorView) v.findViewById(R.id.offlineView);
        listView = (PageListView) v.findViewById(R.id.listView);
        progressBar = (ProgressBar) v.findViewById(com.onesignal.R.id.progressBar);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run before createList, because createList notifies the adapter that init
        // creates. setErrorView fills in the empty view before any load can show it.
        init();
        setErrorView();
        setLiteners();
        createList();
    }

    private void init() {
        adapter = new TweetListAdapter(getActivity(), false);
        listView.setAdapter(adapter);
        //Set pageable listener
        listView.setPagingableListener(new PageListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // Paging from the list's own scroll listener runs as autoload, so it ends with a
                // toast instead of a snackbar and does no scrolling of its own.
                new RefreshFromBottom(true).execute();
            }
        });
    }


    private void setLiteners() {
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {

                // With no tweets yet, a pull at the top reloads everything and stops the swipe
                // spinner at once, because createList shows its own progress bar. A pull at the
                // bottom starts the first-page load; with tweets present it runs a manual
                // older-page load.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    if (currentTweetList == null || currentTweetList.size() == 0) {
                        createList();
                        refreshLayout.setRefreshing(false);
                    } else {
                        refreshTopList();
                    }
                } else {
                    if (currentTweetList == null || currentTweetList.size() == 0) {
                        new LoadInitialTweetsTask().execute();
                    } else {
                        new RefreshFromBottom(false).execute();
                    }
                }
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                android.R.color.holo_red_dark);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                try {

                    // Header rows come before the data, so the list position is shifted. For
                    // example, with one header a tap at position 3 opens tweet index 2, and taps
                    // on rows past the data are ignored.
                    int pos = position - listView.getHeaderViewsCount();
                    if (pos < currentTweetList.size()) {
                        Tweet tweet = currentTweetList.get(pos);
                        Intent intent = new Intent(getActivity(), TweetDetailActivity.class);
                        intent.putExtra("tweetid", tweet.getId());
                        intent.putExtra("userscreenname", tweet.user.screenName);
                        intent.putExtra("username", tweet.user.name);
                        intent.putExtra("tweetsource", tweet.source);
                        intent.putExtra("tweettext", tweet.text);
                        intent.putExtra("imageurl", tweet.user.profileImageUrlHttps);
                        intent.putExtra("createddate", tweet.createdAt);
                        List<MediaEntity> mediaEntity = tweet.entities.media;

                        // Only the first media entity's URL is passed, and only when it is
                        // non-empty.
                        if (mediaEntity != null && mediaEntity.size() > 0 && !TextUtils.isEmpty(mediaEntity.get(0).mediaUrl)) {
                            intent.putExtra("media", mediaEntity.get(0).mediaUrl);
                        }
                        startActivity(intent);
                    }
                } catch (Exception ignored) {
                }
            }
        });
        retryErrorView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the offline or error view always restarts from the first page.
                new LoadInitialTweetsTask().execute();
            }
        });
    }


    private void refreshTopList() {
        new RefreshTopTweetTask().execute();
    }

    //LOAD INITITIAL LIST
    @Override
    public void createList() {
        // The progress bar replaces the list at once, even when no load follows.
        showProgress();
        // The list object is cleared in place rather than replaced, so the adapter's reference
        // sees it empty when notified.
        if (currentTweetList != null && currentTweetList.size() > 0) {
            currentTweetList.clear();
            allTweetMaxId = 0;
        }
        adapter.notifyDataSetChanged();
        // A load starts only when a term is configured for this event. Otherwise the progress bar
        // is hidden and the list stays empty, without the empty view.
        if (!TextUtils.isEmpty(SocialSettings.getString(Constants.TWITTER_ADMIN_TERM, EventEdgeApplication.EVENT_ID))) {
            new LoadInitialTweetsTask().execute();
        } else {
            hideProgress();
        }
    }


    /*Update errorview, for empty list*/
    private void checkForEmptyList() {
        // The empty view shows for a null list as well as for an empty one.
        if (currentTweetList != null && currentTweetList.size() > 0) {
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /*Exception handlers*/
    private int handleException(Exception e) {
        int error;

        // Only an UnknownHostException, thrown directly or as the cause, counts as offline (-1).
        // Every other failure becomes -100, which is shown as the protected-tweets message.
        if (e instanceof UnknownHostException || e.getCause() instanceof UnknownHostException) {
            error = -1; // no internet
        } else {
            error = -100;
        }
        return error;
    }

    /*Loading indicator handlers*/
    private void showProgress() {
        // The error view is hidden here, but hideProgress does not show it again; callers run
        // checkForEmptyList afterwards for that.
        refreshLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        refreshLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

    }

    /*Adding warning icon and text in empty view*/
    private void setErrorView() {
        ImageView imgBlank = (ImageView) errorView.findViewById(R.id.img_blank);
        imgBlank.setImageResource(R.drawable.blank_twitter_indicator);

        TextView emptyText = (TextView) errorView.findViewById(R.id.txt_err);
        emptyText.setText(CommonsDAO.getModuleEmptyText(14, getString(R.string.no_entries)));
    }

    /*Task for refresh top of tweet list*/
    private class RefreshTopTweetTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Used as the since id, so only tweets newer than the first entry, which is the
            // newest, are requested.
            long sinceId = 0;
            int status;
            try {
                if (currentTweetList != null) {
                    sinceId = currentTweetList.get(0).getId();
                }

                Call<List<Tweet>> allTweets = TwitterCore.getInstance().getApiClient().getStatusesService()
                        .userTimeline(null, SocialSettings.getString(Constants.TWITTER_ADMIN_TERM, EventEdgeApplication.EVENT_ID), NO_OF_PER_REQ, sinceId, null, null, null, null, null);
                List<Tweet> tweets = allTweets.execute().body();

                if (tweets != null && tweets.size() > 0) {
                    if (currentTweetList == null) {
                        currentTweetList = new ArrayList<>();
                    }
                    // New tweets are inserted at index 0 in the order returned. For example, a
                    // list starting at id 500 with a reply of 520, 510 becomes 520, 510, 500.
                    currentTweetList.addAll(0, new ArrayList<>(tweets));
                }
                status = 200;
            } catch (Exception e) {
                e.printStackTrace();
                // Every failure, not only a missing connection, comes back as -1, which
                // onPostExecute reports as no internet.
                status = -1;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Results that arrive after the fragment has lost its activity are dropped without
            // touching any view.
            if (!isDetached() && getActivity() != null) {
                checkForEmptyList();
                // Stops the top swipe spinner, which stays on while this task runs.
                refreshLayout.setRefreshing(false);
                switch (result) {
                    case 200:
                        adapter.setList(currentTweetList);
                        adapter.notifyDataSetChanged();
                        break;

                    default:
                        CommonUtil.showSnackbar(getActivity(), listView, getString(R.string.err_msg_no_internet));
                        break;
                }
            }
        }
    }

    /*Task for load initial tweet*/
    private class LoadInitialTweetsTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The retry view from an earlier failure is hidden while the new request runs.
            showProgress();
            retryErrorView.hideError();

        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Status stays 0 until the request succeeds. An empty first page still counts as 200,
            // so the empty view shows and refresh stays enabled.
            int status = 0;
            try {
                Call<List<Tweet>> allTweetCall = TwitterCore.getInstance().getApiClient().getStatusesService()
                        .userTimeline(null, SocialSettings.getString(Constants.TWITTER_ADMIN_TERM, EventEdgeApplication.EVENT_ID), NO_OF_PER_REQ, null, null, null, null, null, null);
                List<Tweet> allTweets = allTweetCall.execute().body();
                // The list is replaced by a fresh copy, so older pages already in the adapter are
                // discarded. A null body fails here and falls through to handleException.
                currentTweetList = new ArrayList<>(allTweets);

                if (currentTweetList != null && currentTweetList.size() > 0) {
                    Log.d("TwitterTest", currentTweetList.toString());
                    // The last tweet of the page is the oldest, and its id becomes the start point
                    // for RefreshFromBottom.
                    allTweetMaxId = currentTweetList.get(currentTweetList.size() - 1).getId();
                }
                status = 200;
            } catch (Exception e) {
                e.printStackTrace();
                status = handleException(e);
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (!isDetached() && getActivity() != null) {
                hideProgress();
                checkForEmptyList();
                switch (result) {
                    case 200:
                        refreshLayout.setEnabled(true);
                        // Paging stays on only when the first page has more than 10 tweets. For
                        // example, a full page of 50 allows paging, while 8 tweets do not.
                        listView.setHasMoreItems(currentTweetList.size() > 10);
                        adapter.setList(currentTweetList);
                        adapter.notifyDataSetChanged();
                        break;

                    default:
                        listView.setHasMoreItems(false);
                        // The empty view is hidden so that only the retry view shows, and
                        // pull-to-refresh is turned off until a retry succeeds.
                        errorView.setVisibility(View.GONE);
                        refreshLayout.setEnabled(false);
                        if (result == -1) {
                            retryErrorView.showOfflineError();
                        } else if (result == -100) {
                            retryErrorView.showError(R.drawable.ic_tweet_protected, R.string.twitter_err_protected_tweet);
                        } else if (result == -1000) {
                            retryErrorView.showError(R.drawable.ic_error_unknown, R.string.twitter_err_key_not_set);
                        }
                        break;
                }
            }
        }
    }

    /*Task for refreshing tweet from bottom of tweet list, load on demand*/
    private class RefreshFromBottom extends AsyncTask<Void, Void, Integer> {
        /**
         * True when triggered by the list's paging listener, false when triggered by a pull at the
         * bottom.
         */
        private boolean autoload;
        /**
         * Size of the list before this page, used after the load to scroll to the first added
         * tweet.
         */
        private int oldCount;

        RefreshFromBottom(boolean autoload) {
            this.autoload = autoload;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!autoload) {
                // A manual pull first scrolls to the end of the list, so the user sees where the
                // new rows will appear.
                listView.smoothScrollToPosition(currentTweetList.size());
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int status;
            if (currentTweetList != null && currentTweetList.size() > 0) {
                try {
                    oldCount = currentTweetList.size();
                    Call<List<Tweet>> allTweets = TwitterCore.getInstance().getApiClient().getStatusesService().userTimeline(null,
                            SocialSettings.getString(Constants.TWITTER_ADMIN_TERM, EventEdgeApplication.EVENT_ID), NO_OF_PER_REQ, null, allTweetMaxId, null, null, null, null);
                    List<Tweet> addtweet = allTweets.execute().body();

                    if (addtweet != null && addtweet.size() > 0) {
                        // The max-id request can return the current last tweet again as its first
                        // item, so a matching hashCode drops it before appending.
                        if (currentTweetList.get(currentTweetList.size() - 1).hashCode() == addtweet.get(0).hashCode()) {
                            try {
                                addtweet.remove(0);
                            } catch (UnsupportedOperationException ignored) {
                                addtweet = new ArrayList<>(addtweet);
                                addtweet.remove(0);
                            }
                        }

                        if (currentTweetList == null) {
                            currentTweetList = new ArrayList<>();
                        }
                        currentTweetList.addAll(new ArrayList<>(addtweet));
                        if (addtweet.size() > 0) {
                            // The max id advances only when something besides the duplicate
                            // arrived.
                            allTweetMaxId = addtweet.get(addtweet.size() - 1).getId();
                        }
                    }
                    // A page that is empty, or held only the duplicate, counts as 404. For
                    // example, a reply holding just the last known tweet ends as size 0 and
                    // reports the end of results.
                    status = (addtweet != null && addtweet.size() > 0) ? 200 : 404;
                } catch (Exception e) {
                    e.printStackTrace();
                    status = -1;
                }
            } else {
                status = 404;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                // A failed load also stops the bottom swipe spinner.
                refreshLayout.setRefreshing(false);
                switch (result) {
                    case 200:
                        listView.setHasMoreItems(true);
                        adapter.setList(currentTweetList);
                        adapter.notifyDataSetChanged();
                        checkForEmptyList();
                        // After a manual pull the list scrolls to oldCount, the index of the first
                        // added tweet. For example, with 50 tweets loaded before, it scrolls to
                        // row 50.
                        if (!autoload && currentTweetList.size() > oldCount) {
                            listView.smoothScrollToPosition(oldCount);
                        }
                        break;

                    case -1:
                        // Shows the list's retry row for the older page, alongside the no internet
                        // snackbar.
                        listView.showRetryView();
                        CommonUtil.showSnackbar(getActivity(), listView, getString(R.string.err_msg_no_internet));
                        break;

                    case 404:
                        listView.setHasMoreItems(false);
                        if (!autoload) {
                            // With more than 15 rows, the end-of-results snackbar gets an action
                            // that scrolls back to the top.
                            if (listView.getCount() > 15) {
                                CommonUtil.showSnackbar(getActivity(), listView, getString(R.string.twitter_end_of_result), getString(R.string.twitter_end_of_result_go_top), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        listView.smoothScrollToPosition(0);
                                    }
                                });
                            } else {
                                CommonUtil.showSnackbar(getActivity(), listView, getString(R.string.twitter_end_of_result));
                            }
                        } else {
                            // The automatic paging load reports the end of results with a toast
                            // instead of a snackbar.
                            CommonUtil.showToast(getActivity(), getString(R.string.twitter_end_of_result));
                        }
                        break;
                }
            }
        }
    }
}
