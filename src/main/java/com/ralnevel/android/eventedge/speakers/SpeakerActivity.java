/*
 * Opens the speakers module for the feature id in "extra_feature_id" (default 4). It logs a
 * "SpeakerNum" event with that id to Flurry and to AnalyticsUtil, then adds a SpeakerListFragment
 * built with the same id.
 */
package com.ralnevel.android.eventedge.speakers;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;

import java.util.HashMap;

/**
 * Speakers module (feature 4 or an extra copy, "extra_feature_id"): hosts a SpeakerListFragment.
 */
public class SpeakerActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate; it names the module, tags the analytics event and goes to
     * the fragment.
     */
    private int featureId = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureId = getIntent().getIntExtra("extra_feature_id", 4);
        setHomeButton();
        setModuleNameByFeature(featureId);
        startFlipping();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("feature_id", String.valueOf(featureId));
        FlurryAgent.logEvent("SpeakerNum", params);
        AnalyticsUtil.logEvent("SpeakerNum", params);

        // Only on a fresh start. After recreation the fragment manager restores the fragment it
        // already holds, and adding another would stack a second list.
        if (savedInstanceState == null) {
            SpeakerListFragment fragment = new SpeakerListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("extra_feature_id", featureId);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.middlelayout, fragment, SpeakerListFragment.TAG).commit();
        }
    }

    /**
     * These base-activity button callbacks are left empty, so taps on them do nothing here.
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
}
