/*
 * Both id lists travel in the arguments bundle from newInstance. onActivityCreated builds the
 * one-line adapter and starts the loader with them, and load lets the host supply new lists later.
 * onCreateLoader merges the lists into one de-duplicated set of ids and binds them into an IN
 * query, so the cursor holds each profile once, sorted by name. onLoadFinished shows that cursor
 * and reports its row count as the group's total.
 */
package com.ralnevel.android.eventedge.groupchat;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;

import com.ralnevel.android.eventedge.BaseCustomListFragment;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of the group being made or edited: the profiles already in it (ADDED_MEMBERS) and the
 * newly picked ones (SELECTED_MEMBERS), by name. Each load reports the count to AddUserGroupActivity.
 */
public class SelectedMemberListFragment extends BaseCustomListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final int LOADER_ID = 1;
	/**
	 * %s is filled only by placeholders, so the ids are bound as arguments and the IN list has
	 * exactly one ? per id.
	 */
	private static final String GET_MEMBERS = "SELECT profile_id AS _id, TRIM(first_name || ' ' || last_name) AS name "
			+ "FROM acnt_profiles WHERE profile_id IN (%s) ORDER BY name COLLATE NOCASE";
	private SimpleCursorAdapter adapter;

	public static SelectedMemberListFragment newInstance(ArrayList<Integer> selectedMembers, ArrayList<Integer> addedMembers) {
		Bundle args = new Bundle();
		args.putIntegerArrayList(AddUserGroupActivity.SELECTED_MEMBERS, selectedMembers);
		args.putIntegerArrayList(AddUserGroupActivity.ADDED_MEMBERS, addedMembers);
		SelectedMemberListFragment fragment = new SelectedMemberListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyViewToListFragment(R.string.no_entries, R.drawable.blank_user_group_indicator);
		adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
				new String[]{"name"}, new int[]{android.R.id.text1}, 0);
		// load uses the same loader id, so later calls act on this one loader.
		getLoaderManager().initLoader(LOADER_ID, getArguments(), this);
	}

	/**
	 * Lists the members the bundle names; restart reloads even when a list is already shown.
	 */
	public void load(boolean restart, Bundle bundle) {
		if (restart) {
			// restartLoader drops the old loader and builds a new one from this bundle. initLoader
			// keeps an existing loader with its first bundle, so new lists take effect only
			// through the restart branch.
			getLoaderManager().restartLoader(LOADER_ID, bundle, this);
		} else {
			getLoaderManager().initLoader(LOADER_ID, bundle, this);
		}
	}

	/**
	 * "?,?,?" for n values (IN () is valid SQLite and matches nothing).
	 */
	static String placeholders(int n) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < n; i++) {
			builder.append(i == 0 ? "?" : ",?");
		}
		return builder.toString();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		List<String> ids = new ArrayList<>();
		// Selected ids go first, then added ones, and an id in both lists is kept once. For
		// example, selected [5, 7] and added [7, 9] give "5", "7", "9" and the query IN (?,?,?).
		for (String key : new String[]{AddUserGroupActivity.SELECTED_MEMBERS, AddUserGroupActivity.ADDED_MEMBERS}) {
			ArrayList<Integer> members = args == null ? null : args.getIntegerArrayList(key);
			for (int i = 0; members != null && i < members.size(); i++) {
				if (!ids.contains(String.valueOf(members.get(i)))) {
					ids.add(String.valueOf(members.get(i)));
				}
			}
		}
		return new SQLiteCursorLoader(getActivity(), DatabaseUtil.getmOpenHelper(),
				String.format(GET_MEMBERS, placeholders(ids.size())), ids.toArray(new String[ids.size()]));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
		// The adapter is attached only on the first load; later loads just swap the cursor.
		if (getListView().getAdapter() == null) {
			setListAdapter(adapter);
		}
		if (getActivity() instanceof AddUserGroupActivity && cursor != null) {
			((AddUserGroupActivity) getActivity()).setAddedTotalCount(cursor.getCount());
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}
}
