/*
 * Shows the message board as a list inside MsgBoardListActivity: a Loader from MsgBoardDAO
 * supplies a Cursor, and a SimpleCursorAdapter with a custom ViewBinder renders each row. Control
 * runs from load(), which starts or restarts the single loader with an optional search-keyword
 * bundle, to onLoadFinished, which swaps in the cursor and switches between the list and the empty
 * view. A swipe enqueues SyncDataService work, and while the fragment is resumed a sync-updates
 * local broadcast tells the loader its content changed so the list reloads. Views are bound in
 * onCreateView before onActivityCreated wires the adapter and starts the first load.
 */
package com.ralnevel.android.eventedge.messageboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.speakers.ImageViewActivity;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.DateUtil2;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.eventedge.util.ThemeUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.syncutility.SyncDataService;
import com.ralnevel.android.ui.ErrorView;

import java.text.SimpleDateFormat;

/**
 * The Fragment for List view of Message Board items. Implements
 * LoaderCallbacks for retrieval of List items.
 */
public class MsgBoardFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	public static String TAG = MsgBoardFragment.class.getSimpleName();
	public static final String KEY_SEARCH = "key_search";
	/**
	 * Identifies the one loader this fragment uses; load and the broadcast receiver both look it
	 * up by this id.
	 */
	private static final int LOADER_ID = 500;

	private ListView listView;
	ProgressBar progressBar;

	private ErrorView errorView;
	private SimpleCursorAdapter adapter;
	private SimpleDateFormat dateFormatter, displayDateFormat;
	private MsgBoardListActivity activity;
	private SwipeRefreshLayout refreshLayout;
	private int adminNameColor, defaultMsgColor;
	/**
	 * Read from the "arg_from_dashboard" argument in init and set to false whenever a sync
	 * broadcast arrives.
	 */
	private boolean toShowProgress;
	/**
	 * Index of the "read" column, taken from each new cursor in onLoadFinished; the binder reads
	 * it for message rows, so it must belong to the cursor the adapter currently holds.
	 */
	private int columnIndexRead;

	/**
	 * The flag is stored under "arg_from_dashboard", the key init reads back into toShowProgress.
	 */
	public static MsgBoardFragment newInstance(boolean toShowProgress) {
		MsgBoardFragment fragment = new MsgBoardFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("arg_from_dashboard", toShowProgress);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws if the fragment is attached to any other activity; onLoadFinished and
		// refresh rely on this reference.
		activity = ((MsgBoardListActivity) getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.messageboard_listfragment_layout, null);

		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.root);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		errorView = (ErrorView) v.findViewById(R.id.errorView);
		listView = (ListView) v.findViewById(R.id.listView);
		progressBar = (ProgressBar) v.findViewById(com.onesignal.R.id.progressBar);
		// dateFormatter parses the stored server time and displayDateFormat re-formats it for the
		// date view in the binder.
		dateFormatter = DateUtil2.getDbDateParserForServerTime();
		displayDateFormat = DateUtil2.getMessageDisplayFormat(getContext());
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		defaultMsgColor = ContextCompat.getColor(getContext(), R.color.listitem2);

		// init must run first because it sets adminNameColor, which the binder uses once
		// setAllValues starts loading rows.
		init();
		setAllValues();
	}

	void init() {

		listView.setCacheColorHint(0);
		listView.setClickable(false);
		listView.setDividerHeight(1);
		// A controller color of 0 is treated as unset, so admin names fall back to dark gray.
		if (ThemeUtil.getInstance().getControllerColor() != 0) {
			adminNameColor = ThemeUtil.getInstance().getControllerColor();
		} else {
			adminNameColor = Color.DKGRAY;
		}
		if (getArguments() != null) {
			toShowProgress = getArguments().getBoolean("arg_from_dashboard");
		}
	}

	private void sync() {
		Context context = getContext();
		Intent intent = new Intent(context, SyncDataService.class);
		intent.putExtra("eventID", EventEdgeApplication.EVENT_ID);
		// JobIntentService requires the same job id for all work enqueued to one service, so every
		// sync request uses id 1.
		JobIntentService.enqueueWork(context, SyncDataService.class, 1, intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so sync results only trigger a reload while
		// the fragment is in the foreground.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralnevel.android.eventedge.SyncUpdates");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);

		MsgBoardListActivity msgBoardListActivity = (MsgBoardListActivity) getActivity();
		if (EventSettings.getBoolean("user_post_message", EventEdgeApplication.EVENT_ID)) {
			msgBoardListActivity.setRightActionBtn1Resource(R.attr.new_post_icon, false, true);
		}
		msgBoardListActivity.showSearchBar(true);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				toShowProgress = false;
				refreshLayout.setRefreshing(false);
				// onContentChanged makes the existing loader reload with its current arguments,
				// keeping any search filter; if no loader exists the call throws and the catch
				// only prints it.
				getLoaderManager().getLoader(LOADER_ID).onContentChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	void setAllValues() {

		((TextView) errorView.findViewById(R.id.txt_err)).setText(CommonsDAO
				.getModuleEmptyText(9,
						getString(R.string.no_entries)));
		((ImageView) errorView.findViewById(R.id.img_blank))
				.setImageResource(R.drawable.blank_message_indicator);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				sync();
			}
		});
		refreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_dark,
				android.R.color.holo_green_dark,
				android.R.color.holo_red_dark);

		// Column names pair by position with view ids; the binder handles every pair except
		// "source" on img_priority, which falls back to default binding. The cursor is null until
		// the first load finishes.
		adapter = new SimpleCursorAdapter(getActivity(),
				R.layout.msgboard_listitem, null, new String[] { "nick_name",
				"source", "post_time", "message_text", "sync", "img" }, new int[] {
				R.id.txt_usrname, R.id.img_priority, R.id.txt_date,
				R.id.txt_msg, R.id.lbl_Sending, R.id.img_icon }, 0);
		adapter.setViewBinder(msgListViewBinder);

		listView.setAdapter(adapter);
		load(null);
		// The progress bar stays up until onLoadFinished calls hideProgress.
		showProgress();
	}

	/**
	 * Starts the first load or reloads with new arguments; a null bundle becomes empty, meaning no
	 * search keyword, and any exception is printed and swallowed.
	 */
	public void load(Bundle bundle) {
		try {
			if (bundle == null) {
				bundle = new Bundle();
			}
			Loader<Object> loader = (Loader<Object>) getLoaderManager().getLoader(LOADER_ID);

			if (loader == null) {
				// The first call creates the loader; restartLoader on later calls is needed so a
				// new bundle takes effect, and forceLoad starts loading at once.
				getLoaderManager().initLoader(LOADER_ID, bundle, MsgBoardFragment.this).forceLoad();
			} else {
				getLoaderManager().restartLoader(LOADER_ID, bundle, MsgBoardFragment.this).forceLoad();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns instance of loader for loading list data.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		// The bundle may carry KEY_SEARCH, which MsgBoardDAO uses to build the query.
		return MsgBoardDAO.getMsgList(getActivity(), bundle);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		columnIndexRead = cursor.getColumnIndex("read");
		// changeCursor also closes the previous cursor.
		adapter.changeCursor(cursor);
		adapter.notifyDataSetChanged();
		// moveToFirst is false for an empty cursor, which selects the blank-state background.
		if (cursor.moveToFirst()) {
			activity.setContentLayoutBackground(false);
		} else {
			activity.setContentLayoutBackground(true);
		}
		hideProgress();
		// This check must follow hideProgress, which always shows the error view; it hides it
		// again when there are rows.
		if (cursor.moveToFirst()) {
			errorView.setVisibility(View.GONE);
		} else {
			errorView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * ViewBinder for populating views of list items in Message Board.
	 */
	SimpleCursorAdapter.ViewBinder msgListViewBinder = new SimpleCursorAdapter.ViewBinder() {
		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

			// Returning true means the view was fully bound here; false lets the adapter's default
			// binding run.
			if (view.getId() == R.id.txt_usrname) {
				((TextView) view).setTextColor(adminNameColor);
				String postName = cursor.getString(columnIndex);
				// A null or empty nickname is shown as the application name.
				if (TextUtils.isEmpty(postName)) {
					postName = getString(R.string.application_name);
				}
				((TextView) view).setText(postName);
				return true;
			} else if (view.getId() == R.id.lbl_Sending) {
				// A sync value of 0 shows the "Sending" label; any other value hides it.
				if (cursor.getInt(columnIndex) == 0) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}
				return true;
			} else if (view.getId() == R.id.txt_date) {
				try {
					// The server time is parsed with one format and shown in another, and the text
					// before the first space is bolded. On any failure the view's text is cleared.
					// It still returns true, so the raw column value is never shown.
					String fulldate = displayDateFormat.format(dateFormatter
							.parse(cursor.getString(columnIndex)));
					SpannableString spanString = new SpannableString(fulldate);
					// If the formatted text has no space, indexOf returns -1, setSpan throws, and
					// the catch clears the text.
					spanString.setSpan(new StyleSpan(Typeface.BOLD), 0,
							fulldate.indexOf(' '), 0);

					((TextView) view).setText(spanString);
				} catch (Exception e) {
					e.printStackTrace();
					((TextView) view).setText("");
				}
				return true;
			} else if (view.getId() == R.id.txt_msg) {
				((TextView) view).setText(cursor.getString(columnIndex));
				// Unread rows (read = 0) are drawn in black; read rows use the default message
				// color.
				if (cursor.getInt(columnIndexRead) == 0) {
					((TextView) view).setTextColor(Color.BLACK);
				} else {
					((TextView) view).setTextColor(defaultMsgColor);
				}
				return true;
			} else if (view.getId() == R.id.img_icon) {
				// The tag keeps the image name for the click handler; the thumbnail URL is the
				// base URL, the thumbnail path and this name joined.
				view.setTag(cursor.getString(columnIndex));
				if (!TextUtils.isEmpty(cursor.getString(columnIndex))) {
					((NetworkImageView) view).setImageUrl(UrlUtil.EE_BASE_URL
							+ getString(R.string.message_image_thumbs_url)
							+ cursor.getString(columnIndex),
							EventEdgeApplication.mImageLoader);
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}
				view.setOnClickListener(imageClickListener);
				return true;
			}
			return false;
		}
	};

	private View.OnClickListener imageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the full-size image, built with message_image_url rather than the thumbnail
			// path.
			if (v.getTag() != null) {
				String image = v.getTag().toString();
				startActivity(ImageViewActivity.getIntent(getActivity(),
						UrlUtil.EE_BASE_URL+ getString(R.string.message_image_url)
								+ image, ""));
			}
		}
	};

	private void showProgress() {
		refreshLayout.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * The error view is shown unconditionally; onLoadFinished hides it again when the cursor has
	 * rows.
	 */
	private void hideProgress() {
		refreshLayout.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Reloads with the activity's current search text so the filter is kept; posting to the list
	 * view's queue defers the load until after the current UI work.
	 */
	public void refresh() {
		listView.post(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = new Bundle();
				bundle.putString(KEY_SEARCH, activity.searchView.getText());
				load(bundle);
			}
		});
	}
}
