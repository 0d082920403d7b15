/*
 * Shows a searchable list of one feature's attendee profiles from the local database. onCreate
 * sets up a SimpleCursorAdapter with a custom ViewBinder and starts a loader. onCreateLoader
 * builds the SQL arguments from the current search text, and onSearch restarts the loader with new
 * text so the query runs again. The cursor reaches the adapter in onLoadFinished and is let go in
 * onLoaderReset. Each row's id is its profile id, which a tap passes to ProfileDetailActivity.
 */
package com.ralnevel.android.eventedge.profiles;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.ui.CustomSearchView;
import com.ralnevel.android.ui.RoundedImageView;

/**
 * Attendee list (feature 26): the event's active, searchable profiles other than mine, filtered
 * by name or company. A tap opens ProfileDetailActivity.
 */
public class ProfileListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        CustomSearchView.SearchViewListener {

    /**
     * An attendee row has no feature id or the attendee feature's (speakers and exhibitors
     * have profiles too). The search text fills both LIKE patterns.
     */
    private static final String GET_ATTENDEES = "SELECT profile_id AS _id, salutation, first_name, last_name, designation, company, picture "
            + "FROM acnt_profiles WHERE fk_event_id = ? AND status = 'A' AND searchable = 'Y' "
            + "AND first_name || last_name != '' AND profile_id != ? "
            + "AND CAST(IFNULL(NULLIF(fk_feature_id, ''), 26) AS INTEGER) = ? "
            + "AND (first_name || ' ' || last_name LIKE ? OR company LIKE ?) "
            + "ORDER BY first_name COLLATE NOCASE, last_name COLLATE NOCASE";

    /**
     * The only loader; restartLoader reuses this id, so a new search replaces the previous query.
     */
    private static final int LOADER_ID = 1;
    /**
     * The query compares this value with each row's feature id, where an empty or null feature id
     * counts as 26.
     */
    private int featureId = 26;
    private SimpleCursorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.profile_list, getMiddleContent());
        // Without extra_feature_id the screen lists feature 26, and a caller can pass another
        // feature id to list that feature's profiles.
        featureId = getIntent().getIntExtra("extra_feature_id", 26);
        setModuleNameByFeature(featureId);
        setHomeButton();

        TextView empty = (TextView) view.findViewById(R.id.profile_list_empty);
        // The list shows this view whenever the adapter has no rows, which includes the time
        // before the first load finishes.
        empty.setText(CommonsDAO.getModuleEmptyText(featureId, getString(R.string.no_entries)));
        final String imageUrl = UrlUtil.EE_BASE_URL + getString(R.string.profile_image_path);
        // The cursor starts null and arrives through onLoadFinished, and flags 0 leaves requerying
        // to the loader instead of the adapter.
        adapter = new SimpleCursorAdapter(this, R.layout.qr_history_listitem, null,
                new String[]{"salutation", "first_name", "last_name", "designation", "company", "picture"},
                new int[]{R.id.txt_salutation, R.id.txt_fname, R.id.txt_lname, R.id.txt_jobTitle, R.id.txt_company, R.id.iv_userPic}, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // The binder handles every mapped column itself and returns true, so the default
                // binding never runs.
                String value = cursor.getString(columnIndex);
                if (view instanceof RoundedImageView) {
                    RoundedImageView picture = (RoundedImageView) view;
                    picture.setDefaultImageResId(R.drawable.default_people);
                    // An empty picture name passes null, so the default drawable shows.
                    picture.setImageUrl(TextUtils.isEmpty(value) ? null : imageUrl + value, EventEdgeApplication.mImageLoader);
                } else {
                    ((TextView) view).setText(value);
                    // Empty values such as a missing salutation are hidden, and VISIBLE is set
                    // again so that recycled rows show non-empty values.
                    view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
                }
                return true;
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.profile_list);
        listView.setEmptyView(empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is the profile_id column aliased as _id, which the cursor adapter reports
                // as the row id.
                startActivity(ProfileDetailActivity.getIntent(ProfileListActivity.this, String.valueOf(id)));
            }
        });

        CustomSearchView searchView = (CustomSearchView) view.findViewById(R.id.profile_search);
        searchView.setHint(getString(R.string.search_hint));
        // Only searching is used, and onSort does nothing.
        searchView.setSortEnable(false);
        searchView.setSearchListener(this);
        // Starts with no arguments, which onCreateLoader treats as empty search text. After a
        // configuration change, initLoader reconnects to the existing loader and keeps its last
        // search.
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The text is wrapped as a LIKE pattern, so "ana" becomes "%ana%" and matches anywhere in
        // the full name or the company. Empty text gives "%%", which matches any non-null value,
        // and SQLite's LIKE ignores ASCII case.
        String like = "%" + (args == null ? "" : args.getString("searchText", "")) + "%";
        // A null profile id becomes "", so the query binds an empty string rather than a null
        // selection argument.
        String myId = EventEdgeApplication.PROFILE_ID == null ? "" : EventEdgeApplication.PROFILE_ID;
        // The five arguments follow the placeholders in order: the event, my id to exclude, the
        // feature id as text compared after the CAST, then the pattern twice for name and company.
        return new SQLiteCursorLoader(this, DatabaseUtil.getmOpenHelper(), GET_ATTENDEES,
                new String[]{EventEdgeApplication.EVENT_ID, myId, String.valueOf(featureId), like, like});
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor leaves closing the old cursor to the loader, which owns it.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor reference before the loader closes it, so the list no longer reads from
        // it.
        adapter.swapCursor(null);
    }

    @Override
    public void onSearch(CharSequence text, int sortingPosition) {
        Bundle args = new Bundle();
        // Trimmed so that spaces around the typed text do not become part of the pattern.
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
}
