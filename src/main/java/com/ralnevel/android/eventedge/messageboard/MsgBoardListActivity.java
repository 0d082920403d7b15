/*
 * Hosts MsgBoardFragment in R.id.content under MsgBoardFragment.TAG and passes search text to it.
 * onCreate inflates the layout into the middle content, wires the search view, and calls
 * doSearch(""), which adds the fragment; later searches reload the visible fragment with
 * KEY_SEARCH. The right action button opens a compose screen whose returned message is posted
 * through MsgBoardDAO before the fragment refreshes. Pausing marks messages as read.
 */
package com.ralnevel.android.eventedge.messageboard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.events.EventDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.ProfileDAO;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.ui.CustomSearchView;

/**
 * The MessageBoard List view Activity class.
 */
public class MsgBoardListActivity extends BaseActivity implements CustomSearchView.SearchViewListener {
	/**
	 * Static, so it outlives each activity instance; the visit is logged only the first time init
	 * runs in the process.
	 */
	private static boolean trackMessageBoard = true;

	private MsgBoardFragment msgboardfragment;
	private View view;
	/**
	 * Points to the most recently created instance until that instance is destroyed.
	 */
	public static MsgBoardListActivity instance;
	private LinearLayout contentLayout;
	public CustomSearchView searchView;
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		setListeners();
		doSearch("");
	}

	private void setListeners() {
		searchView.setHint(getString(R.string.search_hint));
		searchView.setSortEnable(false);
		searchView.setSearchListener(this);
	}

	void init() {

		if (trackMessageBoard) {

			// Track the message board visit only once per session
			FlurryAgent.logEvent("MsgNum");
			AnalyticsUtil.logEvent("MsgNum"); //Analytics
			trackMessageBoard = false;
		}

		startFlipping();

		if (CommonsDAO.hasFeature(9)) {
			setModuleNameByFeature(9);
		} else {
			String eventName = EventDAO.getEventName(this, EventEdgeApplication.EVENT_ID);
			setModuleName(eventName);
		}
		instance = this;
		LayoutInflater inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.msgboard_list, getMiddleContent());
		searchView = (CustomSearchView) view.findViewById(R.id.customSearchView);
		contentLayout = (LinearLayout) view.findViewById(R.id.content);
		// Stored in a field because doSearch later reads "arg_from_dashboard" from it.
		bundle = getIntent().getExtras();
		// Without extras the home button set here is the one that stays.
		setHomeButton();
		if (bundle != null) {
			if (bundle.getBoolean("arg_result_ok_on_load", false)) {
				// Sets the result at load time, so the caller receives OK unless something later
				// changes it.
				setResult(RESULT_OK);
			}
			if (bundle.getBoolean("showBack", false)) {
				setBackButton();
			} else {
				setHomeButton();
			}
		}
	}

	public void showSearchBar(boolean toShow) {
		if (toShow) {
			searchView.setVisibility(View.VISIBLE);
		} else {
			searchView.setVisibility(View.GONE);
		}
	}

	private void doSearch(String keyword) {
		msgboardfragment = (MsgBoardFragment) getSupportFragmentManager().findFragmentByTag(MsgBoardFragment.TAG);
		// When a new fragment is created the keyword is not passed, so it starts unfiltered.
		if (msgboardfragment == null || !msgboardfragment.isVisible()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			msgboardfragment = MsgBoardFragment.newInstance(bundle != null
					&& bundle.getBoolean("arg_from_dashboard"));
			ft.replace(R.id.content, msgboardfragment, MsgBoardFragment.TAG);
			ft.commit();
		} else {
			// This local bundle shadows the intent-extras field.
			Bundle bundle = new Bundle();
			bundle.putString(MsgBoardFragment.KEY_SEARCH, keyword);
			msgboardfragment.load(bundle);
		}
	}


	@Override
	public void onLeftActionButton1Click() {

	}

	@Override
	public void onRightActionButton1Click() {
		if (EventSettings
				.getBoolean("user_post_message",
						EventEdgeApplication.EVENT_ID)) {
			// onActivityResult does not check request code 100; it acts on any OK result.
			startActivityForResult(
					SocialStreamNewPostActivity.getComposeMessageIntent(this),
					100);
		}
	}

	@Override
	public void onRightActionButton2Click() {

	}

	@Override
	public void onLeftActionButton2Click() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (data != null && data.getExtras() != null) {
				String message = data.getStringExtra("message");
				if (!TextUtils.isEmpty(message)) {
					// Posts under the current profile's nickname; the fragment then refreshes even
					// when no message text came back.
					MsgBoardDAO.postMessage(this,
							ProfileDAO.getNickName(EventEdgeApplication.PROFILE_ID),
							message);
				}
			}
			msgboardfragment.refresh();
		}
	}

	/**
	 * Sets the background color of the content layout.
	 *
	 * @param isBlank whether the list has no entries
	 */
	public void setContentLayoutBackground(boolean isBlank) {
		if (isBlank) {
			contentLayout.setBackgroundColor(Color.WHITE);
		} else {
			contentLayout.setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks messages read each time the screen is paused, which affects the unread coloring on
		// the next load.
		MsgBoardDAO.markMessageAsRead();
	}

	@Override
	protected void onDestroy() {
		// Clearing only when this is still the current instance keeps a newer instance from being
		// cleared when an older one is destroyed later.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onSearch(CharSequence s, int sortingPosition) {
		// The sorting position is ignored; sorting is disabled in setListeners.
		doSearch(s.toString());
	}

	@Override
	public void onSearchClear() {

	}

	@Override
	public void onSort(AdapterView<?> parent, View view, int position, long id) {
	}
}
