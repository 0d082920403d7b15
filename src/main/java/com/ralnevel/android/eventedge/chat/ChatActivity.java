package com.ralnevel.android.eventedge.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.LoginActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.ui.CustomSearchView;

public class ChatActivity extends BaseActivity implements CustomSearchView.SearchViewListener {

	private int REQ_RECENT = 100;

	RecentListFragment chatListfragment;
	private CustomSearchView searchView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a login for this event the activity redirects and finishes, so init() and
		// setListeners() never run and searchView and chatListfragment stay null.
		if (!EventPreferenceUtil.getBoolean("logged_in", EventEdgeApplication.EVENT_ID)) {
			Intent intent = LoginActivity.getIntent(this, EventEdgeApplication.appLoginType, Constants.TransitionFrom.Dashboard, EventEdgeApplication.EVENT_ID);
			startActivity(intent);
			finish();
		}
		else {
			init();
			setListeners();
		}

		// Logged on every create, including the redirect to login.
		AnalyticsUtil.logEvent("ChatNum");
		FlurryAgent.logEvent("ChatNum");
	}

	void init() {

		setHomeButton();
		startFlipping();
		setModuleNameByFeature(28);
		setRightActionBtn1Resource(R.drawable.new_post_icon, R.drawable.new_post_icon_black);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflating with a non-null root attaches the layout and returns that root, so the lookups
		// below search the whole middle content.
		View view = inflater.inflate(R.layout.recent_chat_list, getMiddleContent());

		searchView = (CustomSearchView) view.findViewById(R.id.customSearchView);

		searchView.setHint(getString(R.string.search_hint));

		LinearLayout leftPanel= ((LinearLayout) view.findViewById(R.id.content));
		leftPanel.setBackgroundColor(Color.WHITE);

		// The fragment is added only after inflation, because its container R.id.content must
		// already exist.
		chatListfragment = (RecentListFragment) getSupportFragmentManager().findFragmentById(R.id.content);
		if (chatListfragment == null) {
		chatListfragment = new RecentListFragment();

		// Begin the transaction
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Add the new fragment to the container
		ft.add(R.id.content, chatListfragment);
		// Complete the changes added above
		ft.commit();
		}
	}

	private void setListeners() {
		// Sorting is off, which is why onSort does nothing.
		searchView.setSortEnable(false);
		searchView.setSearchListener(this);
	}

	private void doSearch(String string) {
		Bundle bundle = new Bundle();
		// ChatDAO.getConversationsList switches to the search query only when this key is present.
		bundle.putString("key_search", string);

		if (chatListfragment != null)
			chatListfragment.load(bundle);
	}

	@Override
	public void onLeftActionButton1Click() {
		setBackButtonVisibility(false);
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onRightActionButton1Click() {
    Intent i = new Intent(this, ConnectedChatListActivity.class);
		startActivityForResult(i, REQ_RECENT);
	}

	@Override
	public void onRightActionButton2Click() {
	}

	@Override
	public void onLeftActionButton2Click() {
	}

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);


    // Only a result from the ConnectedChatListActivity request that has RESULT_OK and data opens a
    // chat.
    if ((requestCode == REQ_RECENT) && (resultCode == RESULT_OK) && (data != null)) {
      String id = data.getStringExtra("extra_id");

      chatListfragment.startChat(id, true);
    }
  }

	@Override
	public void onSearch(CharSequence s, int sort) {
		doSearch(s.toString());
	}

	@Override
	public void onSearchClear() {
    }

	@Override
	public void onSort(AdapterView<?> parent, View view, int position, long id) {
	}
}
