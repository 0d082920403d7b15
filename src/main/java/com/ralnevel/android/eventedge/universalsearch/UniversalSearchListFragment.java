/*
 * Shows the results of a search across modules in a sticky-header list, with a centred no-results
 * text laid over it. onCreateView builds both views in code. onActivityCreated attaches the
 * adapter and starts the loader with the fragment's arguments. The host calls load to rerun the
 * search and setEmptyAdapter to stop it. onCreateLoader sets the searching flag, which decides in
 * onLoadFinished whether an empty cursor shows the no-results text. A tap reads the module id from
 * the adapter's cursor at the tapped position and passes it, with the row id, to
 * ModuleUtil.openDetail.
 */
package com.ralnevel.android.eventedge.universalsearch;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.ModuleUtil;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.ui.CustomTextView;

import java.util.Collections;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Search results of every module under module headers. A tap opens the record's detail screen.
 */
public class UniversalSearchListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = UniversalSearchListFragment.class.getSimpleName();

	/**
	 * Column positions shared by every module query of UniversalSearchDAO.
	 */
	public static final int COLUMN_HEADER = 1;
	public static final int COLUMN_MODULE_ID = 2;
	public static final int COLUMN_TITLE = 3;
	public static final int COLUMN_SUBTITLE = 4;
	public static final int COLUMN_DESCRIPTION = 5;
	public static final int COLUMN_IMAGE_NAME = 6;
	/**
	 * Only in the exhibitor query.
	 */
	public static final int COLUMN_EXHIBITOR_LOCATION = 7;
	public static final int COLUMN_EXHIBITOR_LOCATION_MAP = 8;

	/**
	 * The fragment uses a single loader; load, setEmptyAdapter and the callbacks all refer to it
	 * by this id.
	 */
	private static final int LOADER_ID = 1;

	private UniversalSearchAdapter adapter;
	private StickyListHeadersListView listView;
	private CustomTextView emptyView;
	/**
	 * True when the last onCreateLoader got a real search loader. False when it had to build the
	 * empty loader, so an empty result then shows nothing instead of the no-results text.
	 */
	private boolean searching;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The empty text is added after the list, so when it is visible it draws on top of the
		// list.
		FrameLayout root = new FrameLayout(inflater.getContext());
		listView = new StickyListHeadersListView(inflater.getContext());
		root.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		emptyView = new CustomTextView(inflater.getContext());
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText(R.string.universal_search_no_results);
		// Stays hidden until a finished search comes back with zero rows.
		emptyView.setVisibility(View.GONE);
		root.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter starts with no cursor; rows appear once onLoadFinished hands it one.
		adapter = new UniversalSearchAdapter(getActivity(), null);
		listView.setAdapter(adapter);
		listView.setAreHeadersSticky(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the adapter's current cursor, so a tap follows whatever result is on
				// screen; if moveToPosition fails, nothing opens.
				Cursor cursor = adapter.getCursor();
				if (cursor != null && cursor.moveToPosition(position)) {
					ModuleUtil.openDetail(getActivity(), cursor.getInt(COLUMN_MODULE_ID), id);
				}
			}
		});
		// The first load uses initLoader, so after recreation an existing loader's last result is
		// delivered again instead of querying anew.
		load(false, getArguments());
	}

	/**
	 * Runs the search for the bundle's "searchText"; reload restarts a running search.
	 */
	public void load(boolean reload, Bundle bundle) {
		// restartLoader is used only when a loader exists. On the first call, or after
		// setEmptyAdapter destroyed it, initLoader builds a new one from this bundle.
		if (reload && getLoaderManager().getLoader(LOADER_ID) != null) {
			getLoaderManager().restartLoader(LOADER_ID, bundle, this);
		} else {
			getLoaderManager().initLoader(LOADER_ID, bundle, this);
		}
	}

	/**
	 * Stops any search and empties the list.
	 */
	public void setEmptyAdapter() {
		// The loader is destroyed first so a running query cannot deliver a cursor after the list
		// is cleared.
		getLoaderManager().destroyLoader(LOADER_ID);
		adapter.changeCursor(null);
		emptyView.setVisibility(View.GONE);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		SQLiteCursorLoader loader = UniversalSearchDAO.getSearchCursor(getActivity(), args);
		// Kept in a field because onLoadFinished cannot tell the two kinds of loader apart from
		// the cursor alone.
		searching = loader != null;
		// no text or no searchable module: an empty result
		return searching ? loader : new SQLiteCursorLoader(getActivity(), DatabaseUtil.getmOpenHelper(),
				Collections.<String>emptyList(), Collections.<String[]>emptyList());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.changeCursor(cursor);
		// Example: a real search with 0 rows shows the text. The empty loader's 0-row cursor
		// leaves it hidden because searching is false, and a null cursor hides it too.
		emptyView.setVisibility(searching && cursor != null && cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor the loader is about to release, so the list never reads it afterwards.
		adapter.changeCursor(null);
	}
}
