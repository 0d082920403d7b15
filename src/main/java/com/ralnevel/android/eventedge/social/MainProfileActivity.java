/*
 * Hosts the user's profile screen as a tabbed pager, and sends users who are not logged in to the
 * login screen instead. For logged-in users, onCreate runs init, findAllViews and setUpTabs in
 * that order: init inflates the layout into view, findAllViews reads the pager from it, and
 * setUpTabs binds the tab strip to that pager. The same four feature checks decide both how many
 * pages the adapter builds and whether the strip is shown. While the screen is resumed, a local
 * logout broadcast signs the user out and returns to the dashboard.
 */
package com.ralnevel.android.eventedge.social;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.cityguide.CustomViewPager;
import com.ralnevel.android.eventedge.dashboard.DashBoardActivity;
import com.ralnevel.android.eventedge.events.EventDAO;
import com.ralnevel.android.eventedge.profiles.ProfileQRCodeActivity;
import com.ralnevel.android.eventedge.publicis_media2018.LoginActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.snowshoe.SnowShoeActivity;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;
import com.ralnevel.android.ui.PressedEffectStateListDrawable;

public class MainProfileActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!EventPreferenceUtil.getBoolean("logged_in", EventEdgeApplication.EVENT_ID)) { // Check User Not LoggedIn
			Intent intent = LoginActivity
					.getIntent(
							this,
							EventEdgeApplication.appLoginType,
							Constants.TransitionFrom.Dashboard,
							EventEdgeApplication.EVENT_ID);
			startActivity(intent);
			// finish removes this screen from the back stack, so leaving the login screen does not
			// return to an empty profile.
			finish();
		}else {
			init();
			findAllViews();
			setUpTabs();
		}


	}

	private View view;
	private CustomViewPager viewPager; 

	private void init(){
		view = inflater.inflate(R.layout.my_profile,getMiddleContent());

		final String MODULE_PROFILE_TITLE = getString(R.string.module_profile_title);
		setModuleName(MODULE_PROFILE_TITLE);

		setHomeButton();
		if (CommonsDAO.isSocialFeatureAvailale("contact_swap")) {
			setRightActionTextVisible(true);
			txtRightText.setText(getString(R.string.label_connect));
			txtRightText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The stored contact-swap method defaults to "Q" when unset, so only an
					// explicit "S" opens SnowShoeActivity, and every other value opens the QR code
					// screen. Both launches use request code 10.
					if (SharedPreferenceUtil.getString("my_contactswap_methods", "Q").equals("S")) {
						Intent intent = new Intent(MainProfileActivity.this, SnowShoeActivity.class);
						intent.putExtra(SnowShoeActivity.IS_NEW_REGISTER, false);
						startActivityForResult(intent, 10);
					} else {
						Intent intent = new Intent(MainProfileActivity.this, ProfileQRCodeActivity.class);
						startActivityForResult(intent, 10);
					}
				}
			});

			// Places the QR icon to the right of the connect label, choosing the normal or black
			// icon by theme, with Color.LTGRAY as its pressed effect.
			txtRightText.setCompoundDrawablesWithIntrinsicBounds(
					null, 
					null, 
					new PressedEffectStateListDrawable(
							getDrawableByTheme(R.drawable.qr_code_icon,R.drawable.qr_code_icon_black), Color.LTGRAY), 
							null);
		}
	}

	private void findAllViews() {
		viewPager = (CustomViewPager)view.findViewById(R.id.tabviewpager);
		viewPager.setAdapter(new ViewpagerAdapter());
	}

	private void setUpTabs() {

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)view.findViewById(R.id.tabs);

		GraphicsUtil.setThemeColor(tabs);
		tabs.setViewPager(viewPager);

		// Hidden exactly when contact swap, feature 28, feature 31 and chat are all unavailable.
		// This is the same test the adapter uses to build only the profile page, so the strip is
		// never shown over a single tab.
		if (!CommonsDAO.isSocialFeatureAvailale("contact_swap") && 
				!CommonsDAO.hasFeature(28) && !CommonsDAO.hasFeature(31) && !CommonsDAO.isChatAvailableForAnyFeature()) {
			tabs.setVisibility(View.GONE);
		} else {
			tabs.setVisibility(View.VISIBLE);
		}
	}

	private class ViewpagerAdapter extends FragmentPagerAdapter {
		/**
		 * titles and fragment stay parallel: index i of each describes the same page.
		 */
		private String[] titles = null;

		private Fragment[] fragment;

		ViewpagerAdapter() {
			super(getSupportFragmentManager());

			// Fragments are created once here, and getItem hands back these same instances rather
			// than new ones on each call.
			if (!CommonsDAO.isSocialFeatureAvailale("contact_swap") && 
					!CommonsDAO.hasFeature(28) && !CommonsDAO.hasFeature(31) && !CommonsDAO.isChatAvailableForAnyFeature()) {
				fragment = new Fragment[1];
				fragment[0] = new MyProfileFragment();

				titles = new String[1];
				titles[0] = getString(R.string.tab_my_profile);
			} else {
				// With any social feature present, notifications come first, so the pager opens on
				// the notification tab.
				fragment = new Fragment[2];
				fragment[0] = new NotificationFragment();
				fragment[1] = new MyProfileFragment();

				titles = new String[2];
				titles[0] = getString(R.string.tab_notification);
				titles[1] = getString(R.string.tab_my_profile);
			}

		}

		@Override
		public int getCount() {
			return fragment.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragment[position];

		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

	/**
	 * Action string that other screens send through LocalBroadcastManager to force a logout while
	 * this screen is showing.
	 */
	public static final String LOGOUT_BROADCAST_ACTION = "com.ralnevel.android.eventedge.social.LOGOUT";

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

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so a logout broadcast sent while this
		// screen is in the background is not handled here.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				logoutBroadcastReceiver,
				new IntentFilter(LOGOUT_BROADCAST_ACTION));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				logoutBroadcastReceiver);
	}

	private BroadcastReceiver logoutBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Constants.EventLoginType eventLoginType = EventDAO.getEventLoginType(EventEdgeApplication.EVENT_ID);
			CommonsDAO.logout(MainProfileActivity.this, EventEdgeApplication.EVENT_ID, eventLoginType);
			Intent i = new Intent(MainProfileActivity.this, DashBoardActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The extra tells the dashboard what to do: key_logout when the event requires login
			// or the app runs a single event, sync_dashboard when login is optional, and no extra
			// for any other login type. FLAG_ACTIVITY_CLEAR_TOP removes the activities above an
			// existing dashboard instance.
			if(eventLoginType == Constants.EventLoginType.LoginRequired || EventEdgeApplication.singleEvent) {
				i.putExtra("key_logout", true);
			}else if (eventLoginType == Constants.EventLoginType.LoginOptional) {
				i.putExtra("sync_dashboard", true);				
			}
			startActivity(i);
		}
	};
}
