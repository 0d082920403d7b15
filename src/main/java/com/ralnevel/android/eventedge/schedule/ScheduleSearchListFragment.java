/*
 * Shows agenda search results with a header above each group. onActivityCreated builds a
 * ListViewBinder and a SimpleCursorAdapter and starts the loader with the fragment's arguments;
 * onLoadFinished gives the binder the result's column indexes and swaps in the cursor. viewBinder
 * draws the group header itself and passes every other column to the binder. A My Schedule
 * broadcast sets isDataChanged and restarts the search, and onDestroyView unregisters the receiver
 * and reports back to ScheduleActivity.
 */
package com.ralnevel.android.eventedge.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseCustomListFragment;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.DateUtil2;

/**
 * Agenda search results, shown in place of ScheduleActivity's pager and grouped the way the agenda
 * is sorted (day, track, location or happening-now state). Leaving it gives the pager back,
 * rebuilt when My Schedule changed meanwhile.
 */
public class ScheduleSearchListFragment extends BaseCustomListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = ScheduleSearchListFragment.class.getSimpleName();
	private static final int LOADER_ID = 1;
	/**
	 * Group value that getGroupLabel shows as the schedule_group_other label in the modes without
	 * their own labels.
	 */
	private static final String EMPTY_GROUP = "ZZ!@";

	private SimpleCursorAdapter adapter;
	private ListViewBinder binder;
	/**
	 * Set by the receiver and passed to ScheduleActivity when this view is left.
	 */
	private boolean isDataChanged;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The sort mode comes from the arguments and also decides how getGroupLabel names groups.
		binder = new ListViewBinder(false, getArguments().getInt(ScheduleActivity.ARG_SORT_MODE), getActivity());
		// Each column is bound to the view at the same position in the second array, e.g.
		// agenda_title to txt_label1.
		adapter = new SimpleCursorAdapter(getActivity(), R.layout.schedule_list_item, null,
				new String[]{"groupby", "start_time", "end_time", "category_color_code", "agenda_title", "location_name",
						"on_schedule", "is_happening", "featured"},
				new int[]{R.id.txtLabel, R.id.start_date, R.id.end_date, R.id.img_track, R.id.txt_label1, R.id.txt_label2,
						R.id.img_mysc, R.id.img_ishappening, R.id.img_featured}, 0);
		adapter.setViewBinder(viewBinder);
		setListAdapter(adapter);
		setEmptyViewToListFragment(R.string.schedule_search_no_results, R.drawable.blank_event_list_indicator);
		// The first load uses initLoader.
		load(false, getArguments());
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myScheduleReceiver,
				new IntentFilter(MyScheduleDialog.BROADCAST_MYSCHEDULE_ACTION));
	}

	/**
	 * Searches with the bundle's searchText, sorting, sortmode and isInMtSc; reload restarts a
	 * running search.
	 */
	public void load(boolean reload, Bundle args) {
		// New values are merged into the fragment's own arguments, so the sort mode, isInMtSc and
		// the receiver's restart all use the latest search; keys not in args keep their old
		// values.
		if (args != getArguments()) {
			getArguments().putAll(args);
		}
		// With no loader yet a reload falls back to initLoader; a non-reload call on an existing
		// loader returns that loader without running the new search.
		if (reload && getLoaderManager().getLoader(LOADER_ID) != null) {
			getLoaderManager().restartLoader(LOADER_ID, getArguments(), this);
		} else {
			getLoaderManager().initLoader(LOADER_ID, getArguments(), this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return ScheduleDAO.getSearchingList(getActivity(), args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor leaves the binder's indexes as they were and empties the list.
		if (cursor != null) {
			// Looked up on each new cursor; a missing column gives -1.
			binder.setColumnLocation(cursor.getColumnIndex("location_name"));
			binder.setColumnStartTime(cursor.getColumnIndex("start_time"));
			binder.setColumnOnSchedule(cursor.getColumnIndex("on_schedule"));
		}
		// swapCursor does not close the previous cursor; the loader that produced it remains its
		// owner.
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader releases the cursor.
		adapter.swapCursor(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// id is the row's _id column, which SimpleCursorAdapter requires.
		startActivity(ScheduleDetailsActivity.getIntent(getActivity(), String.valueOf(id),
				getArguments().getBoolean("isInMtSc")));
	}

	@Override
	public void onDestroyView() {
		// registered in onActivityCreated, which runs again for a new view
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myScheduleReceiver);
		super.onDestroyView();
		// ScheduleActivity is told only when the search is actually left, not when the activity
		// finishes or is recreated for a configuration change.
		if (!getActivity().isFinishing() && !getActivity().isChangingConfigurations()) {
			((ScheduleActivity) getActivity()).isReadyToSearch(false, isDataChanged);
		}
	}

	/**
	 * The group header above the first row of each group; the other columns go to ListViewBinder.
	 */
	private final SimpleCursorAdapter.ViewBinder viewBinder = new SimpleCursorAdapter.ViewBinder() {
		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			if (view.getId() != R.id.txtLabel) {
				return binder.setViewValue(view, cursor, columnIndex);
			}
			// A row starts a group when its value differs from the row above; for groups A, A, B
			// the headers show on rows 0 and 2.
			String group = cursor.getString(columnIndex);
			int position = cursor.getPosition();
			boolean first = true;
			// Row 0 always shows a header.
			if (position > 0 && cursor.moveToPosition(position - 1)) {
				first = !TextUtils.equals(group, cursor.getString(columnIndex));
				// Moves back so the remaining columns of this row are bound from the correct
				// position.
				cursor.moveToPosition(position);
			}
			view.setVisibility(first ? View.VISIBLE : View.GONE);
			((TextView) view).setText(first ? getGroupLabel(group) : null);
			return true;
		}
	};

	private String getGroupLabel(String group) {
		switch (getArguments().getInt(ScheduleActivity.ARG_SORT_MODE)) {
			case ScheduleActivity.BY_TIME:
				// In time mode the group is a date; a fixed time of day is appended to form the
				// date-time string that the formatter takes.
				return DateUtil2.getDisplayDateInEventTimeZone(group + " 23:58:58");
			case ScheduleActivity.BY_HAPPENING_NOW:
				// Group "0" means previous, "1" means now, and any other value means upcoming.
				return getString("0".equals(group) ? R.string.sort_happening_previous
						: "1".equals(group) ? R.string.sort_happening_now : R.string.sort_happening_upcoming);
			default:
				// Track and location groups show the value itself.
				return EMPTY_GROUP.equals(group) ? getString(R.string.schedule_group_other) : group;
		}
	}

	/**
	 * My Schedule changed from a session opened here: the results reload, and the pager is
	 * rebuilt on leaving.
	 */
	private final BroadcastReceiver myScheduleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Set even when the fragment is detached, so the pager is still rebuilt on leaving.
			isDataChanged = true;
			if (isAdded()) {
				try {
					// A missing or non-numeric id makes parseInt throw NumberFormatException, and
					// agendaId becomes -1.
					binder.agendaId = Integer.parseInt(intent.getStringExtra(MyScheduleDialog.EXTRA_ID));
				} catch (NumberFormatException e) {
					binder.agendaId = -1;
				}
				// Reruns the same search with the current arguments so the My Schedule marks
				// refresh.
				getLoaderManager().restartLoader(LOADER_ID, getArguments(), ScheduleSearchListFragment.this);
			}
		}
	};
}
