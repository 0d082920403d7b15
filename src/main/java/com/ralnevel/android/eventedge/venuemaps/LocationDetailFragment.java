/*
 * Lists the locations of one venue inside VenueDetailsActivity and passes a tapped location's id
 * back to that activity. onActivityCreated stores the host activity, reads "venueID" from the
 * arguments and then starts the loader. onCreateLoader queries VenueMapsDAO for that venue. The
 * first onLoadFinished builds the adapter and list setup; later loads only swap the cursor.
 */
package com.ralnevel.android.eventedge.venuemaps;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnevel.android.eventedge.BaseCustomListFragment;
import com.ralnevel.android.eventedge.publicis_media2018.R;

public class LocationDetailFragment extends BaseCustomListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	public static String TAG = LocationDetailFragment.class.getSimpleName();
	SimpleCursorAdapter adapter;
	VenueDetailsActivity venueDetailsActivity;
	String venueID;
	/**
	 * initLoader and restartLoader share this id, so a forced refresh replaces the same loader.
	 */
	final static int LOADER_ID = 51;
	Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list stays hidden from init until the first load finishes.
		init();
		handleArguements();
		setEmptyTextColor(Color.DKGRAY);
		setEmptyText(getString(R.string.venuemap_noloc), null);
		load(false, null);
	}

	private void handleArguements() {
		Bundle data = getArguments();
		// Requires arguments carrying "venueID"; null arguments throw here.
		venueID = data.getString("venueID");
	}

	private void init() {
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		venueDetailsActivity = (VenueDetailsActivity) getActivity();
		setListShown(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * forceRefresh discards the existing loader via restartLoader, while initLoader reuses one;
	 * forceLoad makes the query run in both cases. Failures are printed and swallowed.
	 */
	public void load(boolean forceRefresh, Bundle bundle) {
		try {
			if (forceRefresh) {
				getLoaderManager().restartLoader(LOADER_ID, bundle, this)
						.forceLoad();
			} else {
				getLoaderManager().initLoader(LOADER_ID, bundle, this)
						.forceLoad();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle bundle) {
		// A bundle from a forced reload overrides the argument's venue id; the initial null bundle
		// keeps it.
		if (bundle != null) {
			venueID = bundle.getString("venueID");
		}
		Loader<Cursor> loader = VenueMapsDAO.getLocationData(getActivity(),
				venueID);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
		setListShownNoAnimation(true);
		// The adapter is built once; later results replace its cursor.
		if (adapter == null) {
			initAdapter(cursor);
		} else {
			adapter.changeCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		adapter.changeCursor(null);
	}

	private void initAdapter(Cursor cursor) {

		String[] from = { "location_name" };
		int[] to = { R.id.txt_location };

		adapter = new SimpleCursorAdapter(getActivity(),
				R.layout.venuemap_drawer_item, cursor, from, to, 0);

		ListView listView = (getListView());
		listView.setDividerHeight(1);
		listView.setBackgroundColor(Color.WHITE);
		// This empty header shifts every list position by one, which the click handler corrects.
		View vv = new View(getActivity());
		listView.addHeaderView(vv);
		listView.setHeaderDividersEnabled(true);
		listView.setOnItemClickListener(itemClickListener);

		setListAdapter(adapter);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> adapterView,
				View clickedView, final int position, final long id) {

			if (getActivity() != null
					&& getActivity() instanceof VenueDetailsActivity) {

				Cursor cursor = (Cursor) adapterView
						.getItemAtPosition(position);

				// An empty cursor fails moveToFirst, so the click is ignored.
				if (cursor.moveToFirst()) {

					// List positions include the header view
					cursor.moveToPosition(position
							- getListView().getHeaderViewsCount());
					((VenueDetailsActivity) getActivity()).showLocation(cursor
							.getLong(cursor.getColumnIndex("location_id")));

				}
			}

		}
	};
}
