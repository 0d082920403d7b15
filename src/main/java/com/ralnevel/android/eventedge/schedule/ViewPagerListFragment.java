/*
 * Shows one list of sessions, loaded from SQLite through a cursor loader and bound row by row by
 * ListViewBinder. onActivityCreated reads the arguments and picks the mode: a sorting page takes
 * its id from the host ScheduleActivity's sorting list and gets its loader from
 * ScheduleDAO.getSortingList, while a speaker page runs GET_SPEAKER_SESSIONS under a spacer
 * header. The loader starts only after the adapter and binder exist, because onLoadFinished hands
 * column indices to the binder and swaps the cursor into the adapter. A local broadcast from
 * MyScheduleDialog either restarts the loader or passes the change on to the activity.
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
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.ListView;

import com.ralnevel.android.eventedge.BaseCustomListFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.ui.parallax.FragmentScrollListner;
import com.ralnevel.android.ui.parallax.ScrollableHeaderFragment;

import java.util.HashMap;
import java.util.List;

/**
 * One page of sessions. In ScheduleActivity's pager the page is one entry of its sorting list
 * (a day, track, location or happening-now state). As a speaker's tab ("extra_speaker_id") it
 * lists the speaker's sessions below the speaker's collapsing header. A tap opens the session;
 * the page reloads when My Schedule changes.
 */
public class ViewPagerListFragment extends BaseCustomListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		ScrollableHeaderFragment {

	/**
	 * Each fragment has its own LoaderManager, so every page can use the same id without clashing.
	 */
	private static final int LOADER_ID = 1;
	/**
	 * Sorting id of the page that lists every session; the binder is told when it is bound for
	 * this page.
	 */
	private static final String ALL_PAGE_ID = "ALL";

	/**
	 * A speaker's sessions, through event_agenda_people, with the columns of the agenda pages.
	 * Binds the current time, the speaker id and the event id.
	 */
	private static final String GET_SPEAKER_SESSIONS = "SELECT agenda_id AS _id, location_name, agenda_title, start_time, "
			+ "(SELECT category_color_code FROM event_agenda_categories eac, event_categories ec WHERE ec.category_id = eac.fk_category_id "
			+ "AND eac.fk_agenda_id = agenda_id AND ec.status = 'A' AND eac.status = 'A' ORDER BY category_name COLLATE NOCASE) AS category_color_code, "
			+ "end_time, (? BETWEEN start_time AND end_time) AS is_happening, myschedule_id IS NOT NULL AS on_schedule, featured "
			+ "FROM event_agendas JOIN event_agenda_people eap ON eap.fk_agenda_id = agenda_id AND eap.fk_person_id = ? AND eap.status = 'A'"
			+ ScheduleDAO.JOIN_AGENDA_LOCATION + ScheduleDAO.JOIN_LOCATION + ScheduleDAO.JOIN_MYSC + ScheduleDAO.JOIN_AGENDA_APP_USER
			+ " WHERE event_agendas.status = 'A' AND event_agendas.fk_event_id = ? AND (app_user.connection_id IS NOT NULL OR is_private = 0)"
			+ " GROUP BY agenda_id ORDER BY start_time, agenda_title";

	private SimpleCursorAdapter adapter;
	private ListViewBinder binder;
	/**
	 * Filled from the arguments in onActivityCreated; speakerId stays 0 on a sorting page and
	 * sorting stays null on a speaker page.
	 */
	private boolean isInMySc;
	private int sortMode;
	private String sorting;
	private long speakerId;
	private int tabPosition;

	/**
	 * Builds a sorting page: no speaker id goes into the arguments, so the page reads speakerId 0.
	 * The flag goes under the key "isInMtSc", the same key onActivityCreated reads.
	 */
	public static ViewPagerListFragment newInstance(int position, boolean isInMySc, int sortMode) {
		ViewPagerListFragment fragment = new ViewPagerListFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putBoolean("isInMtSc", isInMySc);
		args.putInt("sortmode", sortMode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		speakerId = args.getLong("extra_speaker_id", 0);
		tabPosition = args.getInt("extra_tab_position");
		isInMySc = args.getBoolean("isInMtSc");
		// A speaker page has no sorting list of its own, so it is bound in the by-category mode.
		sortMode = speakerId > 0 ? ScheduleActivity.BY_CATEGORY : args.getInt("sortmode");
		if (speakerId == 0) {
			// Reached only for a sorting page, and the cast requires the host to be
			// ScheduleActivity.
			List<HashMap<String, String>> pages = ((ScheduleActivity) getActivity()).getSortingList();
			int position = args.getInt("position");
			// A position past the end (say 3 when the list holds three pages, 0 to 2) leaves
			// sorting null; no loader starts below and the page shows only its empty view.
			sorting = position < pages.size() ? pages.get(position).get("id") : null;
		} else {
			initHeader();
		}

		// Made before the adapter, which hands each row's binding to it; the first argument is
		// true only on the ALL page.
		binder = new ListViewBinder(ALL_PAGE_ID.equals(sorting), sortMode, getActivity());
		adapter = new SimpleCursorAdapter(getActivity(), R.layout.schedule_list_item, null,
				new String[]{"start_time", "end_time", "category_color_code", "agenda_title", "location_name",
						"on_schedule", "is_happening", "featured"},
				new int[]{R.id.start_date, R.id.end_date, R.id.img_track, R.id.txt_label1, R.id.txt_label2,
						R.id.img_mysc, R.id.img_ishappening, R.id.img_featured}, 0);
		adapter.setViewBinder(binder);
		setListAdapter(adapter);
		// My Schedule pages use module 2's empty text, every other page module 1's.
		setEmptyViewToListFragment(CommonsDAO.getModuleEmptyText(isInMySc ? 2 : 1, getString(R.string.no_entries)),
				R.drawable.blank_event_list_indicator);

		// The receiver's restartLoader uses the same condition, so a page with nothing to query
		// never loads.
		if (speakerId > 0 || sorting != null) {
			getLoaderManager().initLoader(LOADER_ID, null, this);
		}
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myScheduleReceiver,
				new IntentFilter(MyScheduleDialog.BROADCAST_MYSCHEDULE_ACTION));
	}

	/**
	 * Under the speaker's header: a spacer row as tall as the header, and scrolling reported to
	 * the activity so the header follows.
	 */
	private void initHeader() {
		// The spacer takes the header's layout height so the first session starts just below the
		// header; R.id.header must already be in the activity's layout.
		View spacer = new View(getActivity());
		spacer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				getActivity().findViewById(R.id.header).getLayoutParams().height));
		// Added as not selectable, so it cannot be clicked, and it moves every session row down by
		// one list position.
		getListView().addHeaderView(spacer, null, false);
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Passes this tab's position and the first visible row, which is 0 while the
				// spacer is still in view.
				if (getActivity() instanceof FragmentScrollListner) {
					((FragmentScrollListner) getActivity()).onScroll(view, 0, tabPosition, firstVisibleItem);
				}
			}
		});
	}

	@Override
	public void adjustScroll(int scrollHeight, int headerTranslationY) {
		ListView list = getListView();
		// a collapsed header keeps a list already scrolled past it
		if (list == null || (headerTranslationY != 0 && list.getFirstVisiblePosition() >= 1)) {
			return;
		}
		// Row 1 is the first session under the spacer; with scrollHeight 300 and
		// headerTranslationY -200 it is placed 100 px from the top, lining it up with the moved
		// header.
		list.setSelectionFromTop(1, scrollHeight + headerTranslationY);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The bind order matches the three ? in GET_SPEAKER_SESSIONS: the current event time for
		// is_happening, then the speaker id, then the event id.
		if (speakerId > 0) {
			return new SQLiteCursorLoader(getActivity(), DatabaseUtil.getmOpenHelper(), GET_SPEAKER_SESSIONS,
					new String[]{ScheduleDAO.getEventCurrentTime(), String.valueOf(speakerId), EventEdgeApplication.EVENT_ID});
		}
		// A sorting page passes its sorting id, its mode and the My Schedule flag, and
		// ScheduleDAO.getSortingList builds the loader from them.
		Bundle bundle = new Bundle();
		bundle.putString("sorting", sorting);
		bundle.putInt("sortmode", sortMode);
		bundle.putBoolean("isInMtSc", isInMySc);
		return ScheduleDAO.getSortingList(getActivity(), bundle);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The indices go to the binder before swapCursor so rows are bound against the new
		// cursor's columns; a column the cursor lacks gives -1.
		if (cursor != null) {
			binder.setColumnLocation(cursor.getColumnIndex("location_name"));
			binder.setColumnStartTime(cursor.getColumnIndex("start_time"));
			binder.setColumnOnSchedule(cursor.getColumnIndex("on_schedule"));
		}
		// swapCursor does not close the old cursor; the loader owns it.
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Lets go of the cursor before the loader closes it, so the list never reads a closed
		// cursor.
		adapter.swapCursor(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The spacer header reports id -1, so only session rows, whose ids are agenda ids above 0,
		// open the details screen.
		if (id > 0) {
			startActivity(ScheduleDetailsActivity.getIntent(getActivity(), String.valueOf(id), isInMySc));
		}
	}

	@Override
	public void onDestroyView() {
		// registered in onActivityCreated, which runs again for a new view
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myScheduleReceiver);
		super.onDestroyView();
	}

	/**
	 * A session was added to or removed from My Schedule: its icon animates on the reload. My
	 * Schedule's own pages may lose a day or track, so the page on screen asks ScheduleActivity to
	 * rebuild them.
	 */
	private final BroadcastReceiver myScheduleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast can arrive after the fragment is detached, when getActivity and the
			// loader manager can't be used.
			if (!isAdded()) {
				return;
			}
			try {
				// The binder animates the icon of the row with this agenda id; a missing or
				// non-numeric extra makes parseInt throw NumberFormatException (null included),
				// and -1 then matches no row.
				binder.agendaId = Integer.parseInt(intent.getStringExtra(MyScheduleDialog.EXTRA_ID));
			} catch (NumberFormatException e) {
				binder.agendaId = -1;
			}
			// Only the My Schedule page on screen sends "dataChanged", so the activity gets one
			// broadcast rather than one per page; the other My Schedule pages fall through and
			// reload themselves.
			if (isInMySc && getActivity() instanceof ScheduleActivity
					&& ((ScheduleActivity) getActivity()).getCurrentPage() == getArguments().getInt("position")) {
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("dataChanged"));
			} else if (speakerId > 0 || sorting != null) {
				getLoaderManager().restartLoader(LOADER_ID, null, ViewPagerListFragment.this);
			}
		}
	};
}
