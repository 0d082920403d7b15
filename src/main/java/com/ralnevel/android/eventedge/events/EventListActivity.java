/*
 * Shows the event chooser, or, when the app is built for a single event, a splash screen that goes
 * straight into that event's entry flow. Opening an event branches on the app login type into
 * handlePreEvent or handlePostEvent. These read the event's stored device key, profile id and
 * profile status, then register the device in the background, open the login or profile screen, or
 * call deviceRegistered. Results from those screens return through onActivityResult and re-enter
 * the same flow. deviceRegistered ends in the dashboard or the sync dialog, and the paused flag
 * defers that dialog until onResume.
 */
package com.ralnevel.android.eventedge.events;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.onesignal.OneSignal;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.coachmark.CoachMarkActivity;
import com.ralnevel.android.eventedge.coachmark.CoachMarkDAO;
import com.ralnevel.android.eventedge.dashboard.DashBoardActivity;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.languages.LanguagesDAO;
import com.ralnevel.android.eventedge.publicis_media2018.LoginActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.social.ProfileActivity;
import com.ralnevel.android.eventedge.social.ProfileDAO;
import com.ralnevel.android.eventedge.social.ProfileSync;
import com.ralnevel.android.eventedge.util.AppUtil;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.OneSignalUtil;
import com.ralnevel.android.eventedge.util.ThemeUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;
import com.ralnevel.android.ui.CustomImageButton;
import com.ralnevel.android.ui.CustomSearchView;

import org.json.JSONObject;

public class EventListActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Registered only between onResume and onPause, so a logout broadcast is acted on only while
	 * this screen is in the foreground. It clears the event-list session and reopens the dashboard
	 * with key_logout, clearing the activities above it.
	 */
	private BroadcastReceiver logoutBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			CommonsDAO.logoutFromEventList(EventListActivity.this);
			Intent intent2 = new Intent(EventListActivity.this, DashBoardActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.putExtra("key_logout", true);
			startActivity(intent2);
			finish();
		}
	};

	/**
	 * Called twice when coach marks apply. The first call opens the coach mark screen for a result
	 * and records it as shown for EVENT_ID. The REQ_COACHMARK result then calls this again, and
	 * because the flag is now true it takes the dashboard branch, which switches the event, sets
	 * up resources and finishes the caller.
	 */
	public static void goToDashboard(Activity activity) {
		if (CoachMarkDAO.hasCoachMarkImages() &&
				!EventPreferenceUtil.getBoolean("CoachmarkShow", EventEdgeApplication.EVENT_ID, false)) {
			Intent intent = new Intent(activity, CoachMarkActivity.class);
			activity.startActivityForResult(intent, REQ_COACHMARK);
			// Saved before the coach mark screen returns, so the repeat call from onActivityResult
			// cannot loop back into coach marks, whatever result code comes back.
			EventPreferenceUtil.savePreference("CoachmarkShow", true, EventEdgeApplication.EVENT_ID);
		}
		else {
			DashBoardActivity.switchEvent();
			AppUtil.setUpResource(activity);
			Intent intent = new Intent(activity, DashBoardActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("ARG_FROM_SPASH_SCREEN", true);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	/**
	 * Request codes matched in onActivityResult to tell the profile, login and coach mark results
	 * apart.
	 */
	private static final int REQUEST_PROFILE = 100;
	private static final int REQUEST_LOGIN = 101;
	private static final int REQ_COACHMARK = 102;

	private View topProgressBar;
	public static final String IS_FROM_DASHBOARD = "from_dashboard";
	private boolean fromDashboard;
	private CustomImageButton rightActionBtn;
	private CustomImageButton leftActionBackBtn;
	private FetchEvents fetchEvents;
	private MyPagerAdapter adapter;
	private ViewPager pager;
	public static final String LOGOUT_BROADCAST_ACTION = "com.ralnevel.android.eventedge.events.LOGOUT";
	/**
	 * Set just before launching login so the next onPause skips its slide transition; onPause
	 * resets it every time.
	 */
	public boolean noAnimation;

	@Override
	public void
	onCreate(Bundle savedInstanceState) {
		// Resets the language and applies it to the base context before anything is inflated, so
		// the layout and strings set below use that language.
		LanguagesDAO.resetCurrentLanguageCode();
		LanguagesDAO.updateResources(getBaseContext(), null);
		Bundle bundle;
		// fromDashboard must be known before overridePendingTransition, because both animation
		// getters choose by it.
		if ((bundle = this.getIntent().getExtras()) != null) {
			this.fromDashboard = bundle.getBoolean(IS_FROM_DASHBOARD, false);
		}
		overridePendingTransition(getEnterAnimation(), getExitAnimation());
		super.onCreate(savedInstanceState);
		// The theme is chosen after super.onCreate but before setContentView, so the inflated
		// layout picks it up; the choice depends on how light the app colour is.
		if (ThemeUtil.isColorTooLight(ThemeUtil.appColor)) {
			setTheme(R.style.AppBaseTheme);
		}
		else {
			setTheme(R.style.AppBaseThemeDark);
		}
		setContentView(R.layout.event_list_main);
		this.getUserIdsForPush();
		// Single-event mode never sets up the pager, buttons or progress bar and never starts
		// FetchEvents, so those fields stay null here. The fixed EVENT_ID goes straight into the
		// entry flow behind the splash image.
		if (EventEdgeApplication.singleEvent) {
			findViewById(R.id.splashImage).setVisibility(View.VISIBLE);
			findViewById(R.id.eventListLayout).setVisibility(View.GONE);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				this.getWindow().setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.primary_dark, null));
			}
			if (EventEdgeApplication.appLoginType == Constants.AppLoginType.Post) {
				handlePostEvent(EventEdgeApplication.EVENT_ID);
			}
			else {
				handlePreEvent(EventEdgeApplication.EVENT_ID);
			}
		}
		else {
			PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
			this.pager = (ViewPager) findViewById(R.id.pager);
			this.adapter = new MyPagerAdapter(this.getSupportFragmentManager());
			this.pager.setAdapter(this.adapter);
			tabs.setViewPager(this.pager);
			this.pager.setPageMargin(0);
			if (ThemeUtil.isColorTooLight(ThemeUtil.appColor)) {
				tabs.setUnderlineColor(Color.DKGRAY);
				tabs.setIndicatorColor(Color.DKGRAY);
			}
			else {
				tabs.setUnderlineColor(ThemeUtil.appColor);
				tabs.setIndicatorColor(ThemeUtil.appColor);
			}
			// Every tab change is persisted so the next launch can reopen the same tab.
			tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int pos) {
					SharedPreferenceUtil.putValue("event_last_tab", pos);
					SharedPreferenceUtil.save();
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			// Restores the saved tab. ViewPager clamps an index beyond the page count, so a saved
			// 2 (the profile tab in Pre mode) opens page 1 when only two tabs exist.
			this.pager.setCurrentItem(SharedPreferenceUtil.getInt("event_last_tab", 0));

			TextView moduleName = (TextView) findViewById(R.id.moduleName);
			leftActionBackBtn = (CustomImageButton) findViewById(R.id.img_back);
			rightActionBtn = (CustomImageButton) findViewById(R.id.btnRightAction);
			rightActionBtn.setOnClickListener(this);
			topProgressBar = findViewById(R.id.topProgressBar);
			CustomSearchView searchView = (CustomSearchView) findViewById(R.id.customSearchView);
			searchView.setSortEnable(false);
			setListeners();
			findViewById(R.id.toplayout).setBackgroundColor(ThemeUtil.appColor);
			GraphicsUtil.setStatusBarColor(this, ThemeUtil.appColor);
			// Fetches events once at launch; the refresh button starts the same task again.
			fetchEvents = new FetchEvents();
			fetchEvents.execute();
			if (ThemeUtil.isColorTooLight(ThemeUtil.appColor)) {
				leftActionBackBtn.setImageResource(R.drawable.cancel_black);
				rightActionBtn.setImageResource(R.drawable.refresh_icon_black);
				moduleName.setTextColor(ContextCompat.getColor(this, R.color.theme_black_text));
			}
		}
	}

	/**
	 * The back button is shown only when this screen was opened from the dashboard; otherwise
	 * there is nothing to go back to, so it stays hidden.
	 */
	private void setListeners() {
		if (this.fromDashboard) {
			leftActionBackBtn.setVisibility(View.VISIBLE);
			leftActionBackBtn.setOnClickListener(this);
		}
		else {
			leftActionBackBtn.setVisibility(View.GONE);
		}
	}

	protected int getEnterAnimation() {
		return this.fromDashboard ? R.anim.slide_in_left : R.anim.dashboard_in;
	}

	protected int getExitAnimation() {
		return this.fromDashboard ? R.anim.slide_out_right : R.anim.dashboard_out;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts the fetch thread. Only the most recent FetchEvents is held, so
		// that is the one cancelled.
		if (this.fetchEvents != null) {
			this.fetchEvents.cancel(true);
		}
		if (this.registerTask != null) {
			// The registration task is cancelled too and its progress dialog closed.
			this.registerTask.cancel(false);
			// A cancelled AsyncTask skips onPostExecute, where the dialog would normally be
			// dismissed, so it has to be closed here.
			if (this.registerTask.dialog != null && this.registerTask.dialog.isShowing()) {
				this.registerTask.dialog.dismiss();
			}
		}
	}

	/**
	 * Sends a local broadcast under that action name so any receiver registered for it can refresh
	 * its list after the fetch.
	 */
	public void
	reload() {
		Intent i = new Intent("com.ralnevel.android.eventedge.events.EventListFragment");
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnRightAction:
				this.fetchEvents = new FetchEvents();
				this.fetchEvents.execute();
				break;
			case R.id.img_back:
				this.finish();
				break;
			default:
				break;
		}
	}

	private String registeredEvent;

	/**
	 * Pre-login routing. With no device key, the device is registered first. With a key and a
	 * profile id, handleProfile decides. With a key but no profile id, a stored status of 3 goes
	 * straight to deviceRegistered and any other value opens a new profile.
	 */
	private void
	handlePreEvent(String eventId) {
		String deviceKey = EventPreferenceUtil.getString("device_key", eventId);
		if (TextUtils.isEmpty(deviceKey)) {
			this.registerTask = new RegisterDeviceTask(this);
			this.registerTask.execute(eventId);
		}
		else {
			String profileId = EventPreferenceUtil.getString("profileid", eventId);
			if (!TextUtils.isEmpty(profileId)) {
				this.handleProfile(profileId, eventId);
			}
			else {
				if (3 == EventPreferenceUtil.getInt("profile_status", eventId)) {
					this.deviceRegistered(eventId);
				}
				else {
					this.moveToProfile(eventId, null);
				}
			}
		}
	}

	private RegisterDeviceTask registerTask;

	/**
	 * Post-login routing depends on the event's login type. Without a device key, NoLogin
	 * registers at once, while LoginRequired and LoginOptional open login, whose result starts
	 * registration. With a key, NoLogin is done. LoginRequired checks the profile id, then a
	 * status of "3". Other types read the status with a default of 3, so an unset status goes to
	 * deviceRegistered and only 0 or 1 open the profile screen.
	 */
	private void
	handlePostEvent(String eventId) {
		Constants.EventLoginType eventLoginType = EventDAO.getEventLoginType(eventId);
		String deviceKey = EventPreferenceUtil.getString("device_key", eventId);
		if (TextUtils.isEmpty(deviceKey)) {
			if (eventLoginType == Constants.EventLoginType.NoLogin) {
				this.registerTask = new RegisterDeviceTask(this);
				this.registerTask.execute(eventId);
			}
			else if (eventLoginType == Constants.EventLoginType.LoginRequired
					|| eventLoginType == Constants.EventLoginType.LoginOptional) {
				// Keeps onPause from replacing the login screen's transition with the dashboard
				// slide.
				this.noAnimation = true;
				Intent intent = LoginActivity.getIntent(this, Constants.AppLoginType.Post,
						Constants.TransitionFrom.EventList, eventId);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
		}
		else {
			if (eventLoginType == Constants.EventLoginType.NoLogin) {
				this.deviceRegistered(eventId);
			}
			else if (eventLoginType == Constants.EventLoginType.LoginRequired) {
				String profileId = EventPreferenceUtil.getString("profileid", eventId);
				if (!TextUtils.isEmpty(profileId)) {
					this.handleProfile(profileId, eventId);
				}
				else {
					String profileStatus = EventPreferenceUtil.getString("profile_status", eventId);
					if (String.valueOf(3).equals(profileStatus)) {
						this.deviceRegistered(eventId);
					}
					else {
						moveToProfile(eventId, null);
					}
				}
			}
			else {
				String profileId = EventPreferenceUtil.getString("profileid", eventId);
				if (!TextUtils.isEmpty(profileId)) {
					this.handleProfile(profileId, eventId);
				}
				else {
					int status = EventPreferenceUtil.getInt("profile_status", eventId, 3);
					if (status == 0 || status == 1) {
						this.moveToProfile(eventId, null);
					}
					else {
						this.deviceRegistered(eventId);
					}
				}
			}
		}
	}

	/**
	 * Maps the stored status. "1" opens the profile with the existing id, "2" counts as
	 * registered, and "0", null or any other value opens a new profile with no id.
	 */
	private void
	handleProfile(String profileId, String eventId) {
		String profileStatus = EventPreferenceUtil.getPreference("profile_status", eventId);
		if (String.valueOf(1).equals(profileStatus)) {
			this.moveToProfile(eventId, profileId);
		}
		else if (String.valueOf(0).equals(profileStatus)) {
			this.moveToProfile(eventId, null);
		}
		else if (String.valueOf(2).equals(profileStatus)) {
			this.deviceRegistered(eventId);
		}
		else {
			this.moveToProfile(eventId, null);
		}
	}
 
	/**
	 * Final step of every entry path. It makes the event current and sends the push id for it. A
	 * stored log_id that is neither empty nor "0" goes directly to the dashboard (through coach
	 * marks if due); otherwise the sync dialog is needed.
	 */
	public void
	deviceRegistered(String eventId) {
		EventEdgeApplication.setCurrentEvent(eventId);
		OneSignalUtil.registerAPIDtoEE(eventId);
		String logId = EventPreferenceUtil.getString("log_id", String.valueOf(eventId));
		if (!TextUtils.isEmpty(logId) && !logId.equals("0")) {
			goToDashboard(this);
		}
		else {
			// This can be reached from onActivityResult, which runs before onResume, or from a
			// task callback while the screen is in the background, so the event is parked in
			// registeredEvent.
			if (paused) {
				// shown once the activity resumes
				registeredEvent = eventId;
			}
			else {
				SyncEventFragment.show(EventListActivity.this, String.valueOf(eventId));
			}
		}
	}

	/**
	 * True from onPause until the next onResume; false before the first pause.
	 */
	private boolean paused;

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// Cleared after showing, so a parked event opens the sync dialog exactly once.
		if (registeredEvent != null) {
			SyncEventFragment.show(EventListActivity.this, String.valueOf(registeredEvent));
			registeredEvent = null;
		}
		// Paired with the unregister in onPause, so the receiver is never registered twice.
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(logoutBroadcastReceiver, new IntentFilter(LOGOUT_BROADCAST_ACTION));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The reverse slide plays only when this screen came from the dashboard and is not being
		// covered by the login screen.
		if (!noAnimation && fromDashboard) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		noAnimation = false;
		paused = true;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutBroadcastReceiver);
	}

	/**
	 * The OneSignal callback may run later and more than once. Each time it stores the user id
	 * under userIdPush, writes both ids to the log, and clears earlier push tags.
	 */
	public void
	getUserIdsForPush() {
		OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
			@Override
			public void idsAvailable(String userId, String registrationId) {
				String labelStr = "UserId: " + userId + "\n\nRegistrationId: ";
				if (registrationId != null) {
					labelStr = labelStr + registrationId;
				}
				else {
					labelStr = labelStr + "Did not register. See Android LogCat for errors.";
				}
				SharedPreferenceUtil.putValue("userIdPush", userId);
				SharedPreferenceUtil.save();
				Log.i("OneSignalExample", labelStr + "\n");
				OneSignalUtil.deleteAllPreviousTagsIfAny();
			}
		});
	}

	/**
	 * Points the global EVENT_ID at this event before the profile screen opens. A null or empty
	 * profileId opens the screen without an id, and arg_from_login is always sent. The result
	 * comes back as REQUEST_PROFILE.
	 */
	private void
	moveToProfile(String eventId, String profileId) {
		EventEdgeApplication.EVENT_ID = eventId;
		Intent intent = new Intent(EventListActivity.this, ProfileActivity.class);
		intent.putExtra("arg_transition_from", Constants.TransitionFrom.EventList);
		if (!TextUtils.isEmpty(profileId)) {
			intent.putExtra("arg_profile_id", profileId);
		}
		intent.putExtra("arg_from_login", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, REQUEST_PROFILE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_PROFILE:
				// A completed profile stores status "2" for the returned event, so later entries
				// route through handleProfile to deviceRegistered. A cancelled profile leaves the
				// user on this screen.
				if (resultCode == RESULT_OK && data != null) {
					String eventId = data.getStringExtra("arg_event_id");
					EventPreferenceUtil.savePreference("profile_status", String.valueOf(2), eventId);
					deviceRegistered(eventId);
				}
				break;
			case REQUEST_LOGIN:
				// 10: login skipped
				if ((resultCode == 10 || resultCode == RESULT_OK) && data != null) {
					String eventId = data.getStringExtra("arg_event_id");
					this.registerTask = new RegisterDeviceTask(this);
					this.registerTask.execute(eventId);
				}
				else if (EventEdgeApplication.singleEvent) {
					this.finish();
				}
				break;
			case REQ_COACHMARK:
				goToDashboard(EventListActivity.this);
				break;
			default:
				break;
		}
	}

	/**
	 * Routes an event chosen from the list by app login type, the same choice onCreate makes for
	 * the single event.
	 */
	public void openEvent(String eventId) {
		if (EventEdgeApplication.appLoginType == Constants.AppLoginType.Post) {
			handlePostEvent(eventId);
		}
		else {
			handlePreEvent(eventId);
		}
	}

	/**
	 * titles and tabPosition are parallel arrays: page i shows titles[i], and tabPosition[i] says
	 * which fragment to build. That gives one tab in single-event mode, three (adding the profile
	 * tab) in Pre mode, and two otherwise. getCount follows the titles length.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		private final static int TAB_UPCOMING_EVENTS = 0;
		private final static int TAB_PAST_EVENTS = 1;
		private final static int TAB_MY_ACCOUNT = 2;
		private int[] titles = null;
		private int[] tabPosition = null;

		MyPagerAdapter(FragmentManager fm) {
			super(fm);
			if (EventEdgeApplication.singleEvent) {
				this.titles = new int[]{R.string.events_tab_upcoming};
				this.tabPosition = new int[]{TAB_UPCOMING_EVENTS};
			}
			else {
				if (EventEdgeApplication.appLoginType == Constants.AppLoginType.Pre) {
					this.titles = new int[]{R.string.events_tab_upcoming, R.string.events_tab_past,
							R.string.events_tab_my_profile};
					this.tabPosition = new int[]{TAB_UPCOMING_EVENTS, TAB_PAST_EVENTS, TAB_MY_ACCOUNT};
				}
				else {
					this.titles = new int[]{R.string.events_tab_upcoming, R.string.events_tab_past};
					this.tabPosition = new int[]{TAB_UPCOMING_EVENTS, TAB_PAST_EVENTS};
				}
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(this.titles[position]);
		}

		@Override
		public int getCount() {
			return this.titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (tabPosition[position]) {
				case TAB_UPCOMING_EVENTS:
					Bundle bundle = new Bundle();
					bundle.putSerializable(EventListFragment.ARG_EVENT_TIME, EventListFragment.EventTime.Upcoming);
					fragment = EventListFragment.newInstance();
					fragment.setArguments(bundle);
					break;
				case TAB_PAST_EVENTS:
					bundle = new Bundle();
					bundle.putSerializable(EventListFragment.ARG_EVENT_TIME, EventListFragment.EventTime.Past);
					fragment = EventListFragment.newInstance();
					fragment.setArguments(bundle);
					break;
				case TAB_MY_ACCOUNT:
					fragment = new MyEventProfileFragment();
					break;
			}
			return fragment;
		}
	}

	/**
	 * Shows a blocking progress dialog, registers the device for one event off the main thread,
	 * then stores the returned keys and profile and routes the user by profile_status.
	 */
	private class RegisterDeviceTask extends AsyncTask<String, Void, Integer> {
		private ProgressDialog dialog;
		private String eventId = null;
		private JSONObject resultJson;
		private Context context;

		RegisterDeviceTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Shown with cancelable false. A failure to show is only logged, which is why
				// onPostExecute and onDestroy check the dialog for null.
				this.dialog = ProgressDialog.show(EventListActivity.this, "",
						EventListActivity.this.getString(R.string.please_wait), true, false,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Integer
		doInBackground(String... params) {
			this.eventId = params[0];
			String email;
			// Pre mode reads the email from the "-1" key rather than from the event's own
			// preferences.
			if (EventEdgeApplication.appLoginType == Constants.AppLoginType.Pre) {
				email = EventPreferenceUtil.getPreference("user_email", "-1");
			}
			else {
				email = EventPreferenceUtil.getPreference("user_email", eventId);
				String token = EventPreferenceUtil.getString("access_token", eventId);
				String langId = EventPreferenceUtil.getString("language_id", eventId);
				CommonsDAO.deleteUserData(this.context, eventId, EventDAO.getEventLoginType(eventId));
				EventPreferenceUtil.savePreference("user_email", email, eventId);
				// Post mode wipes the user data for this event, then restores only the email,
				// access token and event language. All must be read before deleteUserData runs, or they are lost.
				EventPreferenceUtil.savePreference("access_token", token, eventId);
				EventPreferenceUtil.savePreference("language_id", langId, eventId);
			}
			this.resultJson = AccountsAPI.registerDevice(this.context, eventId, email);
			// optInt returns 0 when "code" is missing, and 0 falls to the generic error branch in
			// onPostExecute.
			return this.resultJson.optInt("code");
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			try {
				if (this.dialog != null && this.dialog.isShowing()) {
					this.dialog.dismiss();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// The dialog is dismissed before this check, so a cancelled task still leaves no
			// dialog on screen.
			if (isCancelled()) {
				return;
			}
			// -1 is reported as no network, and 200 is success. Any other code, 0 included, is
			// shown as a response error naming the event.
			if (result == -1) {
				CommonUtil.showOKAlert(this.context, R.string.signup_no_network);
			}
			else if (result == 200) {
				final String deviceKey = this.resultJson.optString("device_key");
				EventPreferenceUtil.savePreference("device_key", deviceKey, this.eventId);
				EventEdgeApplication.DEVICE_KEY = deviceKey;
				String app_device_id = this.resultJson.optString("app_device_id");
				EventPreferenceUtil.savePreference("app_device_id", app_device_id, this.eventId);
				EventEdgeApplication.APP_DEVICE_ID = app_device_id;
				// Defaults (reminders "0", push "1") are written only when unset, so earlier
				// choices for this event survive re-registration.
				if (TextUtils.isEmpty(
						EventPreferenceUtil.getPreference("mySchedule_reminder", this.eventId))) {
					EventPreferenceUtil.savePreference("mySchedule_reminder", "0", this.eventId);
				}
				if (TextUtils.isEmpty(
						EventPreferenceUtil.getPreference("push_notification", this.eventId))) {
					EventPreferenceUtil.savePreference("push_notification", "1", this.eventId);
				}
				// The profile is saved before routing, so the profile screen or dashboard opened
				// next finds it stored.
				saveCurrentProfile(this.resultJson);
				// Without profile_status the device counts as registered. Otherwise the status is
				// stored, and a profile object adds a push tag for its id. Then 1 saves the id and
				// opens that profile, 0 opens a new one, and any other value saves the id, marks
				// logged_in and finishes registration. Without a profile object, 3 finishes and 0
				// opens a new profile; other values leave the user on this screen.
				if (!this.resultJson.has("profile_status")) {
					EventListActivity.this.deviceRegistered(this.eventId);
				}
				else {
					int hasProfile = this.resultJson.optInt("profile_status");
					EventPreferenceUtil.savePreference("profile_status",
							String.valueOf(hasProfile), this.eventId);
					JSONObject profile = this.resultJson.optJSONObject("profile");
					if (profile != null) {
						String profileId = profile.optString("profile_id");
						if (!TextUtils.isEmpty(profileId)) {
							OneSignalUtil.setProfileTag(eventId, profileId);
						}
						if (hasProfile == 1) {
							profileId = profile.optString("profile_id");
							ProfileDAO.saveLoggedInProfileIdForEvent(profileId, this.eventId);
							EventListActivity.this.moveToProfile(this.eventId, profileId);
						}
						else if (hasProfile == 0) {
							EventListActivity.this.moveToProfile(this.eventId, null);
						}
						else {
							ProfileDAO.saveLoggedInProfileIdForEvent(profile.optString("profile_id"), this.eventId);
							EventPreferenceUtil.savePreference("logged_in", "1", this.eventId);
							EventListActivity.this.deviceRegistered(this.eventId);
						}
					}
					else {
						if (hasProfile == 3) {
							EventListActivity.this.deviceRegistered(this.eventId);
						}
						else {
							if (hasProfile == 0) {
								EventListActivity.this.moveToProfile(this.eventId, null);
							}
						}
					}
				}
			}
			else {
				String eventName = EventDAO.getEventName(this.context, this.eventId);
				ErrorsDAO.showResponseError(EventListActivity.this, this.resultJson, eventName);
			}
		}

		/**
		 * profileId stays null when the response has no profile object. The whole response goes to
		 * saveProfile and only the basic part (possibly null) to insertBasic.
		 */
		private void saveCurrentProfile(JSONObject fullProfile) {
			String profileId = null;
			JSONObject profileBasic = fullProfile.optJSONObject("profile");
			if (profileBasic != null) {
				profileId = profileBasic.optString("profile_id");
			}
			ProfileSync profileSync = new ProfileSync(this.eventId, profileId);
			profileSync.saveProfile(fullProfile, false);
			profileSync.insertBasic(profileBasic);
		}
	}

	/**
	 * Only started in multi-event mode, because it shows and hides views that are set up only
	 * there. The refresh button is hidden while it runs so it cannot be pressed again.
	 */
	private class FetchEvents extends AsyncTask<String, Void, Integer> {
		boolean change = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			topProgressBar.setVisibility(View.VISIBLE);
			rightActionBtn.setVisibility(View.GONE);
		}

		@Override
		protected Integer
		doInBackground(String... params) {
			int status = 0;
			// Events are fetched and saved for the currently selected language.
			EventDAO.fetchAndSaveEvents(String.valueOf(LanguagesDAO.getSelectedLanguage()));
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			topProgressBar.setVisibility(View.GONE);
			rightActionBtn.setVisibility(View.VISIBLE);
			// The list is told to refresh after every fetch, whatever the result.
			reload();
			if (result != -1 && result == 200) {
				EventListActivity.this.reload();
			}
		}
	}
}
