/*
 * Hosts the group chat screen: an admin-group tab and a user-group tab that share one search box,
 * shown only after a login check. The pager adapter keeps a position-to-fragment map, which the
 * debounced search runnable and onActivityResult cast to reach the live tab fragments. Each tab
 * keeps its own query string, which is written back into the search box when that tab is selected.
 * The add button appears only on the user tab and opens AddUserGroupActivity, whose successful
 * result reloads that tab.
 */
package com.ralnevel.android.eventedge.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.astuetz.PagerSlidingTabStrip;
import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.LoginActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.ui.CustomSearchView;

import java.util.HashMap;

public class GroupChatActivity extends BaseActivity implements CustomSearchView.SearchViewListener {
	public static final String TAG = GroupChatActivity.class.getSimpleName();

	private PagerSlidingTabStrip tabs;
	private ViewPager viewPager;

	private CustomSearchView searchView;
	private SampleFragmentPagerAdapter pagerAdapter;

	/**
	 * Request code for AddUserGroupActivity. Any other request code reaching onActivityResult,
	 * such as the topic-list request from AdminListFragment, is treated as coming from the admin
	 * tab.
	 */
	private int REQ_ADD_GROUP = 100;
	/**
	 * Last query searched on each tab, so switching tabs can restore that tab's text.
	 */
	private String queryUser;
	private String queryAdmin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A user who is not logged in is sent to login and this activity finishes. The view setup
		// is skipped, so no view fields are assigned.
		if (!EventPreferenceUtil.getBoolean("logged_in", EventEdgeApplication.EVENT_ID)) {
			Intent intent = LoginActivity.getIntent(this, EventEdgeApplication.appLoginType,
					Constants.TransitionFrom.Dashboard, EventEdgeApplication.EVENT_ID);
			startActivity(intent);
			finish();
		} else {
			init();
			findAllViews();
			setUpTabs();
			setListeners();
		}

	}

	private View view;

	private void init() {
		this.view = this.inflater.inflate(R.layout.groupchat_main, getMiddleContent());
		setModuleNameByFeature(46);
		setHomeButton();
		FlurryAgent.logEvent("ChatRoomNum");
		AnalyticsUtil.logEvent("ChatRoomNum");
	}

	private void findAllViews() {
		this.viewPager = (ViewPager) this.view.findViewById(R.id.tabviewpager);
		this.searchView = (CustomSearchView) this.view.findViewById(R.id.customSearchView);
		this.searchView.setHint(getString(R.string.search_hint));
		setRightActionBtn1Resource(R.drawable.ic_action_add_new, R.drawable.ic_action_add_new_black);
	}

	private void setUpTabs() {
		tabs = (PagerSlidingTabStrip) this.view.findViewById(R.id.tabs);
		GraphicsUtil.setThemeColor(tabs);
		pagerAdapter = new SampleFragmentPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageMargin(0);
		tabs.setViewPager(viewPager);
		// The pager opens on the admin tab, so the add button starts hidden, matching what
		// onPageSelected does for position 0.
		setRightActionBtn1Visibility(false);
	}

	private void setListeners() {
		tabs.setOnPageChangeListener(onPageChangeListener);
		searchView.setSortEnable(false);
		searchView.setSearchListener(this);
	}

	@Override
	public void onLeftActionButton1Click() {

	}

	@Override
	public void onLeftActionButton2Click() {

	}

	@Override
	public void onRightActionButton1Click() {
		Intent i = new Intent(this, AddUserGroupActivity.class);
		startActivityForResult(i, REQ_ADD_GROUP);
	}

	@Override
	public void onRightActionButton2Click() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQ_ADD_GROUP == requestCode) {
			// The user tab reloads only on success and only if it is the current page.
			if (resultCode == RESULT_OK && viewPager.getCurrentItem() == 1) {
				((UserListFragment) pagerAdapter.fragments.get(1))
						.refreshFromTop(Constants.Load.New);
			}
		} else {
			// A successful topic-list result reloads the admin tab from its first page.
			if (resultCode == RESULT_OK) {
				((AdminListFragment) pagerAdapter.fragments.get(0))
						.refreshFromTop(Constants.Load.New);
			}
		}
	}

	@Override
	public void onSearch(CharSequence s, int sortMode) {
		// Debounces typing: each call drops the pending run and reschedules it 500 ms later. Three
		// keystrokes 200 ms apart trigger one search, 500 ms after the last.
		handler.removeCallbacks(searchRunnable);
		handler.postDelayed(searchRunnable, 500);
	}

	@Override
	public void onSearchClear() {
		// Clearing the box goes through the same delay, so the current tab reloads with empty
		// text.
		handler.removeCallbacks(searchRunnable);
		handler.postDelayed(searchRunnable, 500);
	}

	@Override
	public void onSort(AdapterView<?> adapterView, View view, int position, long id) {
	}

	private Runnable searchRunnable = new Runnable() {

		@Override
		public void run() {
			// Only the tab showing when the delay expires is searched; the other tab's saved query
			// is left unchanged.
			if (pagerAdapter.fragments != null) {
				if (viewPager.getCurrentItem() == 0) {
					queryAdmin = searchView.getText().toString();
					((AdminListFragment) pagerAdapter.fragments.get(0)).search(queryAdmin);
				} else {
					queryUser = searchView.getText().toString();
					((UserListFragment) pagerAdapter.fragments.get(1)).search(queryUser);
				}
			}
		}
	};

	public class SampleFragmentPagerAdapter extends FragmentStatePagerAdapter {
		private String[] titles = null;
		/**
		 * Both fragments are created up front and getItem returns these instances. instantiateItem
		 * stores the instance the pager actually shows, including one restored by the fragment
		 * manager, so the casts in search and onActivityResult reach the live fragments.
		 */
		private HashMap<Integer, Fragment> fragments = new HashMap<>(2);

		public SampleFragmentPagerAdapter() {
			super(getSupportFragmentManager());
			fragments.put(0, new AdminListFragment());
			fragments.put(1, new UserListFragment());
			this.titles = getResources().getStringArray(R.array.group_chat_tabs);
		}

		@Override
		public int getCount() {
			// Always 2, since both fragments are put into the map in the constructor.
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.put(position, fragment);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The titles array needs an entry for positions 0 and 1.
			return titles[position];
		}
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int pos) {

			// Incremental search is turned off while the tab's saved query is written back and
			// turned on again afterwards. The add button is shown only for the user tab.
			if (pos == 0) {
				searchView.setIncrementalSearch(false);
				searchView.setText(queryAdmin);
				searchView.setIncrementalSearch(true);
				setRightActionBtn1Visibility(false);
			} else {
				searchView.setIncrementalSearch(false);
				searchView.setText(queryUser);
				searchView.setIncrementalSearch(true);
				setRightActionBtn1Visibility(true);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

}
