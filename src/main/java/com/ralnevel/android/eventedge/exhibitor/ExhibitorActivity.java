/*
 * Presents a list screen for one feature ID as three swipeable tabs (featured, all, favorited)
 * with a title indicator and a search box with sorting. onCreate must call init() first, because
 * it inflates the layout and builds the adapter that findAllViews() then attaches to the pager.
 * setListeners() configures the search view after that. Search, sort and page-change events all
 * end the same way: the visible tab's ExhibitorListFragment is fetched through the adapter and
 * reloaded with the search view's current text, sort position and featureId.
 */
package com.ralnevel.android.eventedge.exhibitor;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.eventedge.util.ThemeUtil;
import com.ralnevel.android.remotebitmap.RemoteBitmapCallback;
import com.ralnevel.android.ui.CustomSearchView;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.HashMap;

public class ExhibitorActivity extends BaseActivity implements RemoteBitmapCallback,
        CustomSearchView.SearchViewListener {
    protected static final String TAG = ExhibitorActivity.class.getSimpleName();

    private View view;

    private PagerAdapter pagerAdapter;

    /**
     * Fallback feature ID; it applies when the intent has no extras or lacks "extra_feature_id".
     * It is also passed to every tab and used in titles and analytics.
     */
    int featureId = 8;

    private TitlePageIndicator titlePageIndicator;
    private ViewPager viewPager;
    private CustomSearchView searchView;

    public static final int BY_NAME = 0;
    public static final int BY_CATEGORY = 1;
    /**
     * Initial sort position, given both to the search view and to each tab fragment at creation so
     * their sorting starts out consistent.
     */
    public static final int SORT_MODE = BY_NAME;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: findAllViews needs the inflated view and pagerAdapter from init, and
        // setListeners needs searchView from findAllViews.
        init();
        findAllViews();
        setListeners();
    }

    void init() {
        setHomeButton();
        startFlipping();

        view = getLayoutInflater().inflate(R.layout.exhibitor_main, getMiddleContent());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            featureId = bundle.getInt("extra_feature_id", 8);
        }
        // The feature ID is logged as a string parameter to both analytics back ends under the
        // same event name.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("feature_id", String.valueOf(featureId));
        FlurryAgent.logEvent("ExhibitorNum", hashMap);
        AnalyticsUtil.logEvent("ExhibitorNum", hashMap);

        pagerAdapter = new PagerAdapter(this.getSupportFragmentManager(), featureId);
        setModuleNameByFeature(featureId);
    }

    private void findAllViews() {
        searchView = (CustomSearchView) view.findViewById(R.id.customSearchView);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        titlePageIndicator = (TitlePageIndicator) view.findViewById(R.id.indicator);
        // Page changes are observed through the indicator, which is bound to the pager below;
        // onPageChangeListener reloads each newly selected tab.
        titlePageIndicator.setOnPageChangeListener(onPageChangeListener);
        titlePageIndicator.setFooterColor(ThemeUtil.getInstance().getControllerColor());
        titlePageIndicator.setTitlePadding(DeviceUtil.convertDpToPixel(50, this));
        titlePageIndicator.setTypeface(Typeface.createFromAsset(this.getAssets(), getString(R.string.font_regular)));
        // With three pages, a limit of 3 keeps every tab fragment alive while swiping, so reloads
        // reach fragments that already have their views.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        titlePageIndicator.setViewPager(viewPager);
        // Opens on index 1, the "All" tab.
        viewPager.setCurrentItem(1);
    }

    private void loadListView(String searchkey) {

        // instantiateItem is used as a lookup: for a position already in the pager it hands back
        // the existing fragment. The reload reads the query text and sort position straight from
        // the search view.
        if (pagerAdapter != null)
            ((ExhibitorListFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).reloadFragment(searchView
                .getText().toString(), searchView.getSortingPosition(), featureId);
    }

    private void setListeners() {

        searchView.setHint(getString(R.string.search_hint, CommonsDAO.getModuleNameByFeature(featureId)));
        searchView.setSortArray(R.array.exhibitor_sortby);
        searchView.setSearchListener(this);
        searchView.setSortingPosition(SORT_MODE);

    }

    @Override
    public void onSearch(CharSequence queryString, int sortedByType) {
        // A non-empty query hides the tab titles and disables sorting while results are shown; an
        // empty query restores both and reloads with no filter.
        if (queryString.length() > 0) {
            showViewPager(false);
            loadListView(queryString.toString());

        } else {

            showViewPager(true);
            loadListView("");

        }
    }

    @Override
    public void onSearchClear() {
    }

    @Override
    public void onSort(AdapterView<?> parent, View view, int position, long id) {
        // The query is cleared so the re-sorted list is unfiltered; the reload below also passes
        // an empty query explicitly.
        searchView.setText("");
        if (pagerAdapter != null)
            ((ExhibitorListFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).reloadFragment("", searchView
                .getSortingPosition(), featureId);
    }

    public int getSortingPosition() {
        return searchView.getSortingPosition();
    }

    private void showViewPager(boolean show) {
        if (show) {
            searchView.setSortEnable(true);
            titlePageIndicator.setVisibility(View.VISIBLE);
        } else {
            searchView.setSortEnable(false);
            titlePageIndicator.setVisibility(View.GONE);
        }

    }

    /**
     * All three fragments are created up front and kept in an array; titles are index-aligned with
     * them (0 Featured, 1 All, 2 Favorites), and each title is upper-cased.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        private Fragment[] fragments;

        private String[] titles = null;

        public PagerAdapter(FragmentManager fragmentManager, int featureId) {
            super(fragmentManager);

            fragments = new Fragment[3];

            fragments[0] = ExhibitorListFragment.newInstance(Constants.ListTab.Featured, SORT_MODE, featureId);
            fragments[1] = ExhibitorListFragment.newInstance(Constants.ListTab.All, SORT_MODE, featureId);
            fragments[2] = ExhibitorListFragment.newInstance(Constants.ListTab.Favorited, SORT_MODE, featureId);

            titles = new String[]{
                getString(R.string.list_tab_featured).toUpperCase(),
                getString(R.string.list_tab_all, getModuleTitleByFeature(featureId))
                    .toUpperCase(),
                getString(R.string.list_tab_favorites).toUpperCase()};
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];

        }

    }

    @Override
    public void onLeftActionButton1Click() {
        // Pops the top entry of this activity's fragment back stack; the second left button closes
        // the screen instead.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLeftActionButton2Click() {
        finish();
    }

    @Override
    public void onRightActionButton1Click() {
    }

    @Override
    public void onRightActionButton2Click() {
    }

    @Override
    public void onImageDownload(int mUrlHashCode) {
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int currentPage) {
            // Reloads the newly selected tab so it shows the current query and sort, even if those
            // changed while another tab was visible.
            if (pagerAdapter != null)
                ((ExhibitorListFragment) pagerAdapter.instantiateItem(viewPager, currentPage)).reloadFragment(searchView.getText()
                    .toString(), searchView.getSortingPosition(), featureId);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
}
