/*
 * Shows exhibitors in three swipeable pages (featured, all and favorited) under a search box. Each
 * page is an ExhibitorListFragment built for one feature ID. onActivityCreated runs setup in a
 * fixed order: the adapter is built first, then the views are found and wired to it, then the
 * search listeners are attached. Typed searches, sort changes and page switches all end in
 * reloadFragment on one page, which receives the search box's text, its sort position and
 * featureID. A non-empty search hides the page titles and disables sorting, and an empty one
 * restores both.
 */
package com.ralnevel.android.eventedge.exhibitormap;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.exhibitor.ExhibitorActivity;
import com.ralnevel.android.eventedge.exhibitor.ExhibitorDetailActivity;
import com.ralnevel.android.eventedge.exhibitor.ExhibitorListFragment;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.eventedge.util.ThemeUtil;
import com.ralnevel.android.remotebitmap.RemoteBitmapCallback;
import com.ralnevel.android.ui.CustomSearchView;
import com.viewpagerindicator.TitlePageIndicator;

public class ExhibitorMapListFragment extends BaseFragment implements RemoteBitmapCallback, CustomSearchView.SearchViewListener {

    protected static final String TAG = ExhibitorActivity.class.getSimpleName();

    public static final String KEY_CATEGORY = "category";
    public static final int BY_NAME = 0;
    public static final int BY_CATEGORY = 1;

    private CustomSearchView searchView;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private TitlePageIndicator titlePageIndicator;

    /**
     * Default feature ID, replaced when the arguments carry "extra_feature_id". It is passed to
     * every page fragment and to the title lookup for the "all" page.
     */
    int featureID = 8;


    /**
     * Opens the detail screen for the clicked row's id. A row whose id is -1 opens nothing.
     */
    AdapterView.OnItemClickListener searchitemclick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (id != -1)
                startActivity(ExhibitorDetailActivity.getIntent(getActivity(), id, true));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root.
        View root = inflater.inflate(R.layout.exhibitor_main, null);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run before findAllViews, because findAllViews hands pagerAdapter to the pager.
        // Both need the view from onCreateView and an attached activity, which is why they run
        // here and not in onCreate.
        init();
        findAllViews();
        setListeners();
    }

    void init() {

        FlurryAgent.logEvent("ExhibitorNum");
        AnalyticsUtil.logEvent("ExhibitorNum");

        if (getArguments() != null) {

            if (getArguments().containsKey("extra_feature_id")) {
                featureID = getArguments().getInt("extra_feature_id");
            }
        }

        // Uses the child fragment manager, so the page fragments are nested under this fragment
        // rather than the activity.
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), featureID);

    }

    private void findAllViews() {
        View v = getView();
        searchView = (CustomSearchView) v.findViewById(R.id.customSearchView);
        viewPager = (ViewPager) v.findViewById(R.id.pager);
        titlePageIndicator = (TitlePageIndicator) v.findViewById(R.id.indicator);

        titlePageIndicator.setFooterColor(ThemeUtil.getInstance().getControllerColor());
        titlePageIndicator.setTitlePadding(DeviceUtil.convertDpToPixel(50, getActivity()));
        titlePageIndicator.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_regular)));

        // With only three pages, a limit of 3 keeps every page alive while swiping, so the
        // instances kept by the adapter stay in use.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        // Starts on the middle page, the "all" list.
        viewPager.setCurrentItem(1);

        titlePageIndicator.setViewPager(viewPager);
        // The page listener is attached through a posted Runnable, so it only takes effect once
        // that Runnable runs after this setup returns.
        handler.post(new Runnable() {

            @Override
            public void run() {
                titlePageIndicator.setOnPageChangeListener(onPageChangeListener);
            }
        });

    }

    private void loadListView(String query) {

        // The cast holds because the adapter only ever stores ExhibitorListFragment instances. The
        // search text is read from the view, not from the query parameter.
        if (pagerAdapter != null) {
            ((ExhibitorListFragment) pagerAdapter.getItem(viewPager.getCurrentItem()))
                    .reloadFragment(searchView.getText(), searchView.getSortingPosition(), featureID);
        }
    }

    private void setListeners() {
        searchView.setHint(getString(R.string.search_hint));
        searchView.setSortArray(R.array.exhibitor_sortby);
        searchView.setSearchListener(this);
    }

    public int getSortingPosition() {
        return searchView.getSortingPosition();
    }

    // -----------
    // Interfaces
    // ------------

    @Override
    public void onImageDownload(int fieldIndex) {

    }

    private void showViewPager(boolean flag) {
        // True shows the titles and enables sorting. False hides the titles (GONE frees their
        // space) and disables sorting.
        if (flag) {
            searchView.setSortEnable(true);
            titlePageIndicator.setVisibility(View.VISIBLE);
        } else {
            searchView.setSortEnable(false);
            titlePageIndicator.setVisibility(View.GONE);
        }

    }

    @Override
    public void onSearch(CharSequence s, int position) {

        // For example, typing "ab" hides the titles and reloads the current page with "ab".
        // Clearing the box restores the titles and reloads with an empty query.
        if (s.length() > 0) {
            showViewPager(false);
            loadListView(s.toString());

        } else {
            showViewPager(true);
            loadListView("");
        }

    }

    @Override
    public void onSearchClear() {

    }


    @Override
    public void onSort(AdapterView<?> parent, View view, final int position, final long id) {

        // A sort choice clears the search text, and the current page is then reloaded with an
        // empty query at the new sort position.
        searchView.setText("");
        if (pagerAdapter != null) {
            ((ExhibitorListFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).reloadFragment("", searchView.getSortingPosition(), featureID);
        }

    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int pageNo) {

            // Reloads the newly selected page with the current text and sort, so switching pages
            // keeps the active filter.
            if (pagerAdapter != null) {
                ((ExhibitorListFragment) pagerAdapter.getItem(pageNo))
                        .reloadFragment(searchView.getText(), searchView.getSortingPosition(), featureID);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    private class PagerAdapter extends FragmentStatePagerAdapter {

        private String[] titles = null;
        /**
         * Built in the constructor; instantiateItem swaps in the instances the pager actually
         * shows (including restored ones), so reloadFragment calls reach the fragments held here.
         * Valid positions are 0 to 2.
         */
        private Fragment[] fragments = new Fragment[3];

        PagerAdapter(FragmentManager fm, int id) {
            super(fm);
            // Pages are created in title order: featured, all, favorited, with a trailing argument
            // of 0 for each.
            fragments[0] = ExhibitorListFragment
                    .newInstance(Constants.ListTab.Featured, 0, id);
            fragments[1] = ExhibitorListFragment
                    .newInstance(Constants.ListTab.All, 0, id);
            fragments[2] = ExhibitorListFragment
                    .newInstance(Constants.ListTab.Favorited, 0, id);

            // Built with the outer fragment's getString, so the adapter can only be created while
            // the fragment is attached. The middle title is formatted with the module name for the
            // feature ID, and all three titles are uppercased.
            titles = new String[]{getString(R.string.list_tab_featured).toUpperCase(),
                    getString(R.string.list_tab_all, CommonsDAO.getModuleNameByFeature(id)).toUpperCase(),
                    getString(R.string.list_tab_favorites).toUpperCase()};
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance rather than a new fragment. This is also what lets the
            // outer class reach the live page to reload it.
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same 0 to 2 positions as the fragments array.
            return titles[position];
        }
    }

}
