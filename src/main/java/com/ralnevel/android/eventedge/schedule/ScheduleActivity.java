package com.ralnevel.android.eventedge.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.CroutonUtil;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.eventedge.util.ThemeUtil;
import com.ralnevel.android.http.HttpCallback;
import com.ralnevel.android.ui.CustomSearchView;
import com.ralnevel.android.ui.SortingPopup;
import com.viewpagerindicator.TitlePageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Agenda Main Class for holding Agenda list and {@link ViewPagerListFragment}
 */

public class ScheduleActivity extends BaseActivity implements
		HttpCallback, CustomSearchView.SearchViewListener {
	public static final String TAG = ScheduleActivity.class.getSimpleName();

	public static final String ARG_AGENDA = "agenda";
	public static final String ARG_MY_SCHEDULE = "myschedule";
	public static final String ARG_SORT_MODE = "sortmode";
	protected static final String ARG_CATEGORY_ID = "ARG_CATEGORY_ID";
	public static final String ARG_IS_IN_MY_SCHEDULE = "IS_IN_MY_SCHEDULE";
	public static final String ARG_LOCATION_ID = "ARG_LOCATION_ID";

	/**
	 * Sorting positions reported by searchView are compared against these values throughout the
	 * class.
	 */
	public static final int BY_TIME = 0;
	public static final int BY_CATEGORY = 1;
	public static final int BY_LOC = 2;
	public static final int BY_HAPPENING_NOW = 3;

	private static final int HAPPENING_NOW_INDEX = 1;
	private static final boolean IS_SMOOTH_SCROLL = true;

	public List<HashMap<String, String>> sortingList;
	private final int AGENDA = 0;
	private final int MY_SCHEDULE = 1;
	private boolean isInMySchedule = false;
	private int SORT_MODE = 0;
	private View view;

	private String scheduleDetailCategoryID;
	private String scheduleDetailLocationID;
	private boolean isDataChanged = false;
	private boolean trackSchedule = true;
	private boolean trackMySchedule = true;

	protected ViewPager viewPager;
	protected ViewPagerAdapter viewPagerAdapter;
	private TitlePageIndicator titlePageIndicator; 
	private CustomSearchView searchView;
	private View viewPagerLayout;
	private boolean toSearch = true;
	private SortingPopup categoryPopupWindow;
	private HashMap<String, Integer> categoryColors;
	private int DEFAULT_INDEX = 0;

	private AdapterView.OnItemClickListener sortingPopupItemclick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			categoryPopupWindow.hidePopup();
			viewPager.setCurrentItem(position, true);

		}
	};

	private TitlePageIndicator.OnCenterItemClickListener onCenterItemClickListener = new TitlePageIndicator.OnCenterItemClickListener() {

		@Override
		public void onCenterItemClick(int position) {
			// A popup is offered only when there is more than one page to jump to.
			if(sortingList.size() > 1) {
				if (categoryPopupWindow == null) {
					initCategoryPopUpWindow();
				}
				// Centers the popup under the indicator: with a 1080px indicator and 250dp at
				// density 3 (750px), x = 540 - 375 = 165.
				categoryPopupWindow.showPopup(titlePageIndicator, titlePageIndicator.getMeasuredWidth()/2 - DeviceUtil.convertDpToPixel(250, ScheduleActivity.this)/2, ViewGroup.LayoutParams.WRAP_CONTENT, position);
			}
		}
	};

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int pageNo) {
			// Position 1 is sorting by category, where the footer takes each category's colour.
			if (searchView.getSortingPosition() == 1) {
				setImageTrackbarColor();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Order matters: processIntent sets isInMySchedule and SORT_MODE, which findAllViews reads to
	 * hide the indicator and setListeners pushes into searchView before the first pager load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		processIntent();
		findAllViews();
		setListeners();
		loadViewPagerAndSetProperties(searchView.getSortingPosition(), true);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Removes the blacnkView placeholder once fragments resume, and only if it is still in the
		// layout.
		if(view.findViewById(R.id.blacnkView)!=null){
			((LinearLayout)view.findViewById(R.id.schedule_main)).removeView(view.findViewById(R.id.blacnkView));
		}
	}

	/**
	 * Initializes fragment variables
	 */
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.schedule_main, getMiddleContent());
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("showBack")) {
			setBackButton();
		} else {
			setHomeButton();
		}
		sortingList = new ArrayList<HashMap<String, String>>();
		categoryColors = ScheduleDAO.getCatColors();
	}

	/**
	 * find views using Id
	 */
	private void findAllViews() {
		searchView = (CustomSearchView) view.findViewById(R.id.customSearchView);
		viewPagerLayout = (View) view.findViewById(R.id.viewpagerlayout);
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		titlePageIndicator = (TitlePageIndicator) view.findViewById(R.id.indicator);
		titlePageIndicator.setOnPageChangeListener(onPageChangeListener);
		titlePageIndicator.setFooterColor(ThemeUtil.getInstance().getControllerColor());
		titlePageIndicator.setOnCenterItemClickListener(onCenterItemClickListener);
		titlePageIndicator.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.font_regular)));

		if(isInMySchedule) {
			titlePageIndicator.setVisibility(View.GONE);
		}
	}

	/** 
	 * initializes a popup 
	 */
	private void initCategoryPopUpWindow() {

		if (categoryPopupWindow == null) {
			// Labels and colours are captured at creation, so updateCategoryPopup must rebuild the
			// popup after sortingList changes.
			ArrayList<String> category = getSortingLableArray();
			categoryPopupWindow = new SortingPopup(this, category);
			categoryPopupWindow.getSortingListview().setOnItemClickListener(
					sortingPopupItemclick);
			categoryPopupWindow.setWidth(DeviceUtil.convertDpToPixel(250, this));
			// Category colours are shown only when sorting by category.
			if (searchView.getSortingPosition() == 1) {
				categoryPopupWindow.setShowCategoryColor(
						getCategoryIDArray(), categoryColors);
			}
		}
	}

	private ArrayList<String> getCategoryIDArray() {

		ArrayList<String> categories = new ArrayList<String>();
		if (sortingList != null && sortingList.size() > 0) {
			int size = sortingList.size();
			for (int i = 0; i < size; i++) {
				categories.add(sortingList.get(i).get("id"));
			}
		}
		return categories;
	}

	private ArrayList<String> getSortingLableArray() {

		ArrayList<String> categories = new ArrayList<String>();
		if (sortingList != null && sortingList.size() > 0) {
			int size = sortingList.size();
			for (int i = 0; i < size; i++) {
				categories.add(sortingList.get(i).get("value"));
			}
		}
		return categories;
	}

	private void initViewPager() {
		viewPager.removeAllViews();
		if (viewPagerAdapter != null) {
			// The old adapter is emptied before a fresh one replaces it and is bound to the
			// indicator.
			viewPagerAdapter.setCount(0);
			viewPagerAdapter = null;
		}
		viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(viewPagerAdapter);
		titlePageIndicator.setViewPager(viewPager);
		viewPagerAdapter.setValues(this, isInMySchedule, searchView.getSortingPosition(), this);
		viewPagerAdapter.notifyDataSetChanged();
	}

	private int getChildIndexToBeDisplayed() {
		int index = DEFAULT_INDEX;
		// My Schedule without a category from the intent opens on the "now" page for Happening Now
		// and on the first page otherwise.
		if (isInMySchedule && TextUtils.isEmpty(scheduleDetailCategoryID)) {
			if (searchView.getSortingPosition() == BY_HAPPENING_NOW) {
				index = 1;
			} else {
				index = 0;
			}
		} else {
			switch (searchView.getSortingPosition()) {
			case BY_TIME:
				try {
					long currentdateTime = ScheduleDAO.getEventCurrentDate().getTime();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					// first day whose end is not yet past the event's current time
					for (int i = 0; i < sortingList.size(); i++) {
						// The "id" must be yyyy-MM-dd; appending " 23:59:58" gives that day's end,
						// so a day still counts until just before midnight. If every day is past
						// or parsing fails, DEFAULT_INDEX (0) is returned.
						String dateString = sortingList.get(i).get("id");
						dateString = dateString + " 23:59:58";
						Date d = simpleDateFormat.parse(dateString);
						long date = d.getTime();
						if (currentdateTime <= date) {
							return i;

						}
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			case BY_CATEGORY:
				if (scheduleDetailCategoryID != null) {
					index = getCategoryPositionByID(scheduleDetailCategoryID);
				}else{
					index = DEFAULT_INDEX;
				}
				break;
			case BY_LOC:
				if (scheduleDetailLocationID != null) {
					index = getLocationPositionByID(scheduleDetailLocationID);
				}else{
					index = DEFAULT_INDEX;
				}
				break;
			case BY_HAPPENING_NOW:
				// Index 1 is the "now" entry (id "1") of the static list.
				index = 1;
				break;
			default:
				break;
			}
		}
		return index;
	}

	private int getLocationPositionByID(String id) {
		int locationPosition = DEFAULT_INDEX;
		for (int i = 0; i < sortingList.size(); i++) {
			// Case-insensitive match against scheduleDetailLocationID; the first match wins and no
			// match gives DEFAULT_INDEX.
			if (scheduleDetailLocationID.equalsIgnoreCase(sortingList.get(i).get("id"))) {
				locationPosition = i;
				return locationPosition;
			}
		}
		return locationPosition;
	}

	private int getCategoryPositionByID(String id) {
		int categoryPosition = DEFAULT_INDEX;
		for (int i = 0; i < sortingList.size(); i++) {
			// Same lookup as for locations, matching scheduleDetailCategoryID.
			if (scheduleDetailCategoryID.equalsIgnoreCase(sortingList.get(i).get("id"))) {
				categoryPosition = i;
				return categoryPosition;
			}
		}
		return categoryPosition;
	}

	public void loadViewPagerAndSetProperties(int sortingPosition, boolean isHappeningNowReQuired) {
		searchView.setSortingPosition(sortingPosition);
		setSortingList(searchView.getSortingPosition());
		updateCategoryPopup();
		// The current page must be read before initViewPager replaces the adapter.
		int pageNo = getCurrentPage();
		initViewPager();
		if (isHappeningNowReQuired) {
			pageNo = getChildIndexToBeDisplayed();
		}
		// Caps pageNo at the list size, so page 5 with 3 entries becomes 3.
		if(sortingList.size() < pageNo){
			pageNo = sortingList.size();
		}
		viewPager.setCurrentItem(pageNo);
		titlePageIndicator.setCurrentItem(pageNo);
		setImageTrackbarColor();
	}

	/**
	 * Reinialize category Popup
	 */
	private void updateCategoryPopup() {
		// Only an already created popup is rebuilt; otherwise it is built lazily on the first
		// center click.
		if (categoryPopupWindow != null) {
			categoryPopupWindow = null;
			initCategoryPopUpWindow();
		}
	}

	/**
	 * Appends to sortingList and returns that same list, so it relies on setSortingList clearing
	 * it first; a second call without clearing would repeat the three entries.
	 */
	private List<HashMap<String, String>> getStaticSortList() {

		HashMap<String, String> current = new HashMap<String, String>();
		HashMap<String, String> currentUpcoming = new HashMap<String, String>();
		HashMap<String, String> upcoming = new HashMap<String, String>();

		current.put("id", "0");
		current.put("value", getString(R.string.sort_happening_previous));
		sortingList.add(current);

		currentUpcoming.put("id", "1");
		currentUpcoming.put("value", getString(R.string.sort_happening_now));
		sortingList.add(currentUpcoming);

		upcoming.put("id", "2");
		upcoming.put("value", getString(R.string.sort_happening_upcoming));
		sortingList.add(upcoming);
		return sortingList;
	}

	private void setImageTrackbarColor() {
		// Skipped entirely when My Schedule holds no sessions.
		if (!isNoScheduleAvailabelInMyScheduleModule()) {
			try {
				if (searchView.getSortingPosition() == 1) {
					int i = viewPager.getCurrentItem();
					// A missing colour, a missing id or an out-of-range page throws here and falls
					// back to grey.
					int color = categoryColors.get(sortingList.get(i).get("id"));
					titlePageIndicator.setFooterColor(color);
				} else {
					titlePageIndicator.setFooterColor(Color.parseColor("#999999"));
				}
			} catch (Exception e) {
				titlePageIndicator.setFooterColor(Color.parseColor("#999999"));
				e.printStackTrace();
			}
		}
	}

	public int getSortMode() {
		return searchView.getSortingPosition();

	}

	private void setSortMode(int selectedSort) {
		SORT_MODE = selectedSort;
	}

	private void setListeners() {
		searchView.setHint(getString(R.string.search_hint));
		searchView.setSortArray(R.array.schedule_sortby);
		searchView.setSearchListener(this);
		searchView.setSortingPosition(SORT_MODE);
	}

	private void processIntent() {
		if (getIntent() != null) {
			// Precedence: My Schedule, agenda, Happening Now, category, then plain agenda by time.
			if (getIntent().getBooleanExtra(ARG_MY_SCHEDULE,false)) {
				setMyScheduleProperty();
				setSortMode(getIntent().getIntExtra(ARG_SORT_MODE, 0));
			} else if (getIntent().getBooleanExtra(ARG_AGENDA,false)) {
				scheduleDetailLocationID = getIntent().getStringExtra(ARG_LOCATION_ID);
				setAgendaProperty();
				setSortMode(getIntent().getIntExtra("sortmode", 0));
			} else if(getIntent().getIntExtra("happening", -1) != -1){
				setAgendaProperty();
				setSortMode(BY_HAPPENING_NOW);
			}  else if (getIntent().getStringExtra(ARG_CATEGORY_ID) != null) {
				scheduleDetailCategoryID = getIntent().getStringExtra(ARG_CATEGORY_ID);
				if(getIntent().getBooleanExtra(ARG_IS_IN_MY_SCHEDULE, false)){
					setMyScheduleProperty();
				} else {
					setAgendaProperty();
				}
				setBackButton();
				// Opening from a category always sorts by category, so getChildIndexToBeDisplayed
				// can select that category's page.
				setSortMode(1);
			} else {
				setAgendaProperty();
				setSortMode(0);
			}

		}
	}

	private void setAgendaProperty() {
		setModule(AGENDA);
		startFlipping();
		// Each event is logged at most once per activity instance.
		if (trackSchedule) {
			AnalyticsUtil.logEvent("SesNum");
			FlurryAgent.logEvent("SesNum");
			trackSchedule = false;
		}
	}

	private void setMyScheduleProperty() {
		setModule(MY_SCHEDULE);
		startFlipping();
		if (trackMySchedule) {
			AnalyticsUtil.logEvent("MyNum");
			FlurryAgent.logEvent("MyNum");
			trackMySchedule = false;
		}
	}

	private void setModule(int module) {
		isInMySchedule = module == MY_SCHEDULE;
		if (module == AGENDA) {
			// Feature 1 is the agenda, 2 is My Schedule.
			setModuleNameByFeature(1);
		} else {
			setModuleNameByFeature(2);
		}
	}

	public int getCurrentPage(){
		return viewPager.getCurrentItem();
	}

	boolean isNoScheduleAvailabelInMyScheduleModule() {
		// True only in My Schedule with no saved sessions.
		return ScheduleDAO.getMyScheduleCount() == 0 && isInMySchedule;
	}

	private void doSearch(String searchString) {
		FragmentManager fm = getSupportFragmentManager();
		ScheduleSearchListFragment fragment = (ScheduleSearchListFragment) fm
				.findFragmentByTag(ScheduleSearchListFragment.TAG);
		viewPagerLayout.setVisibility(View.GONE);
		// A visible search fragment is reloaded in place; otherwise a new one is added to the back
		// stack so onSearch and onSearchClear can pop back to the pager.
		if (fragment != null && fragment.isVisible()) {
			Bundle args = new Bundle();
			args.putString("searchText",
					searchString);
			args.putBoolean("isInMtSc",isInMySchedule);
			args.putInt(ARG_SORT_MODE, getSortMode());
			// Sends the current page's id as the sort filter, or an empty one when sortingList has
			// no entry at the current page.
			args.putString(
					"sorting",
					sortingList.size() > viewPager.getCurrentItem() ? sortingList.get(viewPager.getCurrentItem()).get("id") : "");
			fragment.load(true, args);
		} else {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			fragment = new ScheduleSearchListFragment();
			Bundle args = new Bundle();
			args.putString("searchText",
					searchString);
			args.putBoolean("isInMtSc",isInMySchedule);
			args.putInt(ARG_SORT_MODE, getSortMode());
			args.putString(
					"sorting",
					sortingList.size() > viewPager.getCurrentItem() ? sortingList.get(viewPager.getCurrentItem()).get("id") : "");
			fragment.setArguments(args);
			ft.replace(R.id.content, fragment,
					ScheduleSearchListFragment.TAG);
			ft.addToBackStack(null);
			ft.show(fragment);
			ft.commit();
		}
	}

	/**
	 * Adjusts views when entering or leaving search mode
	 * 
	 * @param isReady
	 *            true if a search is starting, false when leaving search
	 */
	public void isReadyToSearch(boolean isReady, boolean isDataChanged) {
		searchView.getSortingButton().setVisibility(
				isReady ? View.GONE : View.VISIBLE);
		if (!isReady) {
			// toSearch is cleared around setText("") so an onSearch fired by clearing the text is
			// ignored.
			toSearch = false;
			searchView.setText("");
			toSearch = true;
			viewPagerLayout.setVisibility(View.VISIBLE);
			System.out.println("refreshing "+isDataChanged);
			if (isDataChanged) {
				// My Schedule reloads the whole sort list; the agenda only rebuilds the pager and
				// keeps its page.
				if (isInMySchedule) {
					loadViewPagerAndSetProperties(
							searchView.getSortingPosition(), false);
				} else {
					int pageNo = getCurrentPage();
					initViewPager();
					if(sortingList.size() < pageNo){
						pageNo = sortingList.size();
					}
					viewPager.setCurrentItem(pageNo);
					titlePageIndicator.setCurrentItem(pageNo);
				}
			}
		}
	}

	public ArrayList<HashMap<String, String>> getSortingList() {
		return (ArrayList<HashMap<String, String>>) sortingList;
	}

	public void setSortingList(int selectedSort) {
		if (sortingList != null) {
			sortingList.clear();
		}
		switch (searchView.getSortingPosition()) {
		case BY_TIME:
			sortingList = ScheduleDAO.getDateList(isInMySchedule, sortingList);
			break;
		case BY_CATEGORY:
			sortingList = ScheduleDAO.getTrackList(isInMySchedule, sortingList);
			break;
		case BY_LOC:
			sortingList = ScheduleDAO.getLocationList(isInMySchedule, sortingList);
			break;
		case BY_HAPPENING_NOW:
			sortingList = getStaticSortList();
			break;
		default:
			break;
		}
		// The title is hidden for an empty list except in Happening Now; in My Schedule it is
		// never shown here, matching findAllViews.
		if( selectedSort != BY_HAPPENING_NOW && sortingList.size() == 0){
			removeTitle();
		} else {
			if(!isInMySchedule){
				showTitle();
			}
		}
	}

	public boolean isInMySchedule() {
		return isInMySchedule;
	}

	@Override
	public void onResponse(String msgObj, int action) {

	}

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

	public void removeTitle() {
		titlePageIndicator.setVisibility(View.GONE);
	}

	public void showTitle() {
		titlePageIndicator.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSearch(CharSequence value, int sortingPosition) {
		if (toSearch) {
			// Non-empty text hides the sort button; empty text pops the search fragment back to
			// the pager.
			if (value.length() > 0) {
				isReadyToSearch(true, false);
			} else if (value.length() == 0) {
				ScheduleSearchListFragment detailFragment = (ScheduleSearchListFragment) getSupportFragmentManager()
						.findFragmentByTag(ScheduleSearchListFragment.TAG);
				if (detailFragment != null) {
					getSupportFragmentManager().popBackStack();
				}
			}
			if (value.length() > 0) {
				doSearch(value.toString());
			}
		}
	}

	@Override
	public void onSearchClear() {
		ScheduleSearchListFragment detailFragment = (ScheduleSearchListFragment) getSupportFragmentManager()
				.findFragmentByTag(ScheduleSearchListFragment.TAG);
		if (detailFragment != null) {
			getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onSort(AdapterView<?> parent, View view, int position, long id) {
		loadViewPagerAndSetProperties(searchView.getSortingPosition(), true);
	}

	/**
	 * Fragment Pager Adapter
	 *
	 */
	private class ViewPagerAdapter extends FragmentStatePagerAdapter {
		private int fragmentCount;
		Context context;
		private int sortMode;
		private boolean isInMySc;
		private ScheduleActivity scheduleViewPagerFragment;

		ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setValues(ScheduleActivity scheduleViewPagerFragment,boolean isInMySc, int sortMode,Context context) {
			this.scheduleViewPagerFragment = scheduleViewPagerFragment;
			this.sortMode = sortMode;
			this.fragmentCount = scheduleViewPagerFragment
					.getSortingList().size();
			// keep one page so an empty list can still show its placeholder
			if (sortMode != 3 && this.fragmentCount == 0) {
				this.fragmentCount = 1;
			}
			this.isInMySc = isInMySc;
			this.context=context;
		}

		@Override
		public Object instantiateItem(ViewGroup arg0, int arg1) {
			Object obj = super.instantiateItem(arg0, arg1);
			return obj;
		}

		@Override
		public int getCount() {

			return fragmentCount;
		}
		public void setCount(int count){
			fragmentCount=count;
		}
		@Override
		public Fragment getItem(int position) {
			return ViewPagerListFragment.newInstance(position, isInMySc,sortMode);

		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Any failure, such as the placeholder page of an empty list, leaves the title null.
			String sortValue = null;
			try {
				sortValue = scheduleViewPagerFragment.getSortingList()
						.get(position).get("value");
				if (!TextUtils.isEmpty(sortValue)
						&& sortValue.equalsIgnoreCase("ALL")) {
					sortValue = context.getString(R.string.all_label);
				} else {
					if (!TextUtils.isEmpty(sortValue)) {
						if (sortValue.length() > 30) {
							sortValue = sortValue.substring(0, 30) + "...";
						}
					} else {
						sortValue = "";
					}
				}
			} catch (Exception e) {
			}
			return sortValue;
		}

	}
	private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadViewPagerAndSetProperties(searchView.getSortingPosition(),
					false);
		}
	};

	private BroadcastReceiver shareScheduleReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// Status 2 starts a share. Unless the sharing type is custom, the text is wrapped with
			// the session name.
			int status = bundle.getInt("status");
			String id = bundle.getString("scheduleId");
			String customText = "";
			switch (status) {
			case 2:
				customText = CommonsDAO.getSharingText(1, id);
				
				if (!CommonsDAO.isSharingTypeCustom()) {
					customText = getString(R.string.social_share_schedule,
							ScheduleDAO.getSessionName(id), customText);
				}
				startActivity(SocialStreamNewPostActivity
						.getSocialShareIntent(ScheduleActivity.this,
								customText));
				break;
			default:
				break;
			}

		}
	};
	private BroadcastReceiver myscheduleBroadcastReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Status 1 awards bonus points; other statuses are ignored.
			int action=intent.getExtras().getInt("status");
			if(action==1){
				CroutonUtil.consumeBonusPoints(ScheduleActivity.this,4);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The share and My Schedule receivers live only while resumed; dataChangeReceiver stays
		// registered while paused and is released only in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				shareScheduleReceiver,
				new IntentFilter("com.ralnevel.android.eventedge.MyScheduleDialog.Share"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				dataChangeReceiver,
				new IntentFilter("dataChanged"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				myscheduleBroadcastReceiver,
				new IntentFilter("com.ralnevel.android.eventedge.MyScheduleDialog"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				shareScheduleReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				myscheduleBroadcastReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				dataChangeReceiver);
	}
}
