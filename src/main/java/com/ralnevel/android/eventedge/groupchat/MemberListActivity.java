/*
 * The attendee query leaves out the ids already in the group through a NOT IN list of placeholders
 * and reruns through one loader on each search. Ticks live in the selected set rather than in the
 * ListView, so they survive every reload; the view binder draws them and a row click toggles them.
 * Save returns the whole set.
 */
package com.ralnevel.android.eventedge.groupchat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.ui.CustomSearchView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Picks the attendees to add to a group: the event's searchable attendees who are not members yet
 * (ADDED_MEMBERS), with search; the picks of SELECTED_MEMBERS start ticked. Save answers RESULT_OK
 * with the ticked ids under SELECTED_MEMBERS.
 */
public class MemberListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		CustomSearchView.SearchViewListener {

	/**
	 * restartLoader reuses this id, so each search replaces the previous query and its cursor.
	 */
	private static final int LOADER_ID = 1;
	/**
	 * Names are first and last name trimmed, and rows whose name is blank are dropped. LIKE
	 * matches a substring. %s is replaced with one placeholder per already-added member.
	 */
	private static final String GET_ATTENDEES = "SELECT profile_id AS _id, TRIM(first_name || ' ' || last_name) AS name "
			+ "FROM acnt_profiles WHERE fk_event_id = ? AND status = 'A' AND searchable = 'Y' "
			+ "AND TRIM(first_name || ' ' || last_name) LIKE ? AND TRIM(first_name || ' ' || last_name) != '' "
			+ "AND profile_id NOT IN (%s) ORDER BY name COLLATE NOCASE";

	/**
	 * A LinkedHashSet keeps no duplicates and keeps insertion order: the caller's picks come
	 * first, then new ticks in tap order. Unticking and ticking again moves an id to the end.
	 */
	private final Set<Integer> selected = new LinkedHashSet<>();
	/**
	 * Never null after onCreate, so onCreateLoader can size its arguments from it.
	 */
	private ArrayList<Integer> added;
	private SimpleCursorAdapter adapter;

	public static Intent getIntent(Context context, ArrayList<Integer> selectedMembers, ArrayList<Integer> addedMembers) {
		Intent intent = new Intent(context, MemberListActivity.class);
		intent.putIntegerArrayListExtra(AddUserGroupActivity.SELECTED_MEMBERS, selectedMembers);
		intent.putIntegerArrayListExtra(AddUserGroupActivity.ADDED_MEMBERS, addedMembers);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.profile_list, getMiddleContent());
		setModuleName(R.string.groupchat_select_members);
		setLeftActionBtn1Resource(R.attr.cancel, false, true);
		setRightActionBtn1Resource(R.attr.save, false, true);

		// Preselected ids stay in the result even when a search hides their rows, because only a
		// tap changes the set.
		ArrayList<Integer> picks = getIntent().getIntegerArrayListExtra(AddUserGroupActivity.SELECTED_MEMBERS);
		if (picks != null) {
			selected.addAll(picks);
		}
		added = getIntent().getIntegerArrayListExtra(AddUserGroupActivity.ADDED_MEMBERS);
		if (added == null) {
			added = new ArrayList<>();
		}

		TextView empty = (TextView) view.findViewById(R.id.profile_list_empty);
		empty.setText(R.string.no_entries);
		// Rows of the multiple-choice layout are CheckedTextViews, which the binder relies on.
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice, null,
				new String[]{"name"}, new int[]{android.R.id.text1}, 0);
		// Draws the tick from the set for each bound row and returns true to skip the default
		// binding.
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				CheckedTextView row = (CheckedTextView) view;
				row.setText(cursor.getString(columnIndex));
				row.setChecked(selected.contains(cursor.getInt(cursor.getColumnIndex("_id"))));
				return true;
			}
		});
		ListView listView = (ListView) view.findViewById(R.id.profile_list);
		listView.setEmptyView(empty);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id is the row's _id, the profile id. Set has only remove(Object), so the cast
				// value is boxed and not taken as an index. A false return means the id wasn't
				// ticked, so it is added: a toggle.
				if (!selected.remove((int) id)) {
					selected.add((int) id);
				}
				// Rebinds the visible rows so their ticks follow the set.
				adapter.notifyDataSetChanged();
			}
		});

		CustomSearchView searchView = (CustomSearchView) view.findViewById(R.id.profile_search);
		searchView.setHint(getString(R.string.search_hint));
		searchView.setSortEnable(false);
		searchView.setSearchListener(this);
		// Null args mean an empty search, and the pattern "%%" matches every name.
		getSupportLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Layout is event id, pattern, then the added ids. Example: added [4, 9] gives four
		// arguments for two placeholders.
		String[] params = new String[added.size() + 2];
		params[0] = EventEdgeApplication.EVENT_ID;
		// Wraps the text for a substring match: "an" becomes "%an%".
		params[1] = "%" + (args == null ? "" : args.getString("searchText", "")) + "%";
		for (int i = 0; i < added.size(); i++) {
			params[i + 2] = String.valueOf(added.get(i));
		}
		return new SQLiteCursorLoader(this, DatabaseUtil.getmOpenHelper(),
				String.format(GET_ATTENDEES, SelectedMemberListFragment.placeholders(added.size())), params);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor leaves the old cursor open, because the loader owns and closes its cursors.
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		adapter.swapCursor(null);
	}

	@Override
	public void onSearch(CharSequence text, int sortingPosition) {
		Bundle args = new Bundle();
		// Trimmed, so surrounding spaces don't prevent a match.
		args.putString("searchText", text.toString().trim());
		getSupportLoaderManager().restartLoader(LOADER_ID, args, this);
	}

	@Override
	public void onSearchClear() {
	}

	@Override
	public void onSort(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onLeftActionButton1Click() {
		// No result is set, so the caller receives RESULT_CANCELED and keeps its own list.
		finish();
	}

	@Override
	public void onLeftActionButton2Click() {
	}

	@Override
	public void onRightActionButton1Click() {
		// Returns every ticked id, including preselected ones hidden by the current search.
		setResult(RESULT_OK, new Intent().putIntegerArrayListExtra(AddUserGroupActivity.SELECTED_MEMBERS,
				new ArrayList<>(selected)));
		finish();
	}

	@Override
	public void onRightActionButton2Click() {
	}
}
