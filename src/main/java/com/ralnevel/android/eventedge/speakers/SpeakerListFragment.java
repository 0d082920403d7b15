/*
 * Shows speakers through a cursor loader. onCreateLoader packs the module id, schedule id, sort
 * mode and trimmed search text into a bundle for SpeakerDAO.getSpeakerList. onLoadFinished builds
 * the sticky-header adapter on the first result and only swaps cursors after that. Search, sort
 * and a return from the detail screen all go through updateFragment, which restarts the loader so
 * the query runs again with the current values. In schedule mode the search bar is hidden and its
 * listener is never set.
 */
package com.ralnevel.android.eventedge.speakers;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.ui.CustomSearchView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Speaker list: all speakers of a module ("extra_feature_id") with search, sort and A-Z headers,
 * or, with a "scheduleid" argument, the speakers of that session.
 */
public class SpeakerListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        CustomSearchView.SearchViewListener {

    public static final String TAG = SpeakerListFragment.class.getSimpleName();

    /**
     * Cursor columns, as SpeakerDAO.getSpeakerList selects them.
     */
    public static final int INDEX_ID = 0;
    public static final int INDEX_NAME = 1;
    public static final int INDEX_JOB = 2;
    public static final int INDEX_COMPANY = 3;
    public static final int INDEX_IAMGE = 4;
    public static final int INDEX_FAVORITED = 5;
    public static final int INDEX_FEATURED = 6;
    public static final int INDEX_SPEACKING_NOW = 7;
    /**
     * The column the adapter groups rows by under the sticky headers.
     */
    public static final int INDEX_GROUP_BY = 8;

    /**
     * A single loader id, so initLoader and restartLoader always address the same query.
     */
    private static final int LOADER_ID = 40;
    private static final int REQUEST_DETAIL = 10;

    private int featureId = 4;
    private String scheduleId;
    /**
     * The position picked in the speaker_sortby choices; it is 0 until onSort changes it, and it
     * goes to both the query and the adapter.
     */
    private int sortBy = 0;
    private CustomSearchView searchView;
    private StickyListHeadersListView listView;
    private SpeakerStickyHeaderAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_listview_with_search_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The default 4 matches the field. With no arguments at all, featureId stays 4 and
            // scheduleId stays null, which gives the module-wide list.
            featureId = args.getInt("extra_feature_id", 4);
            scheduleId = args.getString("scheduleid");
        }
        View view = getView();
        searchView = (CustomSearchView) view.findViewById(R.id.customSearchView);
        // Session lists can't be searched or sorted, but their searchView is still read in
        // onCreateLoader.
        if (scheduleId != null) {
            searchView.setVisibility(View.GONE);
        } else {
            searchView.setHint(getString(R.string.search_hint));
            searchView.setSortArray(R.array.speaker_sortby);
            searchView.setSearchListener(this);
        }
        View empty = view.findViewById(R.id.empty);
        // Uses the module's own empty text when one is set, otherwise the generic no-entries
        // string.
        createEmptyView((LinearLayout) empty, CommonsDAO.getModuleEmptyText(featureId, getString(R.string.no_entries)),
                R.drawable.blank_user_group_indicator);
        listView = (StickyListHeadersListView) view.findViewById(R.id.listView);
        listView.setEmptyView(empty);
        // initLoader reuses an existing loader with this id instead of querying again.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    /**
     * Reloads the list, e.g. after a favourite changed.
     */
    public void updateFragment() {
        // Calls made while the fragment is not added are dropped.
        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for this request code reloads the list, whatever its result code.
        if (requestCode == REQUEST_DETAIL) {
            updateFragment();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // A fresh bundle is built on every call, so each restart queries with the current filter,
        // sort and search; the bundle argument passed in is ignored.
        Bundle args = new Bundle();
        args.putInt("extra_feature_id", featureId);
        args.putString("scheduleid", scheduleId);
        args.putInt("sort_mode", sortBy);
        args.putString("search", searchView.getText().trim());
        return SpeakerDAO.getSpeakerList(getActivity(), args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (adapter == null) {
            // scheduleId == null tells the adapter whether this is the module-wide list or a
            // session's speakers.
            adapter = new SpeakerStickyHeaderAdapter(getActivity(), this, cursor,
                    UrlUtil.EE_BASE_URL + getString(R.string.speaker_base_image_url), scheduleId == null, featureId);
            adapter.setGroupBy(INDEX_GROUP_BY);
            adapter.setSortBy(sortBy);
            listView.setAdapter(adapter);
        } else {
            // The sort mode is set before the new cursor goes in, so the adapter gets the rows
            // together with the sort they were queried with.
            adapter.setSortBy(sortBy);
            adapter.changeCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // Drops the cursor the loader is about to release, so the adapter stops reading from
            // it.
            adapter.changeCursor(null);
        }
    }

    @Override
    public void onSearch(CharSequence text, int sortingPosition) {
        // Both arguments are ignored: the loader reads the text back from searchView and the sort
        // from sortBy.
        updateFragment();
    }

    @Override
    public void onSearchClear() {
    }

    @Override
    public void onSort(AdapterView<?> parent, View view, int position, long id) {
        // Picking the second sort entry sets sortBy to 1 and reloads the list.
        sortBy = position;
        updateFragment();
    }
}
