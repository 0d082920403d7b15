/*
 * Shows a swipeable three-page social feed screen (favorites, main feed and announcements) with a
 * search box that can cover the pager with a result list. Launch extras choose the mode: when an
 * "arg_data" JSON is present, the screen is scoped to one topic, and its row id and group type are
 * passed to every page fragment; otherwise the general stream is shown. Two public static flags,
 * which this class only clears, ask for the favorites or main page to be refreshed when that page
 * is selected or the activity resumes. Search input is debounced with a Timer, and its work is
 * handed to the activity's handler before it touches views. onCreate runs init, findAllViews,
 * setListeners and setValues in that order because each step uses views or fields set by the one
 * before.
 */
package com.ralnevel.android.eventedge.social.stream;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.cityguide.CustomViewPager;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.ProfileDAO;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.ThemeUtil;
import com.ralnevel.android.eventedge.videos.ShowHideViewAnimation;
import com.ralnevel.android.ui.CustomSearchView;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SocailStreamActivity extends BaseActivity implements CustomSearchView.SearchViewListener {

    /**
     * Positions in both the fragment list and the pager, so they must match the order used in
     * prepareFragmentList.
     */
    private static final int INDEX_FAVRITE_LIST_FRAGMENT = 0;
    private static final int INDEX_MAIN_FEED_LIST_FRAGMENT = 1;

    private static final int REFRESH_INTERVAL = 15 * 1000;

	private CustomViewPager mPager;
	private CustomSearchView searchView;
	private TitlePageIndicator indicator;
	private Timer timer;
	private View view;
	private ArrayList<Fragment> list;
	private String[] pageTitle = null;
    private String groupType = null;
    private String rawId = null;
	Bundle bundle;
	EventStreamFragment autoSyncFragment;
	/**
	 * Defaults to 39 and is replaced from the extras only in topic mode; setValues compares it
	 * with 39 to choose the search hint.
	 */
	private int featureId = 39;
	private EventStreamFragment favListFragment;

	/**
	 * Filled from ProfileDAO in setValues and kept static so other code can read it while this
	 * screen lives.
	 */
	public static HashMap<Integer, String> profileHashMap;
    public static boolean needToRefreshEventStreamFeedList = false;
    public static boolean needToRefreshFavoriteList = false;

	private View viewpagerlayout;
	/**
	 * Set true when the indicator starts hiding and false when it starts showing, so repeated
	 * keystrokes do not restart the hide animation.
	 */
	private boolean isAnimationInProgress;
	private String title;
	/**
	 * Height reported by the hide animation, reused by the show animation to restore the
	 * indicator.
	 */
	private int height;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
		findAllViews();
		setListeners();
		setValues();

	}

	/**
	 * Inflates into the base activity's middle container and chooses between topic mode and the
	 * general stream from the "arg_data" extra.
	 */
	private void init() {

		view = inflater.inflate(R.layout.social_feed_main, getMiddleContent());

		bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("arg_data")) {
			setRightActionBtn1Visible(false);
			txtRightText.setVisibility(View.VISIBLE);
			txtRightText.setText(getString(R.string.group_chat_new_post));
			setBackButton();
            try {
                if (bundle.containsKey("arg_data")) {
                    JSONObject attrJSON = new JSONObject(bundle.getString("arg_data"));
                    // getString throws when a key is absent, which skips the featureId and module
                    // name lines, so featureId stays 39 in that case.
                    groupType = attrJSON.getString("group_type");
                    rawId = attrJSON.getString("row_id");
                    title = attrJSON.getString("row_title");
                }
                featureId = bundle.getInt("extra_feature_id");
                setModuleName(title);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HashMap<String, String> param = new HashMap<String, String>();
            // String.valueOf turns a null rawId into the text "null" rather than failing.
            param.put("topic_id", String.valueOf(rawId));
            AnalyticsUtil.logEvent("TopicDetail", param);
            FlurryAgent.logEvent("TopicDetail", param);
		} else {
			txtRightText.setVisibility(View.GONE);
			setRightActionBtn1Visible(true);
			setRightActionBtn1Resource(R.attr.social_share, false, true);
			setHomeButton();
			setModuleNameByFeature(39);
			AnalyticsUtil.logEvent("SSNum");
			FlurryAgent.logEvent("SSNum");
		}

	}

	private void findAllViews() {
		mPager = (CustomViewPager) view.findViewById(R.id.pager);
		searchView = (CustomSearchView) view.findViewById(R.id.customSearchView);
		indicator = (TitlePageIndicator) view.findViewById(R.id.indicator);
        indicator.setTypeface(Typeface.createFromAsset(getAssets(),getString(R.string.font_regular)));
        mPager.setPagingEnabled(true);
		viewpagerlayout = findViewById(R.id.viewpagerlayout);
	}

    /**
     * The flag is cleared only when the fragment is attached, so an unattached page is retried on
     * the next page change or resume.
     */
    private void updateFavoriteFragment() {
        if (needToRefreshFavoriteList) {
            // The adapter writes live fragment instances back into this list, so this gets the one
            // actually shown.
            favListFragment = (EventStreamFragment) list.get(INDEX_FAVRITE_LIST_FRAGMENT);
            if (favListFragment != null && favListFragment.isAdded()) {
                favListFragment.refreshList();
                needToRefreshFavoriteList = false;
            }
        }
    }

    private void setListeners() {
		// Auto refresh Main feed list fragment if there are add/edit/delete
		// changes in post
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				if (index == INDEX_FAVRITE_LIST_FRAGMENT) {
				    // Refresh First Tab(Favorite custom list)
                    updateFavoriteFragment();
				} else if (index == INDEX_MAIN_FEED_LIST_FRAGMENT) {
                    // Refresh Main feed list fragment
                    updateEventStreamFragment();

				}
			}
		});

		txtRightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 10; onActivityResult does not check the code or the result, so
				// returning by any route refreshes the page.
				startActivityForResult(SocialStreamNewPostActivity.getSocialStreamIntent(SocailStreamActivity.this, Constants.FeedAction.ADD, null, rawId, groupType, featureId),
						10);
			}
		});

		searchView.setSearchListener(this);
	}

	private void autoRefresFragments() {
		if (!NetworkUtil.isOnline(this)) {
		}

	}

	private void setValues() {

		searchView.setHint(getString(R.string.search_hint, CommonsDAO.getModuleNameByFeature(39)));
		indicator.setFooterColor(ThemeUtil.getInstance().getControllerColor());
		indicator.setTitlePadding(DeviceUtil.convertDpToPixel(50, this));
		// A limit of 2 keeps all three pages alive, so the list entries stay attached and can be
		// refreshed directly.
		mPager.setOffscreenPageLimit(2);
		mPager.setAdapter(new SampleFragmentPagerAdapter(prepareFragmentList()));
		indicator.setViewPager(mPager);
		// Starts on the main feed page rather than on favorites.
		mPager.setCurrentItem(1);
		searchView.setSortEnable(false);
		if (featureId != 39) {
			searchView.setHint(getString(R.string.search_hint, ""));
		}
		profileHashMap = ProfileDAO.getProfileHashMap();
		autoRefresFragments();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Also called from removeSearchResult, so closing a search runs any pending refresh for
        // the visible page.
        int currentItem = mPager.getCurrentItem();
        if(currentItem == INDEX_MAIN_FEED_LIST_FRAGMENT){
            updateEventStreamFragment();
        }else if(currentItem == INDEX_FAVRITE_LIST_FRAGMENT){
            updateFavoriteFragment();
        }
    }

    private void updateEventStreamFragment() {
        if (needToRefreshEventStreamFeedList) {
            EventStreamFragment mainFeedListFragment = (EventStreamFragment) list.get(INDEX_MAIN_FEED_LIST_FRAGMENT);
            if (mainFeedListFragment != null && mainFeedListFragment.isAdded()) {
                mainFeedListFragment.refreshList();
                needToRefreshEventStreamFeedList = false;
            }
        }
    }

	@Override
	public void onLeftActionButton1Click() {
	}

	@Override
	public void onLeftActionButton2Click() {
	}

	@Override
	public void onRightActionButton1Click() {
        // A bundle without "arg_data" leaves rawId and groupType null, so both branches then send
        // the same nulls.
        if (bundle != null) {
            startActivityForResult(SocialStreamNewPostActivity.getSocialStreamIntent(this, Constants.FeedAction.ADD, null, rawId, groupType, featureId),
                    10);
        } else {
            startActivityForResult(SocialStreamNewPostActivity.getSocialStreamIntent(this, Constants.FeedAction.ADD, null, null, null, featureId),
                    10);
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FlurryAgent.logEvent("SSPostNum");
		AnalyticsUtil.logEvent("SSPostNum");
		// Refreshes the visible page, then after 500 ms sends the local SEARCH broadcast with no
		// search text extra.
		if(list!=null && list.size()>0){
			EventStreamFragment mainFeedFragment = (EventStreamFragment) list.get(mPager.getCurrentItem());
			if (mainFeedFragment != null) {
				mainFeedFragment.onPullToRefresh();
			}

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent("com.ralnevel.android.eventedge.social.stream.SEARCH");
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				}
			};
			handler.postDelayed(runnable, 500);

		}
	}

	@Override
	public void onRightActionButton2Click() {

	}

	/**
	 * Pager adapter over the activity's fragment list; prepareFragmentList returns the same list
	 * object, so changes made here are seen by the activity.
	 */
	public class SampleFragmentPagerAdapter extends FragmentStatePagerAdapter {
		ArrayList<Fragment> list;

		public SampleFragmentPagerAdapter(ArrayList<Fragment> list) {
			super(getSupportFragmentManager());
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The fragment manager may hand back a restored instance rather than the one built in
			// prepareFragmentList, so the list slot is overwritten with it.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			list.set(position, fragment);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// pageTitle has three entries, built alongside the three fragments.
			return pageTitle[position];
		}

	}

	/**
	 * Builds the three pages in index order: "fav" at 0, the untyped main feed at 1 and "anc" at
	 * 2; topic mode also passes rawId and groupType and titles the middle page as all messages.
	 */
	private ArrayList<Fragment> prepareFragmentList() {
		list = new ArrayList<Fragment>();

		if (bundle != null && bundle.containsKey("arg_data")) {
			list.add(EventStreamFragment.newInstance("fav", null, null, rawId, groupType, featureId));
            list.add(EventStreamFragment.newInstance(null, null, null,rawId, groupType, featureId));
			list.add(EventStreamFragment.newInstance("anc", null, null, rawId, groupType, featureId));
            pageTitle = new String[] { getString(R.string.ss_favorites),getString(R.string.ss_all_messages),getString(R.string.ss_annoucement)};

		} else {
			list.add(EventStreamFragment.newInstance("fav", null, null, featureId));
            list.add(EventStreamFragment.newInstance(null, null, null, featureId));
			list.add(EventStreamFragment.newInstance("anc", null, null, featureId));
            pageTitle = new String[] { getString(R.string.ss_favorites),getString(R.string.ss_event_stream),getString(R.string.ss_annoucement)};
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Only the main feed flag is reset here; cancelling the timer drops any pending search
        // task.
        needToRefreshEventStreamFeedList = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void onhashTagClicked(String hashTag) {
		if (!TextUtils.isEmpty(hashTag))
			searchView.setText(hashTag);
	}

	public String getSeachViewText() {
		return searchView.getText();
	}

	@Override
	public void onSearch(CharSequence text, int position) {
		// Each keystroke cancels the pending task, so only the last text runs: typing "a" at time
		// t and "b" at t+100 ms searches once, for "ab", at about t+500 ms.
		if (timer != null) {
			timer.cancel();
		}
		if (!isAnimationInProgress) {
			hideIndicatorLayout();
		}
		timer = new Timer();
		timer.schedule(new SearchTask(text.toString()), 400);
	}

	private class SearchTask extends TimerTask {
		private final String search;

		SearchTask(String search) {
			this.search = search;
		}

		@Override
		public void run() {
			// The TimerTask runs on the Timer's own thread, so the view work is posted to the
			// activity's handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Length is checked before trimming, so text of only spaces continues as a
					// search for the trimmed empty string.
					if (SearchTask.this.search.length() == 0) {
						removeSearchResult();
					} else {
						if (viewpagerlayout.getVisibility() == View.VISIBLE) {
							viewpagerlayout.setVisibility(View.GONE);
						}
						// The class name serves as the tag of the one search result fragment,
						// letting a later query reuse it.
						EventStreamFragment fragment = (EventStreamFragment) getSupportFragmentManager().findFragmentByTag(EventStreamFragment.class.getName());
						if (fragment == null) {
                            fragment = EventStreamFragment.newInstance(null, null, null,rawId, groupType, featureId);
							Bundle bundle = new Bundle();
							bundle.putString("extra_search_text", SearchTask.this.search.trim());
							fragment.setArguments(bundle);
							// Added to the back stack so removeSearchResult can pop it;
							// commitAllowingStateLoss does not throw if the delayed task lands
							// after state has been saved.
							getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, EventStreamFragment.class.getName()).addToBackStack(null).commitAllowingStateLoss();
						} else {
							// same fragment , send broadcast
							Intent intent = new Intent("com.ralnevel.android.eventedge.social.stream.SEARCH");
							intent.putExtra("extra_search_text", SearchTask.this.search.trim());
							LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
						}
					}
				}
			});
		}
	}

	@Override
	public void onSearchClear() {
		removeSearchResult();
		searchView.getSearchBox().clearFocus();
		hideKeyBoard(searchView.getApplicationWindowToken());
	}

	/**
	 * Pops the result fragment if present, shows the pager and indicator again, and reruns
	 * onResume to apply any pending page refresh.
	 */
	private void removeSearchResult() {
		EventStreamFragment fragment = (EventStreamFragment) getSupportFragmentManager().findFragmentByTag(EventStreamFragment.class.getName());
		if (fragment != null) {
			getSupportFragmentManager().popBackStack();
		}
		viewpagerlayout.setVisibility(View.VISIBLE);
		showIndicatorLayout();
		onResume();
	}

	@Override
	public void onSort(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Toggle the status of favorite in the local object of the main feed list.
	 * 
	 * 
	 * @param feedId
	 *            favorite feed Id
	 */
	public void toggleFavorite(String feedId) {
		// Only the main feed page's local copy is changed; the favorites page relies on its own
		// refresh flag.
		if (list == null || list.size() == 0) {
			return;
		}
		if (list.size() >= 2) {
			EventStreamFragment mainList = (EventStreamFragment) list.get(INDEX_MAIN_FEED_LIST_FRAGMENT);
			if (mainList != null) {
				mainList.toggleFavoriteStatusInLocalObject(feedId);
			}
		}
	}

	private void showIndicatorLayout() {

		if (indicator.getVisibility() != View.VISIBLE) {
			// Reuses the height saved by hideIndicatorLayout; the flag is cleared as soon as the
			// animation starts.
			ShowHideViewAnimation anim = new ShowHideViewAnimation(indicator, 250, 0);
			anim.setHeight(height);
			indicator.startAnimation(anim);
			isAnimationInProgress = false;
		}

	}

	private void hideIndicatorLayout() {

		if (indicator.getVisibility() != View.GONE) {
			ShowHideViewAnimation anim = new ShowHideViewAnimation(indicator, 250, 1);
			height = anim.getHeight();
			indicator.startAnimation(anim);
			isAnimationInProgress = true;
		}

	}

	@Override
	public void onBackPressed() {
		// Back first clears an active search, and only leaves the screen when the box is empty.
		if (!TextUtils.isEmpty(getSeachViewText())) {
			searchView.clearSearch();
		} else {
			super.onBackPressed();
		}
	}

}
