/*
 * Shows the maps loaded for one feature as pages in a ViewPager with a title indicator, plus a
 * top-bar button that reads "current/total" and opens a popup list for jumping to a map. After the
 * activity is created, the fragment reads its arguments, binds its views, then loads the maps,
 * picks the starting page from the default map id, and builds the popup and the pager. Each page
 * is either a GoogleMapFragment or an InteractiveImageFragment. The adapter records each page it
 * creates by position in a shared SparseArray, so share requests and activity results can be
 * passed on to the current page. A local broadcast, received only while the fragment is resumed,
 * fades the button in or out.
 */
package com.ralnevel.android.eventedge.maps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.dashboard.DashBoardActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.eventedge.util.FontManager;
import com.ralnevel.android.eventedge.util.ThemeUtil;
import com.ralnevel.android.ui.CustomTextView;
import com.ralnevel.android.ui.PressedEffectStateListDrawable;
import com.ralnevel.android.ui.SortingPopup;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

/**
 * This is used to display the interactive maps in a pager, one page per map.
 */
public class InteractiveImageMapFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Action of the local broadcast that the receiver listens for; its SHOW_INDEX boolean extra
     * decides whether the map-number button fades in or out.
     */
    public static final String BROADCAST_ACTION = "com.ralnevel.android.eventedge.maps.TAB_CHANGED";

    public static final String SHOW_INDEX = "showIndex";

    private View view;

    private ViewPager viewPager;

    private PagerAdapter pagerAdapter;

    private TitlePageIndicator titlePageIndicator;

    private BaseActivity activity;

    /**
     * Used when the arguments carry no feature id, and also as the fallback value in handleExtras.
     */
    private int featureId = 49;

    private ArrayList<MapVO> mapList;

    /**
     * The map whose page opens first, and the pin id that is passed only to that map's page; both
     * stay 0 when the arguments lack them.
     */
    private int defaultMapId, defaultMapPinId;

    private CustomTextView customButton;

    private String[] mapNames;

    private SortingPopup mapNumberPopup;

    /**
     * Position of the selected page, updated by page changes, popup picks and loadData.
     */
    private int currentMapIndex;

    private View errorView;

    private int mapSize;

    /**
     * Page fragments created by the adapter, keyed by position; each setData call replaces it with
     * an empty array.
     */
    private SparseArray<Fragment> fragments;

    private int fromFeatureId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.interactive_imagemap_main, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: featureId must be read before findAllViews uses it for the empty
        // text, and loadData needs both the bound views and defaultMapId.
        activity = (BaseActivity) getActivity();
        handleExtras();
        findAllViews();
        loadData();
    }

    private void handleExtras() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            featureId = bundle.getInt("extra_feature_id", 49);
            if (bundle.containsKey("mapId")) {
                defaultMapId = bundle.getInt("mapId");
            }
            if (bundle.containsKey("mapPinId")) {
                defaultMapPinId = bundle.getInt("mapPinId");
            }
            if (bundle.containsKey("from_feature_id")) {
                fromFeatureId = bundle.getInt("from_feature_id");
            }
        }
    }

    private void findAllViews() {
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        titlePageIndicator = (TitlePageIndicator) view.findViewById(R.id.indicator);
        titlePageIndicator.setOnPageChangeListener(onPageChangeListener);
        titlePageIndicator.setFooterColor(ThemeUtil.getInstance().getControllerColor());
        titlePageIndicator.setTitlePadding(DeviceUtil.convertDpToPixel(50.0F, activity));
        titlePageIndicator.setTypeface(FontManager.getInstance().getFont(getString(R.string.font_regular)));
        errorView = view.findViewById(R.id.errorLayout);
        TextView tvEmpty = (TextView) errorView.findViewById(R.id.txtError);
        tvEmpty.setText(CommonsDAO.getModuleEmptyText(featureId, getString(R.string.venuemap_noMaps_available)));
        // The button belongs to the host activity's layout, not this fragment's view, so the host
        // must provide R.id.customButton.
        customButton = (CustomTextView) activity.findViewById(R.id.customButton);
        customButton.setCompoundDrawablesWithIntrinsicBounds(null, null, new PressedEffectStateListDrawable(activity.getDrawableByTheme(R.drawable.topbar_dropdown,
                R.drawable.topbar_dropdown_black), Color.GRAY), null);
        if (activity instanceof InteractiveMapActivity) {
            customButton.setVisibility(View.VISIBLE);
        }
    }

    private void loadData() {
        // Passes 1 to MapDAO when checkExtraModule(fromFeatureId, 8) holds and 0 otherwise;
        // fromFeatureId is 0 when the argument is absent.
        int showInExhbitor = 0;
        if (DashBoardActivity.checkExtraModule(fromFeatureId, 8)) {
            showInExhbitor = 1;
        }

        mapList = MapDAO.getMaps(featureId, showInExhbitor);

        mapSize = mapList.size();

        mapNames = new String[mapSize];
        // Collects the titles for the popup and selects the last index whose map id equals
        // defaultMapId; if no map matches, currentMapIndex stays 0.
        for (int i = 0; i < mapSize; i++) {
            mapNames[i] = mapList.get(i).getTitle();
            if (mapList.get(i).getMapId() == defaultMapId) {
                currentMapIndex = i;
            }
        }

        // With no maps, the error view is shown and the button is removed, but the popup and the
        // pager are still set up with zero entries.
        if (mapSize <= 0) {
            showEmpty();
            customButton.setVisibility(View.GONE);
        } else {
            if (activity instanceof InteractiveMapActivity) {
                customButton.setVisibility(View.VISIBLE);
            }
            customButton.setOnClickListener(this);
            errorView.setVisibility(View.GONE);
        }

        initMapNumberPopUpWindow();
        // Sets the button text before the pager exists; for example, with 3 maps and the default
        // at index 1 it shows "2/3".
        selectMap(currentMapIndex);
        initViewPager();

        // This has to follow initViewPager, because the pager needs its adapter before it can move
        // to a page.
        viewPager.setCurrentItem(currentMapIndex);
    }

    private void initMapNumberPopUpWindow() {
        mapNumberPopup = new SortingPopup(activity, mapNames);
        mapNumberPopup.getSortingListview().setOnItemClickListener(sortingPopupItemClick);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customButton:
                // The popup is anchored to the button with no offset and is given the current
                // index.
                mapNumberPopup.showPopup(customButton, 0, 0, currentMapIndex);
                break;
        }
    }

    private AdapterView.OnItemClickListener sortingPopupItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Hides the popup, updates the index and the button text, then moves the pager; the
            // page-change listener may then call selectMap again with the same position.
            mapNumberPopup.hidePopup();
            selectMap(position);
            setMap(position);
        }
    };

    private void selectMap(int position) {
        currentMapIndex = position;
        // The text is the 1-based position over the total; position 0 of 4 maps gives "1/4".
        customButton.setText((position + 1) + "/" + mapNames.length);
    }

    private void initViewPager() {
        // The child fragment manager makes the pages owned by this fragment rather than by the
        // activity.
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        titlePageIndicator.setViewPager(viewPager);
        // setData sets the page count, resets the fragments array and notifies the adapter itself.
        pagerAdapter.setData(mapList);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one page fragment per map; the page count is fixed by the last setData call.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<MapVO> mapList;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Comes from setData and stays 0 until setData is called.
            return count;
        }

        int count;

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            Bundle bundle = new Bundle();
            bundle.putInt("extra_feature_id", featureId);
            bundle.putInt("mapId", mapList.get(position).getMapId());
            // The pin id goes only to the default map's page, and only when it is non-zero.
            if (defaultMapPinId != 0 && mapList.get(position).getMapId() == defaultMapId) {
                bundle.putInt("mapPinId", defaultMapPinId);
            }
            // Map types 2 and 3 are shown on a Google map, all others as an image map
            if (mapList.get(position).getType() == 2 || mapList.get(position).getType() == 3) {
                bundle.putString("mapTitle", mapList.get(position).getTitle());
                fragment = new GoogleMapFragment();
                fragment.setArguments(bundle);
                // Recorded by position so that shareMap and onActivityResult can reach this page.
                fragments.put(position, fragment);
            } else {
                fragment = new InteractiveImageFragment();
                fragment.setArguments(bundle);
                fragments.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Converts the title to upper case using the device's default locale.
            return mapList.get(position).getTitle().toUpperCase();
        }

        public void setData(ArrayList<MapVO> mapList) {
            this.mapList = mapList;

            if (mapList != null) {
                count = mapList.size();
            } else {
                count = 0;
            }
            // A new array sized to the count, which discards entries from earlier pages.
            fragments = new SparseArray<Fragment>(count);
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup arg0, int arg1) {
            return super.instantiateItem(arg0, arg1);
        }
    }

    private void showEmpty() {
        errorView.setVisibility(View.VISIBLE);
        titlePageIndicator.setVisibility(View.GONE);
    }

    private void setMap(int position) {
        currentMapIndex = position;
        viewPager.setCurrentItem(currentMapIndex);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int pageNo) {
            currentMapIndex = pageNo;
            selectMap(currentMapIndex);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Passes the share request to the current page if that page has been created and is one of the
     * two page types; otherwise it does nothing.
     */
    public void shareMap() {
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        if (fragment != null) {
            if (fragment instanceof InteractiveImageFragment) {
                ((InteractiveImageFragment) fragment).shareMap();
            } else if (fragment instanceof GoogleMapFragment) {
                ((GoogleMapFragment) fragment).shareMap();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // fragments is still null until the pager's data has been set, so results that arrive
        // earlier are not passed on.
        if (fragments != null && fragments.get(viewPager.getCurrentItem()) != null) {
            fragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                boolean index = intent.getBooleanExtra(SHOW_INDEX, false);
                // The button fades in only when the extra is true and at least one map exists. In
                // both branches a button set to GONE is left alone, so it stays hidden when there
                // are no maps.
                if (index && mapSize > 0) {
                    if (customButton.getVisibility() != View.GONE) {
                        customButton.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade));
                        customButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (customButton.getVisibility() != View.GONE) {
                        customButton.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_out));
                        customButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so broadcasts reach the fragment only while
        // it is resumed.
        LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
    }
}
