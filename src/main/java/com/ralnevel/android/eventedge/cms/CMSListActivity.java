/*
 * Hosts one CMSListFragment in the base activity's middle content area and builds the intents that
 * open this screen. The getIntent overloads store the feature id, section id, endChild flag and a
 * sharing flag as extras. onCreate reads those extras back, picks a back or home button, logs a
 * CMSNum analytics event with the feature id, and adds the fragment only on first creation. The
 * title comes from extra_title when present and otherwise from the feature.
 */
package com.ralnevel.android.eventedge.cms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.ui.ErrorView;

import java.util.HashMap;
import java.util.Map;

public class CMSListActivity extends BaseActivity {
	private CMSListFragment aboutListFragment;
	
	/**
	 * Feature 24 is the fallback whenever the extra is missing; the same default is repeated in
	 * onCreate and in setModuleTitle.
	 */
	private int featureID = 24;
	private View view;

	/**
	 * Opens the top level with section id "0" and marks it as coming from the splash screen, which
	 * the fragment reads as isRoot.
	 */
	public static Intent getIntent(Context context, int featureID) {
		Intent i = getIntent(context, featureID, "0");
		i.putExtra("ARG_FROM_SPASH_SCREEN", true);
		return i;
	}

	public static Intent getIntent(Context context, int feature_id, String id) {
		return getIntent(context, feature_id, id, false);
	}

	public static Intent getIntent(Context context, int feature_id, String id, boolean endChild) {
		Intent i = new Intent(context, CMSListActivity.class);
		i.putExtra("extra_feature_id", feature_id);
		i.putExtra("extra_id", id);
		i.putExtra("endChild", endChild);
		// The sharing flag is computed when the intent is built; the fragment later reads it from
		// this activity's intent when it opens a detail.
		i.putExtra("extra_shareVisible", CommonsDAO.isHasSharing(feature_id));
		return i;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		// With a non-null root, inflate attaches the layout and returns that root, so view is the
		// middle content container that setErrorView later empties.
		view = inflater.inflate(R.layout.about_list, getMiddleContent());
		
		Bundle b = getIntent().getExtras();
		if(b != null){
			// Only the key's presence matters. The fragment adds it when the user taps through,
			// and leaves it out when it forwards automatically.
			if (b.containsKey("showBack")) {
				setBackButton();
			} else {
				setHomeButton();
			}
			if (b.containsKey("extra_feature_id")) {
				featureID = b.getInt("extra_feature_id", 24);
			}
		} else {
			setHomeButton();
		}
		
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("feature_id", String.valueOf(featureID));
		FlurryAgent.logEvent("CMSNum", mapParams);
		AnalyticsUtil.logEvent("CMSNum", mapParams);
		
		startFlipping();
		// After recreation the fragment manager restores the existing fragment, so adding another
		// one here would stack a duplicate. A missing ARG_FROM_SPASH_SCREEN or endChild extra
		// reads as false.
		if (savedInstanceState == null) {
			aboutListFragment = CMSListFragment.newInstance(b.getInt("extra_feature_id", 24), b.getString("extra_id"),  b.getBoolean("ARG_FROM_SPASH_SCREEN"), b.getBoolean("endChild"));
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.about_content, aboutListFragment).commit();
		}

		setModuleTitle();

	}

	/**
	 * None of the action bar buttons do anything on this screen.
	 */
	@Override
	public void onRightActionButton1Click() {}

	@Override
	public void onLeftActionButton2Click() {}

	@Override
	public void onLeftActionButton1Click() {}

	@Override
	public void onRightActionButton2Click() {}

	private void setModuleTitle(){
		Bundle b = getIntent().getExtras();
		// extra_title is set by the fragment when drilling into a section, so a sub-list shows
		// either the tapped row's title or the parent screen's name.
		if(b.containsKey("extra_title")){
			setModuleName(b.getString("extra_title"));
		} else {
			setModuleNameByFeature(getIntent().getIntExtra("extra_feature_id", 24));
		}
	}
	
	/**
	 * Replaces everything in the middle content container with an ErrorView; nothing happens if
	 * the layout was never inflated.
	 */
	public void setErrorView() {
		if (view != null) {
			ViewGroup errorgroup = (ViewGroup) view;
			errorgroup.removeAllViews();
			errorgroup.addView(new ErrorView(this));
		}
	}
}
