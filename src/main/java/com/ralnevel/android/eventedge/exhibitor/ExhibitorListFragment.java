/*
 * Shows one exhibitor list through a cursor loader. The fragment's arguments bundle holds the tab,
 * search text, sort mode and feature id, and is handed whole to ExhibitorDAO.getExhibitorListNew
 * as the loader's args. A SimpleCursorAdapter maps six cursor columns onto the row layout, and a
 * custom binder turns them into a logo, a favourite star, a group header and texts. A tap opens
 * the exhibitor's detail screen by row id.
 */
package com.ralnevel.android.eventedge.exhibitor;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.ralnevel.android.eventedge.BaseCustomListFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.eventedge.util.UrlUtil;

/**
 * One exhibitor tab (featured, all or favourites), grouped under the first letter of the name or
 * under the category. The search text and sort come through reloadFragment, which may arrive
 * before the fragment is shown; the list is reloaded on every resume so favourites stay current.
 */
public class ExhibitorListFragment extends BaseCustomListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * One loader per fragment; restartLoader with this id replaces the previous query.
	 */
	private static final int LOADER_ID = 1;

	private SimpleCursorAdapter adapter;
	/**
	 * When the event setting allow_map_in_exhibitor is on, the description line shows location_map
	 * instead of exhibitor_location, and the detail screen receives the same flag.
	 */
	private boolean allowMap;
	private String imageUrl;

	public static ExhibitorListFragment newInstance(Constants.ListTab tab, int sortMode, int featureId) {
		ExhibitorListFragment fragment = new ExhibitorListFragment();
		Bundle args = new Bundle();
		args.putSerializable("extra_list_tab", tab);
		args.putInt("sort_mode", sortMode);
		args.putInt("extra_feature_id", featureId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Stores the new query in the arguments, so both an immediate restart and the next onResume
	 * use it. Before onActivityCreated has built the adapter, only the arguments change, and the
	 * first onResume loads them.
	 */
	public void reloadFragment(String search, int sortMode, int featureId) {
		getArguments().putString("search", search);
		getArguments().putInt("sort_mode", sortMode);
		getArguments().putInt("extra_feature_id", featureId);
		if (adapter != null) {
			getLoaderManager().restartLoader(LOADER_ID, getArguments(), this);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		allowMap = EventSettings.getBoolean("allow_map_in_exhibitor", EventEdgeApplication.EVENT_ID);
		imageUrl = UrlUtil.EE_BASE_URL + getString(R.string.exhibitor_image_url);
		// The cursor starts null and onLoadFinished swaps in each result. The sixth view id
		// receives the favorited column, which the binder turns into visibility instead of text.
		adapter = new SimpleCursorAdapter(getActivity(), R.layout.thumb_list_item, null,
				new String[]{"groupby", "exhibitor_logo", "exhibitor_name", "category_name",
						allowMap ? "location_map" : "exhibitor_location", "favorited"},
				new int[]{R.id.txtLabel, R.id.iv_otherPic, R.id.txtTitle, R.id.txtSubTitle, R.id.txtDescription,
						R.id.ivFavorite}, 0);
		adapter.setViewBinder(viewBinder);
		setListAdapter(adapter);
		setEmptyText(CommonsDAO.getModuleEmptyText(getArguments().getInt("extra_feature_id"),
				getString(R.string.no_entries)), null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// restartLoader, rather than initLoader, forces a fresh query on each resume, so a
		// favourite changed on the detail screen shows when the user returns.
		getLoaderManager().restartLoader(LOADER_ID, getArguments(), this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return ExhibitorDAO.getExhibitorListNew(getActivity(), args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// id is the row's _id value, a column SimpleCursorAdapter requires the query to provide.
		startActivity(ExhibitorDetailActivity.getIntent(getActivity(), id, allowMap));
	}

	private final SimpleCursorAdapter.ViewBinder viewBinder = new SimpleCursorAdapter.ViewBinder() {
		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			// Every column is first read as text; the favourite case reads the same column again
			// as an int.
			String value = cursor.getString(columnIndex);
			switch (view.getId()) {
				case R.id.iv_otherPic:
					NetworkImageView logo = (NetworkImageView) view;
					logo.setDefaultImageResId(R.drawable.shape_flat_gray_light);
					// An empty logo name passes null instead of a URL made of the bare base path.
					logo.setImageUrl(TextUtils.isEmpty(value) ? null : imageUrl + value, EventEdgeApplication.mImageLoader);
					return true;
				case R.id.ivFavorite:
					// Only a value of exactly 1 shows the star.
					view.setVisibility(cursor.getInt(columnIndex) == 1 ? View.VISIBLE : View.GONE);
					return true;
				case R.id.txtLabel:
					// a header above the first row of each group
					int position = cursor.getPosition();
					// Compares the value with the row above. For example, rows A, A, B get the
					// headers A, none, B. The cursor is then moved back, because the adapter goes
					// on reading this row's other columns from it.
					if (position > 0 && cursor.moveToPosition(position - 1)) {
						String previous = cursor.getString(columnIndex);
						cursor.moveToPosition(position);
						if (TextUtils.equals(previous, value)) {
							value = null;
						}
					}
					break;
				case R.id.txtSubTitle:
					// In category order the subtitle, which holds category_name, is cleared.
					if (getArguments().getInt("sort_mode") == ExhibitorActivity.BY_CATEGORY) {
						value = null;
					}
					break;
			}
			((TextView) view).setText(value);
			// Any text view left with a null or empty value collapses, which is how repeated
			// headers and the category subtitle disappear.
			view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
			return true;
		}
	};
}
