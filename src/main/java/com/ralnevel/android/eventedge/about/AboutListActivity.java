/*
 * Opens the About module: it inflates the about layout into the base screen's middle area, settles
 * the feature id and the back-or-home button from the intent extras, logs the visit to both
 * analytics services, and adds the AboutListFragment that fills the list. The fragment is added
 * only on a fresh start.
 */
package com.ralnevel.android.eventedge.about;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;

import java.util.HashMap;

/**
 * About module (features 18 and 22): hosts an AboutListFragment. 18 is the fallback feature id,
 * as the dashboard passes none for 22.
 */
public class AboutListActivity extends BaseActivity {

    private int featureId = 18;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater.inflate(R.layout.about_list, getMiddleContent());
        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("extra_feature_id")) {
            // The default 18 applies only if the key holds no int, so extras with extra_feature_id
            // 22 give 22.
            featureId = b.getInt("extra_feature_id", 18);
        }
        // Only the key's presence counts: an intent with showBack set to false still gets the back
        // button.
        if (b != null && b.containsKey("showBack")) {
            setBackButton();
        } else {
            setHomeButton();
        }
        setModuleNameByFeature(featureId);
        startFlipping();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("feature_id", String.valueOf(featureId));
        FlurryAgent.logEvent("AboutNum", params);
        AnalyticsUtil.logEvent("AboutNum", params);

        // On recreation the fragment manager restores the earlier fragment, and adding another
        // would stack a second list in about_content.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.about_content, new AboutListFragment()).commit();
        }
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
}
