/*
 * Hosts a search box above a results list fragment and refreshes the list as the user types. Each
 * onSearch call restarts a 400 ms timer. When the timer fires, a message goes to the handler,
 * which reads the box's current text and either loads the fragment with it or empties the
 * fragment's adapter. The fragment is added once in setValues, with an empty search text, under
 * UniversalSearchListFragment.TAG, and later lookups find it by that tag. Pausing cancels any
 * pending timer, and the left action button hides the keyboard and then finishes after a short
 * delay.
 */
package com.ralnevel.android.eventedge.universalsearch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.ui.CustomSearchView;

import java.util.Timer;
import java.util.TimerTask;

public class UniversalSearchActivity extends BaseActivity implements CustomSearchView.SearchViewListener {

	private View view;
	private CustomSearchView searchView;
	private static final int MSG_SEARCH = 1;
	/**
	 * TimerTask runs on the Timer's own thread, so the reload is routed through this handler,
	 * which was created with the activity. The isFinishing check skips a reload that arrives once
	 * the activity is closing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEARCH:
				if (!isFinishing()) {
					reLoadUniversalSearchListFragment(searchView.getText()
							.toString());
				}
				break;
			}
		}
	};


	private Timer timer = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: init inflates the layout into the middle content, findAllViews then looks
		// up searchView in it, and setListeners and setValues both use searchView.
		init();
		findAllViews();
		setListeners();
		setValues();
	}

	private void init() {
		view = inflater.inflate(R.layout.universal_search_main,getMiddleContent());
		setLeftActionBtn1Resource(R.attr.cancel, false, true);
		setModuleName(R.string.module_universal_search_title);
	}

	private void findAllViews() {
		searchView = (CustomSearchView)view.findViewById(R.id.customSearchView);

	}

	private void setListeners() {
		searchView.setHint(getString(R.string.module_universal_search_title));
		searchView.setSortEnable(false);
		searchView.setSearchListener(this);
	}

	private void setValues() {
		searchView.getSearchBox().requestFocus();
		// replace fragment
		Bundle bundle = new Bundle();
		bundle.putString("searchText", "");
		UniversalSearchListFragment fragment = new UniversalSearchListFragment();
		fragment.setArguments(bundle);

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.replace(R.id.content, fragment, UniversalSearchListFragment.TAG);
		ft.commit();
	}

	private void reLoadUniversalSearchListFragment(String str) {
		// Whitespace-only input counts as empty: "   " trims to length 0, so the adapter is
		// emptied instead of running a search.
		if (str.trim().length() > 0) {
			Bundle bundle = new Bundle();
			bundle.putString("searchText", str);
			((UniversalSearchListFragment) getSupportFragmentManager()
					.findFragmentByTag(UniversalSearchListFragment.TAG)).load(
							true, bundle);
		} else {
			((UniversalSearchListFragment) getSupportFragmentManager()
					.findFragmentByTag(UniversalSearchListFragment.TAG))
			.setEmptyAdapter();
		}
	}


	// SearchView Listeners
	@Override
	public void onSearch(CharSequence text, int sortingPosition) {
		// Debounce: cancelling drops the previously scheduled task. Typing "abc" with less than
		// 400 ms between keys therefore sends a single MSG_SEARCH, 400 ms after the last key.
		if (timer != null) {
			timer.cancel();
		}

		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_SEARCH);
			}
		}, 400);
	}

	@Override
	public void onSort(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onSearchClear() {
	}


	@Override
	public void onLeftActionButton1Click() {
		hideKeyBoard(searchView.getWindowToken());
		// The 250 ms wait runs on a separate thread so the UI thread stays free while the keyboard
		// hides. finish is then posted back through the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					public void run() {
						UniversalSearchActivity.this.finish();
					}
				});
			}
		}).start();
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

	@Override
	protected int getEnterAnimation() {
		return R.anim.slide_in_left;
	}

	@Override
	protected int getExitAnimation() {
		return R.anim.slide_out_right;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps a pending debounced search from firing after the activity leaves the foreground.
		if (timer != null) {
			timer.cancel();
		}
	}	
}
