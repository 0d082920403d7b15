/*
 * Hosts two tweet tabs in a view pager, drives the toolbar buttons for posting, sign-in and
 * settings, and prompts users who are not signed in to sign in. onCreate must call init before
 * setViewPager, since init inflates the pager layout and creates the fragment adapter that
 * setViewPager attaches. A successful result from the sign-in screen (request 10) refreshes the
 * post/login button, while any other result, such as returning from settings (request 100), asks
 * both tab fragments to rebuild their lists through TwitterUpdater.
 */
package com.ralnevel.android.eventedge.twitter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TabHost;

import com.astuetz.PagerSlidingTabStrip;
import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.SocialSettings;
import com.ralnevel.android.storage.SharedPreferenceUtil;
import com.ralnevel.android.ui.SortingPopup;

public class TwitterActivity extends BaseActivity {

	private ViewPager pager;
	private View view;
	private ViewPagerFragmentAdapter adapter;

    private TabHost tabhost;
    private SortingPopup popup;
	
	/**
	 * Static, so the open event is logged once per process rather than once per activity instance.
	 */
	private static boolean trackTwitter = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		setHomeButton();
        setModuleNameByFeature(14);
		startFlipping();
        setViewPager();
		//check auth
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.twitter_dialog, null);
		final CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox1);
		cb.setText(R.string.not_show_again);
		cb.setTextColor(Color.GRAY);
		// The prompt appears only while "notshow" is true (its default) and nobody is logged in.
		// Both buttons store the inverse of the checkbox, so ticking it writes false and stops
		// later prompts; leaving it unticked and pressing Later stores true, and the prompt
		// returns on the next open.
		if (SharedPreferenceUtil.getBoolean("notshow", true)
				&& !TwitterAuthActivity.isLoggedIn()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(CommonsDAO.getModuleNameByFeature(14))
					.setView(view)
					.setMessage(getString(R.string.twiiter_dialog_text))
					.setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							SharedPreferenceUtil.putValue("notshow",
									!cb.isChecked());
							SharedPreferenceUtil.save();
							dialog.cancel();
						}
					})
					.setPositiveButton(getString(R.string.settings_title_signin), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							SharedPreferenceUtil.putValue("notshow",
									!cb.isChecked());
							SharedPreferenceUtil.save();
							// Sign-in starts with request code 10, which onActivityResult treats
							// as the login path; offline, only a message is shown.
							if (NetworkUtil.isOnline(TwitterActivity.this)) {
								Intent i = new Intent(TwitterActivity.this,
										TwitterAuthActivity.class);
								startActivityForResult(i, 10);
							} else {
								showMessage(TwitterActivity.this,
										R.string.err_msg_no_internet);
							}
						}
					});

			// The dialog's buttons are reachable only after show(), so the negative button is
			// recoloured afterwards.
			Dialog d = builder.show();
			// Customize the Negative button
			Button b = ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE);
			b.setTextColor(Color.GRAY);
		}
	}

    /**
     * Neither left action button does anything on this screen.
     */
    @Override
    public void onLeftActionButton1Click() {

    }

    @Override
    public void onLeftActionButton2Click() {

    }


    private void init() {
		// Inflates into the base activity's middle area and keeps the root, which setViewPager
		// searches for the pager and the tab strip.
		view = getLayoutInflater().inflate(R.layout.tab_pager_layout,  getMiddleContent());
		adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());

		setRightActionBtn1Resource(R.attr.ic_action_more, false, true);

        if (trackTwitter) {
            FlurryAgent.logEvent("TwNum");
            AnalyticsUtil.logEvent("TwNum");
            trackTwitter = false;
        }
    }

    private void setViewPager() {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        GraphicsUtil.setThemeColor(tabs);
        // An offscreen limit of 2 with only two pages keeps both fragments alive while either is
        // shown, so both are normally added when onActivityResult refreshes them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabs.setViewPager(viewPager);
    }

	/**
	 * instantiateItem records the fragment actually shown, fresh or restored, in fragments[];
	 * onActivityResult reaches them there. getCount must stay equal to the array length.
	 */
	public class ViewPagerFragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * Slot 0 is the all-tweets tab and slot 1 the admin tab; both must implement
         * TwitterUpdater because onActivityResult casts them to it.
         */
        Fragment[] fragments = new Fragment[2];

		ViewPagerFragmentAdapter(FragmentManager fm) {
			super(fm);
			fragments[0] = new TwitterAllTabFragment();
            fragments[1] = new TwitterAdminTabFragment();
		}
		
		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments[position] = fragment;
			return fragment;
		}

		@Override
		public int getCount() {
            return 2;
		}

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the fixed all-tweets title; any other position uses the admin term
            // from social settings for the current event.
            switch (position) {
                case 0:
                    return getString(R.string.tab_all_tweet);
                default:
                    return SocialSettings.getString(Constants.TWITTER_ADMIN_TERM, EventEdgeApplication.EVENT_ID);
            }
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
        // With sharing enabled for feature 14, button 2 becomes a share button; otherwise it shows
        // the tweet or login icon by sign-in state.
        if (CommonsDAO.isHasSharing(14))
            setRightActionBtn2Resource(R.attr.share, false, true);
        else
            setTwitterLoginButton();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful sign-in updates the button; any other request or result, including a
		// cancelled sign-in or the settings screen's request 100, falls through to the list
		// refresh, which skips fragments not yet added.
		if (requestCode == 10 && resultCode == RESULT_OK) {
            setTwitterLoginButton();
		} else {
            if (adapter.fragments != null) {
                if (adapter.fragments[0] != null && adapter.fragments[0].isAdded())
                    ((TwitterUpdater) adapter.fragments[0]).createList();
                if (adapter.fragments.length > 1 && adapter.fragments[1] != null
                        && adapter.fragments[1].isAdded())
                    ((TwitterUpdater) adapter.fragments[1]).createList();
            }
		}
	}

    /**
     * A logged-in user sees the tweet icon and anyone else the login icon;
     * onRightActionButton2Click takes the matching action.
     */
    public void setTwitterLoginButton() {
        if (TwitterAuthActivity.isLoggedIn()) {
            setRightActionBtn2Resource(R.drawable.tweet, true, false);
        } else {
            setRightActionBtn2Resource(R.drawable.twlogin, true, false);
        }
    }

    public interface TwitterUpdater {
		void createList();
	}

    @Override
    public void onRightActionButton1Click() {
        // The popup has a single item, so any tap opens settings, and its result later refreshes
        // both tabs.
        popup = new SortingPopup(this, new String[]{ getString(R.string.menu_settings)});
        popup.getPopupWindow().setWidth(DeviceUtil.convertDpToPixel(150, this));
        popup.getSortingListview().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        popup.hidePopup();
                        Intent intent = new Intent(TwitterActivity.this, SettingActivity.class);
                        startActivityForResult(intent, 100);
                    }
                });
        popup.showPopup(rightActionBtn1, -1);
    }

    @Override
    public void onRightActionButton2Click() {
        // Without sharing, logged-in users open the composer and others start sign-in when online
        // or see a no-internet message; with sharing, the composer opens with no login check. A
        // missing post term becomes an empty string, so the composer always gets a string.
        if (!CommonsDAO.isHasSharing(14)) {
            if (TwitterAuthActivity.isLoggedIn()) {
                String hashtag = SocialSettings.getString(Constants.TWITTER_POST_TERM, EventEdgeApplication.EVENT_ID);
                if (hashtag == null)
                    hashtag = "";
                startActivity(SocialStreamNewPostActivity.getNewTwittIntent(this, hashtag, -1));
            } else if (NetworkUtil.isOnline(this)){
                Intent i = new Intent(this, TwitterAuthActivity.class);
                startActivityForResult(i, 10);
            }else {
                showMessage(this, R.string.err_msg_no_internet);
            }
        } else {
            String hashtag = SocialSettings.getString(Constants.TWITTER_POST_TERM, EventEdgeApplication.EVENT_ID);
            if (hashtag == null)
                hashtag = "";
            startActivity(SocialStreamNewPostActivity.getNewTwittIntent(this, hashtag, -1));
        }
    }
}
