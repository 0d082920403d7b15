/*
 * Hosts the map pager fragment inside BaseActivity's middle content and sets up the top bar with a
 * back or home button, the module name and an optional share button. onCreate reads the intent
 * extras, builds the bar, adds the fragment or reuses an existing one found by tag, and logs an
 * analytics event. Share clicks and activity results are passed on to the fragment.
 */
package com.ralnevel.android.eventedge.maps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;

public class InteractiveMapActivity extends BaseActivity {
    /** Interactive ImageMap fragment. */
    private InteractiveImageMapFragment interactiveImageMapFragment;

    /**
     * Used when the intent carries no feature id.
     */
    private int featureId = 49;

    /**
     * When true, the top bar gets a back button; otherwise it gets a home button.
     */
    private boolean showBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleExtras();
        init();
        findAllViews();
        AnalyticsUtil.logEvent("InteractiveMapNum");
        FlurryAgent.logEvent("InteractiveMapNum");
    }

    private void handleExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            featureId = extras.getInt("extra_feature_id", 49);
            showBack = extras.getBoolean("showBack", false);
        }
    }

    private void init() {
        inflater.inflate(R.layout.interactivemap_main, getMiddleContent());
        if (showBack) {
            setBackButton();
        } else {
            setHomeButton();
        }
        setModuleNameByFeature(featureId);
        // The share button is added only when the feature allows sharing; its clicks arrive in
        // onRightActionButton2Click.
        if (CommonsDAO.isHasSharing(featureId)) {
            setRightActionBtn2Resource(R.attr.share, false, true);
        }
        startFlipping();
    }

    private void findAllViews() {
        // After the activity is recreated, the fragment is found by tag and reused, so a second
        // copy is not added.
        interactiveImageMapFragment = (InteractiveImageMapFragment) getSupportFragmentManager().findFragmentByTag("imageMapFragment");
        if (interactiveImageMapFragment == null) {
            interactiveImageMapFragment = new InteractiveImageMapFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content, interactiveImageMapFragment, "imageMapFragment");
            ft.commit();
            // Runs the add immediately instead of waiting for the transaction to be scheduled.
            getSupportFragmentManager().executePendingTransactions();
        }
        interactiveImageMapFragment.setArguments(getIntent().getExtras());
    }

    @Override
    public void onRightActionButton1Click() {

    }

    @Override
    public void onLeftActionButton1Click() {

    }

    @Override
    public void onRightActionButton2Click() {
        if (interactiveImageMapFragment != null) {
            interactiveImageMapFragment.shareMap();
        }
    }

    @Override
    public void onLeftActionButton2Click() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (interactiveImageMapFragment != null) {
            interactiveImageMapFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
