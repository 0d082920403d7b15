/*
 * Hosts a two-page tabbed screen: a list page and an interactive image map page, paged by a
 * CustomViewPager and labelled by a PagerSlidingTabStrip. onCreate inflates the layout into the
 * base activity's middle content and reads the intent extras into the shared bundle and featureId.
 * setTabInfo then builds the adapter, which copies those extras into each fragment's arguments.
 * Page changes update currentTab and send a local TAB_CHANGED broadcast saying whether to show the
 * index, and loadMap relies on currentTab to choose between acting on the map fragment and
 * switching tabs.
 */
package com.ralnevel.android.eventedge.exhibitormap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.cityguide.CustomViewPager;
import com.ralnevel.android.eventedge.maps.InteractiveImageMapFragment;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.remotebitmap.RemoteBitmapCallback;
import com.ralnevel.android.ui.CustomTextView;
import com.ralnevel.android.ui.PressedEffectStateListDrawable;

public class ExhibitorMapActivity extends BaseActivity implements RemoteBitmapCallback {

    /**
     * These indices serve the tab title array, the fragment array and the pager positions alike,
     * so all three stay in the same order.
     */
    public static final int LIST_TAB = 0;
    public static final int MAP_TAB = 1;
    /**
     * Only the presence of this extra matters; any value makes setTabInfo open on the map tab.
     */
    public static final String ARG_CURRENT_TAB = "arg_current_tab";
    private CustomViewPager viewPager;

    private View view;

    private CustomTextView customButton;

    /**
     * Both fragments are built once in the constructor, so getItem hands back the same instances
     * each time; it reads bundle and featureId, so it must be created after onCreate has set them.
     */
    private class ViewpagerAdapter extends FragmentPagerAdapter {

        private final String[] tabs = new String[2];
        private final Fragment[] fragments;

        ViewpagerAdapter() {
            super(getSupportFragmentManager());
            tabs[LIST_TAB] = getString(R.string.tab_list);
            tabs[MAP_TAB] = getString(R.string.tab_map);

            fragments = new Fragment[2];

            // Each fragment gets its own fresh bundle, and putAll copies the intent extras first
            // so the putInt that follows overrides any incoming extra_feature_id.
            Bundle bundle = new Bundle();
            if (ExhibitorMapActivity.this.bundle != null) {
                bundle.putAll(ExhibitorMapActivity.this.bundle);
            }
            bundle.putInt("extra_feature_id", featureId);

            fragments[LIST_TAB] = new ExhibitorMapListFragment();
            fragments[LIST_TAB].setArguments(bundle);

            fragments[MAP_TAB] = new InteractiveImageMapFragment();
            Bundle bundle1 = new Bundle();
            if (ExhibitorMapActivity.this.bundle != null) {
                bundle1.putAll(ExhibitorMapActivity.this.bundle);
            }
            // The map page always gets these fixed ids, whatever featureId the intent carried.
            bundle1.putInt("extra_feature_id", 49);
            bundle1.putInt("from_feature_id", 8);
            fragments[MAP_TAB].setArguments(bundle1);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }
    }

    /**
     * Defaults to 8 when there are no extras or the key is missing; an intent with
     * extra_feature_id 12 gives the list page 12 while the map page still gets 49.
     */
    int featureId = 8;
    private Bundle bundle;

    /**
     * Starts on LIST_TAB and changes only in onPageSelected.
     */
    private int currentTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeButton();

        // Inflating with a root attaches the layout and returns that root, so view is the
        // middle-content container and later lookups search inside it.
        view = LayoutInflater.from(this).inflate(R.layout.exhibitor_map_main, getMiddleContent());

        bundle = getIntent().getExtras();

        if (bundle != null) {
            featureId = bundle.getInt("extra_feature_id", 8);

            // Only the presence of the key is checked, not its value.
            if (bundle.containsKey("showBack")) {
                setBackButton();
            }
        }

        setModuleNameByFeature(featureId);

        customButton = (CustomTextView) findViewById(R.id.customButton);

        customButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                new PressedEffectStateListDrawable(
                        getDrawableByTheme(R.drawable.topbar_dropdown, R.drawable.topbar_dropdown_black),
                        Color.GRAY), null);
        // INVISIBLE hides the button but keeps its layout space, unlike GONE.
        customButton.setVisibility(View.INVISIBLE);

        // Must run after bundle and featureId are set, because the adapter reads them.
        setTabInfo();
    }

    private void setTabInfo() {

        viewPager = (CustomViewPager) view.findViewById(R.id.tabviewpager);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        GraphicsUtil.setThemeColor(tabs);
        viewPager.setAdapter(new ViewpagerAdapter());
        tabs.setViewPager(viewPager);

        // The listener goes on the strip, which forwards the pager's page events to it.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                currentTab = position;

                switch (currentTab) {
                    case MAP_TAB:
                        try {
                            // getCurrentFocus returns null when nothing has focus; the exception
                            // is swallowed so the broadcast below is still sent.
                            hideKeyBoard(getWindow().getCurrentFocus().getWindowToken());
                        } catch (Exception e) {
                        }
                        // Receivers registered with LocalBroadcastManager for this action get
                        // showIndex true on the map page and false on the list page.
                        Intent intent = new Intent("com.ralnevel.android.eventedge.maps.TAB_CHANGED");
                        intent.putExtra("showIndex", true);
                        LocalBroadcastManager.getInstance(ExhibitorMapActivity.this).sendBroadcast(intent);
                        break;

                    case LIST_TAB:
                        Intent intent1 = new Intent("com.ralnevel.android.eventedge.maps.TAB_CHANGED");
                        intent1.putExtra("showIndex", false);
                        LocalBroadcastManager.getInstance(ExhibitorMapActivity.this).sendBroadcast(intent1);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        if (bundle != null && bundle.containsKey(ARG_CURRENT_TAB)) {
            viewPager.setCurrentItem(MAP_TAB);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onLeftActionButton1Click() {
        // Pops the fragment back stack instead of leaving the activity; the right buttons do
        // nothing.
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

    /**
     * Both ids arrive as strings and go through Integer.parseInt, so a non-numeric value throws
     * NumberFormatException. On the map tab it acts only when the fragment is an
     * ExhibitorMapFragment, setting the location before loading the map. Otherwise it replaces the
     * intent extras with a new bundle holding arg_map_id and arg_loc_id, then switches to the map
     * tab, which fires onPageSelected.
     */
    public void loadMap(String mapID, String loactionID) {
        if (currentTab == MAP_TAB) {
            Fragment fragment = ((ViewpagerAdapter) viewPager.getAdapter()).getItem(MAP_TAB);
            if (fragment != null) {
                if (fragment instanceof ExhibitorMapFragment) {
                    ((ExhibitorMapFragment) fragment).setLocationID(Integer.parseInt(loactionID));
                    ((ExhibitorMapFragment) fragment).loadMap(Integer.parseInt(mapID));
                }
            }
        } else {
            bundle = new Bundle();
            bundle.putInt("arg_map_id", Integer.parseInt(mapID));
            bundle.putInt("arg_loc_id", Integer.parseInt(loactionID));
            viewPager.setCurrentItem(MAP_TAB);
        }
    }
}
