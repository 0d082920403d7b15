/*
 * Lists places for the city guide. It takes its search origin from a forced event location or from
 * the device's current location, fetches business results off the UI thread through
 * FetchLocationTask, and merges them with locally stored event locations. The results appear in a
 * ListView sorted by whichever of three tabs is selected. The one locationVOs list is filled by
 * the task, sorted in place when the tab changes, and handed by reference to ItemAdapter, so
 * sorting and display act on the same list. Search text is debounced through searchRunnable before
 * a new fetch starts, and tapping a row opens the detail screen and logs an analytics event.
 */
package com.ralnevel.android.eventedge.cityguide;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.astuetz.PagerSlidingTabStrip;
import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.ui.CustomSearchView;
import com.ralnevel.android.ui.CustomTextView;
import com.ralnevel.android.ui.DummyFragment;
import com.ralnevel.android.ui.ErrorView;
import com.ralnevel.android.ui.RetryErrorView;
import com.ralnevel.android.ui.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationListActivity extends BaseActivity {

    /**
     * JSON field names read by parseYelpLocationJson; KEY_LAT, KEY_LONG and KEY_ADDRESS are looked
     * up inside the nested location and coordinate objects rather than on the top-level business
     * object.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_ADDRESS = "display_address";
    private static final String KEY_PHONE = "phone";
    public static final String KEY_LAT = "latitude";
    public static final String KEY_LONG = "longitude";
    public static final String KEY_PHOTO_URL = "image_url";
    private static final String KEY_RATINGS = "rating";
    public static final String KEY_COORDINATE = "coordinate";
    private static final String KEY_LARGE_RATING_URL = "rating_img_url_large";
    private static final String KEY_PAGE_URL = "mobile_url";
    private static final String KEY_REVIEW_COUNT = "review_count";
    private static final String KEY_SNIPPET_TEXT = "snippet_text";

    /**
     * Shared by the fetch task, the tab listener and ItemAdapter; it is cleared and refilled on
     * each successful non-error response and sorted in place.
     */
    private ArrayList<LocationVO> locationVOs = new ArrayList<>();

    /**
     * searchTerm starts from the intent extra and is then overwritten by the search box, while
     * categoryName and categoryID come only from the intent.
     */
    private String categoryName, searchTerm;
    private int categoryID;

    private ListView listView;
    private ItemAdapter adapter;
    private View view;

    private CustomSearchView searchView;

    private View progressBar;
    private LinearLayout errorView;
    private RetryErrorView retryErrorView;

    /**
     * Search origin for every fetch, set in onCreate from either the forced event coordinates or
     * the device location.
     */
    private Double latitude, longitude;
    /**
     * Selected sort tab (0 nearby, 1 name, 2 rating); the fetch task reads it so new results
     * arrive already in the chosen order.
     */
    private int currentTab;

    /**
     * Missing scalar fields fall back to the optX defaults (empty string or 0). The location block
     * and the categories array each sit in their own try, so a malformed or absent one leaves only
     * those fields unset while the rest of the record is still filled. Example: categories
     * [["Pizza","pizza"],["Bars","bars"]] yields [Pizza, Bars], taking element 0 of each pair.
     */
    static LocationVO parseYelpLocationJson(JSONObject jsonObject) {
        LocationVO yelpLocationVO = new LocationVO();

        yelpLocationVO.setName(jsonObject.optString(KEY_NAME));

        yelpLocationVO.setReviewCount(jsonObject.optInt(KEY_REVIEW_COUNT, 0));

        try {
            final JSONObject locationObject = jsonObject.getJSONObject("location");
            final JSONObject coordinateObject = locationObject.getJSONObject(KEY_COORDINATE);

            yelpLocationVO.setLatitude(coordinateObject.optDouble(KEY_LAT, 0));
            yelpLocationVO.setLongitude(coordinateObject.optDouble(KEY_LONG, 0));
            // display_address is a JSON array of lines, and join quotes string elements, so the
            // quotes are stripped: ["1 Main St","Springfield"] becomes 1 Main St, Springfield.
            yelpLocationVO.setAddress(locationObject.getJSONArray(KEY_ADDRESS).join(", ").replace("\"",
                            ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            final JSONArray categoryArray = jsonObject.getJSONArray("categories");
            final ArrayList<String> categories = new ArrayList<>();
            for (int i = 0; i < categoryArray.length(); i++) {
                categories.add(((JSONArray) categoryArray.get(i)).get(0).toString());
            }
            yelpLocationVO.setCategories(categories);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        yelpLocationVO.setRatings(jsonObject.optDouble(KEY_RATINGS, 0));
        yelpLocationVO.setPhotoURL(jsonObject.optString(KEY_PHOTO_URL));
        yelpLocationVO.setLargeRatingsURL(jsonObject.optString(KEY_LARGE_RATING_URL));
        yelpLocationVO.setPageURL(jsonObject.optString(KEY_PAGE_URL));
        yelpLocationVO.setPhone(jsonObject.optString(KEY_PHONE));
        yelpLocationVO.setSnippetText(jsonObject.optString(KEY_SNIPPET_TEXT));

        yelpLocationVO.setInYelp(true); //Since the vo is from yelp making it true

        return yelpLocationVO;
    }

    /**
     * Order matters: init inflates the layout and finds the views that setTabs and setListeners
     * use, and the intent extras must be read before any FetchLocationTask starts, because the
     * task reads searchTerm and categoryName. The forced event location takes priority over the
     * device location. If force location is on but the event coordinates are absent, nothing is
     * fetched.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackButton();

        setModuleNameByFeature(10);

        init();
        setTabs();
        getIntentExtras();

        setListeners();

        if (CityGuideDAO.isForceLocation()) {

            // Loads the shared settings map only when no earlier code has already filled it.
            if (CityGuideActivity.cityGuideSettingsMap == null) {
                CityGuideActivity.cityGuideSettingsMap = CityGuideDAO.getEventLocationInfo();
            }

            if (CityGuideActivity.cityGuideSettingsMap.containsKey("event_latitude")
                    && CityGuideActivity.cityGuideSettingsMap.containsKey("event_longitude")) {

                // The coordinates are stored as strings; Double.valueOf throws
                // NumberFormatException on a non-numeric value.
                latitude = Double
                        .valueOf(CityGuideActivity.cityGuideSettingsMap.get("event_latitude"));
                longitude = Double
                        .valueOf(CityGuideActivity.cityGuideSettingsMap.get("event_longitude"));

                new FetchLocationTask().execute();

            }

        }

        //No current device location available.
        else if (CityGuideActivity.currentLocation == null) {

            // With no location there is nothing to search around, so the only way out is OK, which
            // closes the screen; the last setCancelable(false) call wins, so back does not dismiss
            // the dialog.
            final AlertDialog.Builder builder = new AlertDialog.Builder(LocationListActivity.this)
                    .setCancelable(true)
                    .setPositiveButton(R.string.alert_btn_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .setMessage(
                            getString(R.string.areaguide_could_not_find_current_location));

            builder.show();

        } else {

            latitude = CityGuideActivity.currentLocation.getLatitude();
            longitude = CityGuideActivity.currentLocation.getLongitude();

            new FetchLocationTask().execute();

        }

    }

    /**
     * The pager pages are empty DummyFragments, so the tabs act only as a selector that re-sorts
     * locationVOs in place and refreshes the existing adapter.
     */
    private void setTabs() {

        final CustomViewPager viewPager = view.findViewById(R.id.tabviewpager);

        final PagerSlidingTabStrip tabs = view.findViewById(R.id.tabs);

        GraphicsUtil.setThemeColor(tabs);

        viewPager.setAdapter(new ViewpagerAdapter());
        tabs.setViewPager(viewPager);

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                currentTab = position;

                // adapter stays null until the first fetch returns results, so no sort happens
                // before then; currentTab is still stored and applied once the results arrive.
                if (adapter != null) { //Just in case if user clicks when the list is not yet loaded.

                    if (currentTab == 0) { // 0->Nearby

                        Collections.sort(locationVOs, new DistanceComparator());

                    } else if (currentTab == 1) { // 1->Name

                        Collections.sort(locationVOs, new NameComparator());

                    } else if (currentTab == 2) { //2->Rating

                        // reverseOrder turns the ascending ratings comparator into highest-first,
                        // e.g. 4.5, 4.0, 3.5.
                        Collections.sort(locationVOs, Collections.reverseOrder(new RatingsComparator()));

                    }

                    // setList receives the same reference the adapter already holds, so the
                    // refresh comes from notifyDataSetChanged.
                    adapter.setList(locationVOs);
                    adapter.notifyDataSetChanged();

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * BaseActivity action-button callbacks; this screen does nothing in any of them.
     */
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

    /**
     * Inflates the list layout into the base activity's middle content area and keeps the returned
     * view so the tab and search views can be found inside it.
     */
    private void init() {

        view = inflater.inflate(R.layout.cityguide_location_list, getMiddleContent());

        // Shows the Yelp logo in the action bar
        setRightActionBtn1Resource(R.drawable.yelplogo, false, false);

        listView = findViewById(R.id.locationListView);

        searchView = view.findViewById(R.id.customSearchView);

        progressBar = findViewById(com.onesignal.R.id.progressBar);

        errorView = (ErrorView) findViewById(R.id.errorView);

        retryErrorView = findViewById(R.id.offlineView);

    }

    private void setListeners() {

        listView.setOnItemClickListener(itemClickListener);

        searchView.setSearchListener(new CustomSearchView.SearchViewListener() {

            @Override
            public void onSearch(CharSequence s, int sortingPosition) {
                searchTerm = searchView.getText().trim();

                // Each keystroke cancels any pending search and schedules a new one 500 ms later,
                // so fast typing triggers a single fetch for the final text.
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, 500);

            }

            @Override
            public void onSort(AdapterView<?> parent, View view, int position,
                    long id) {
            }

            @Override
            public void onSearchClear() {
            }
        });

        // Sorting is done through the tabs, so the search view's own sort control is turned off.
        searchView.setSortEnable(false);

        // Retry reruns the fetch with the current searchTerm and origin.
        retryErrorView.setOnRetryListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new FetchLocationTask().execute();
            }
        });

    }

    private void getIntentExtras() {

        categoryName = getIntent().getStringExtra("Category");
        searchTerm = getIntent().getStringExtra("SearchTerm");
        // CategoryID defaults to -1 when absent, and that value is still passed as a string to the
        // local location query when browsing by category.
        categoryID = getIntent().getIntExtra("CategoryID", -1);

    }

    /**
     * The empty-results text comes from CommonsDAO, with the no-locations string passed as its
     * second argument.
     */
    private void setErrorView(boolean show) {

        if (show) {

            errorView.setVisibility(View.VISIBLE);
            ((ImageView) errorView.findViewById(R.id.img_blank))
                    .setImageResource(R.drawable.blank_cityguide_indicator);

            String emptyText = CommonsDAO.getModuleEmptyText(10,
                    getString(R.string.no_yelp_locations));
            ((TextView) errorView.findViewById(R.id.txt_err)).setText(emptyText);

        } else {
            errorView.setVisibility(View.GONE);
        }

    }

    /**
     * onPreExecute copies searchTerm on the UI thread so that a later keystroke cannot change the
     * query this task searches and merges; doInBackground makes the network call, and
     * onPostExecute parses, merges and displays on the UI thread. Retry and every debounced search
     * start a new task, and each one clears and refills locationVOs when it finishes.
     */
    private class FetchLocationTask extends AsyncTask<Void, Void, String> {

        private String taskSearchTerm;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            taskSearchTerm = searchTerm;
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            retryErrorView.hideError();
            setErrorView(false);
        }

        @Override
        protected String doInBackground(Void... params) {

            // The "{}" default parses to an object with no businesses, so with neither a term nor
            // a category only the local category locations are shown, or the empty view if there
            // are none.
            String response = "{}";

            // The search term wins over the category: when both are set, only the term is sent.
            if (!TextUtils.isEmpty(taskSearchTerm)) { //Search Term

                response = CityGuideActivity.yelp.searchByTerm(taskSearchTerm, latitude, longitude);

            } else if (!TextUtils.isEmpty(categoryName)) { //Category selection

                response = CityGuideActivity.yelp.searchByCategory(categoryName, latitude, longitude);

            }

            return response;

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // A null or empty response is treated as offline and shows the retry view; a JSON
            // object containing an error shows the empty view and logs the error text to both
            // analytics services.
            progressBar.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(result)) {

                try {

                    final JSONObject responseObject = new JSONObject(result);
                    final JSONArray locations;

                    if (responseObject.has("error")) {

                        setErrorView(true);

                        HashMap<String, String> eventParams = new HashMap<>();
                        eventParams.put("error", "" + responseObject.optString("error"));

                        FlurryAgent.logEvent("AgYelpError", eventParams);
                        AnalyticsUtil.logEvent("AgYelpError", eventParams);

                    } else {

                        locations = responseObject.optJSONArray("businesses");

                        // Cleared only after a non-error response, so an error leaves the previous
                        // list in memory while the list view stays hidden from onPreExecute.
                        locationVOs.clear();

                        if (locations != null && locations.length() > 0) {

                            for (int i = 0; i < locations.length(); i++) {
                                locationVOs.add(parseYelpLocationJson(locations.getJSONObject(i)));
                            }
                        }

                        // Local event locations are appended after the remote ones and matched by
                        // the same search term or, when browsing by category, by categoryID.
                        if (!TextUtils.isEmpty(taskSearchTerm)) { //Search Term

                            locationVOs.addAll(
                                    CityGuideDAO.getAllEventLocations(taskSearchTerm, null));

                        } else { //Category

                            locationVOs.addAll(CityGuideDAO.getAllEventLocations(null, String
                                    .valueOf(categoryID)));

                        }

                        // New results are sorted by the selected tab before display so that they
                        // match the tab the user is on.
                        if (locationVOs.size() > 0) {

                            if (currentTab == 0) { // 0->Nearby

                                Collections.sort(locationVOs, new DistanceComparator());

                            } else if (currentTab == 1) { // 1->Name

                                Collections.sort(locationVOs, new NameComparator());

                            } else if (currentTab == 2) { //2->Rating

                                Collections.sort(locationVOs, Collections.reverseOrder(new RatingsComparator()));

                            }

                            // A fresh adapter is made on each successful fetch, which also lets
                            // the tab listener's null check pass from then on.
                            adapter = new ItemAdapter();

                            adapter.setList(locationVOs);

                            listView.setAdapter(adapter);

                            listView.setVisibility(View.VISIBLE);

                        } else {
                            setErrorView(true);
                        }

                    }

                } catch (JSONException e) {
                    // A parse failure hides the progress bar and shows the empty view.
                    e.printStackTrace();
                    setErrorView(true);
                }

            } else {
                retryErrorView.showOfflineError();
            }
        }
    }

    /**
     * Passes the whole LocationVO to the detail screen as a Serializable extra, then logs the
     * item's source: remote results as AgYelpLocDetail and local ones as AgCustomLocDetail.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

            final LocationVO vo = adapter.getItem(position);

            final Intent intent = new Intent(LocationListActivity.this,
                    LocationDetailActivity.class);

            intent.putExtra("locationVO", vo);
            intent.putExtra("LocationList", true);

            startActivity(intent);

            if (((LocationVO) listView.getAdapter().getItem(position)).isInYelp()) {

                HashMap<String, String> eventParams = new HashMap<String, String>();

                eventParams.put("from", "list");

                AnalyticsUtil.logEvent("AgYelpLocDetail", eventParams);

                FlurryAgent.logEvent("AgYelpLocDetail", eventParams);

            } else {

                HashMap<String, String> eventParams = new HashMap<String, String>();

                eventParams.put("from", "list");

                AnalyticsUtil.logEvent("AgCustomLocDetail", eventParams);

                FlurryAgent.logEvent("AgCustomLocDetail", eventParams);

            }

        }
    };

    /**
     * Runs on the handler after the debounce delay: it rereads the box text, starts a fetch, and
     * hides the keyboard only when the search view has a window token, since the token is null
     * while the view is detached.
     */
    private Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {

            searchTerm = searchView.getText().trim();
            new FetchLocationTask().execute();

            IBinder token = searchView.getWindowToken();
            if (token != null) {
                hideKeyBoard(searchView.getWindowToken());
            }

        }
    };

    /**
     * Keeps a reference to the list it is given rather than a copy, so in-place sorting of
     * locationVOs shows up after notifyDataSetChanged.
     */
    private class ItemAdapter extends BaseAdapter {

        private ArrayList<LocationVO> list = new ArrayList<>();

        public void setList(ArrayList<LocationVO> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public LocationVO getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final LocationVO yelpLocationVO = getItem(position);

            final ViewHolder holder;

            // Rows are recycled: a new row inflates the layout and caches its views in a
            // ViewHolder tag, and a reused row just reads the tag back.
            if (convertView == null) {

                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.cityguide_location_list_item, null);

                holder.iv_image = convertView.findViewById(R.id.iv_photo);
                holder.iv_rating = convertView.findViewById(R.id.ivRatings);
                holder.txtName = convertView.findViewById(R.id.txtName);
                holder.txtAddress = convertView.findViewById(R.id.txtAddress);
                holder.txtCityState = convertView.findViewById(R.id.txtCityState);
                holder.txtDistance = convertView.findViewById(R.id.txtDistance);
                holder.txtReviewCounts = convertView.findViewById(R.id.txtReviewCount);

                holder.iv_image.setDefaultImageResId(R.drawable.cglocationpin);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Remote results carry a full image URL, while local ones store a path that is
            // prefixed with the app's base and place image URLs. The city/state line is set for
            // local rows and cleared and hidden for remote ones, so a recycled row never keeps old
            // text.
            if (yelpLocationVO.isInYelp()) {
                holder.iv_image.setImageUrl(yelpLocationVO.getPhotoURL(),
                        EventEdgeApplication.mImageLoader);
                holder.txtCityState.setText("");
                holder.txtCityState.setVisibility(View.GONE);
            } else {
                holder.iv_image.setImageUrl(
                        UrlUtil.EE_BASE_URL + getString(R.string.place_img_url)
                                + yelpLocationVO.getPhotoURL(),
                        EventEdgeApplication.mImageLoader);
                holder.txtCityState.setText(yelpLocationVO.getCitystate());
                holder.txtCityState.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(yelpLocationVO.getLargeRatingsURL())) {
                holder.iv_rating.setImageUrl(yelpLocationVO.getLargeRatingsURL(),
                        EventEdgeApplication.mImageLoader);
            } else {
                // Passing null clears any rating image left on a recycled row.
                holder.iv_rating.setImageUrl(null, EventEdgeApplication.mImageLoader);
            }

            holder.txtName.setText(yelpLocationVO.getName());
            holder.txtAddress.setText(yelpLocationVO.getAddress());

            try {

                // getDistance returns -1 when the device location is unknown, and the label is
                // hidden then; 1609.34 m gives 1.00 through %.2f.
                if (yelpLocationVO.getDistance() > 0) {

                    holder.txtDistance.setVisibility(View.VISIBLE);

                    holder.txtDistance.setText(getString(R.string.label_miles_away, String
                                    .format(Locale.getDefault(), "%.2f",
                                            yelpLocationVO.getDistance())));
                } else {
                    holder.txtDistance.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // LocationVO defaults reviewCount to -1 and remote items use 0 when the field is
                // absent, so any count not above 0 hides the label. The count is passed twice:
                // once to choose the plural form and once as the format argument.
                if (yelpLocationVO.getReviewCount() > 0) {

                    holder.txtReviewCounts.setVisibility(View.VISIBLE);

                    holder.txtReviewCounts.setText(getResources()
                            .getQuantityString(R.plurals.review_plural,
                                    yelpLocationVO.getReviewCount(),
                                    yelpLocationVO.getReviewCount()));
                } else {
                    holder.txtReviewCounts.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Caches a row's views so findViewById runs only when a row is first inflated.
         */
        private class ViewHolder {
            RoundedImageView iv_image;
            NetworkImageView iv_rating;
            CustomTextView txtName;
            CustomTextView txtAddress;
            CustomTextView txtCityState;
            CustomTextView txtDistance;
            CustomTextView txtReviewCounts;
        }
    }

    //Custom comparator to sort location list by Rating in ascending order (reversed where used)
    private class RatingsComparator implements Comparator<LocationVO> {

        public int compare(LocationVO object1, LocationVO object2) {
            // Compares with < and == instead of subtracting, so a fractional gap such as 4.5
            // against 4.0 is not lost to int truncation.
            return object1.getRatings() < object2.getRatings()
                    ? -1
                    : object1.getRatings() == object2.getRatings()
                    ? 0
                    : 1;
        }
    }

    //Custom comparator to sort location list by Name in alphabetical order
    private class NameComparator implements Comparator<LocationVO> {

        public int compare(LocationVO object1, LocationVO object2) {
            // Case-insensitive, so "cafe" and "Cafe" compare equal and keep their prior order,
            // because Collections.sort is stable.
            return object1.getName().compareToIgnoreCase(object2.getName());
        }
    }

    //Custom comparator to sort location list by distance in ascending order
    private class DistanceComparator implements Comparator<LocationVO> {

        public int compare(LocationVO object1, LocationVO object2) {
            // Both distances are recomputed from currentLocation on every compare; without a
            // current location every item returns -1, all pairs compare equal, and the stable sort
            // keeps the fetched order.
            return object1.getDistance() < object2.getDistance()
                    ? -1
                    : object1.getDistance() == object2.getDistance()
                    ? 0
                    : 1;
        }
    }

    /**
     * Supplies three empty pages titled from a string-array resource; that array needs at least
     * three entries, because getPageTitle indexes it with positions 0 to 2.
     */
    private class ViewpagerAdapter extends FragmentPagerAdapter {

        private final String[] tabs;
        private final DummyFragment[] fragments;

        ViewpagerAdapter() {

            super(getSupportFragmentManager());

            tabs = getResources().getStringArray(R.array.area_guide_location_sort_order);
            fragments = new DummyFragment[3];

            fragments[0] = new DummyFragment();
            fragments[1] = new DummyFragment();
            fragments[2] = new DummyFragment();

        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments[arg0];
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }
    }
}
