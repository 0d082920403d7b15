/*
 * Shows one feed item in detail by hosting an EventStreamFragment that receives the launching
 * intent's extras with FeedDetail set to true.
 */
package com.ralnevel.android.eventedge.social.stream;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;

public class SocialStreamDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
		setValues();
	}

	private void init() {

		inflater.inflate(R.layout.social_feed_detail, getMiddleContent());
		setBackButton();
		setDetailModuleName();

	}

	private void setValues() {
		EventStreamFragment fragment = new EventStreamFragment();
		// The intent must carry extras, because the same bundle is changed and passed on as the
		// fragment's arguments.
		Bundle bundle = getIntent().getExtras();
		bundle.putBoolean("FeedDetail", true);
		fragment.setArguments(bundle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, fragment);
		ft.commit();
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
