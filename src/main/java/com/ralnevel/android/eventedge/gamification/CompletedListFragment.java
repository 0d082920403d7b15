package com.ralnevel.android.eventedge.gamification;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.ralnevel.android.eventedge.BaseCustomListFragment;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;

/**
 * What I have earned (GamificationDAO.getCompletedList): completed tasks and groups, and bonus
 * points, each with its points and date. Shown under the points tiles of the gamification profile.
 */
public class CompletedListFragment extends BaseCustomListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = CompletedListFragment.class.getSimpleName();
    private static final int LOADER_ID = 2;
    private EarnPointListFragment.TaskAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyViewToListFragment(CommonsDAO.getModuleEmptyText(25, getString(R.string.no_entries)),
                R.drawable.blank_leaderboard_indicator);
        adapter = new EarnPointListFragment.TaskAdapter(getActivity(), true);
    }

    @Override
    public void onStart() {
        super.onStart();
        getLoaderManager().restartLoader(LOADER_ID, getArguments(), this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        EarnPointListFragment.openTask(getActivity(), (Cursor) adapter.getItem(position), id);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return GamificationDAO.getCompletedList(getActivity(), args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        // The adapter is set only now, so the spinner shows until the first load.
        if (getListView().getAdapter() == null) {
            setListAdapter(adapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
