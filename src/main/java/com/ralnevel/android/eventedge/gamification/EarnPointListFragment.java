/*
 * Builds the list from a loader over GamificationDAO.getEarnPointList. The loader's arguments are
 * the fragment's own Bundle: newInstance fills it, the search and sort callbacks rewrite it, and
 * every restart of loader 1 reads it again. Rows come from the shared TaskAdapter, which also
 * renders CompletedListFragment's rows when built with completed set, and openTask is the click
 * routing both lists use. The adapter starts without a cursor and receives each load in
 * onLoadFinished.
 */
package com.ralnevel.android.eventedge.gamification;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.DateUtil2;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.ui.CustomSearchView;
import com.ralnevel.android.ui.RoundedImageView;

/**
 * The tasks and task groups that can still be done (GamificationDAO.getEarnPointList), with search
 * and sorting; with "arg_parent_id" the open sub-tasks of one group ("arg_sub_task": no search bar,
 * since the DAO ignores search there). A task opens its detail, a group its sub-task list.
 */
public class EarnPointListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        CustomSearchView.SearchViewListener {

    public static final String TAG = EarnPointListFragment.class.getSimpleName();
    private static final int LOADER_ID = 1;
    private TaskAdapter adapter;

    /**
     * The keys are the ones GamificationDAO.getEarnPointList reads.
     */
    public static EarnPointListFragment newInstance(int sortFlag, String searchText, long parentId) {
        // This method does not set "arg_sub_task", so instances built here keep the search bar
        // unless a caller adds the flag to the arguments.
        Bundle args = new Bundle();
        args.putInt("sortFlag", sortFlag);
        args.putString("searchText", searchText);
        args.putLong("arg_parent_id", parentId);
        EarnPointListFragment fragment = new EarnPointListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_list, container, false);
        Bundle args = getArguments();
        CustomSearchView searchView = (CustomSearchView) view.findViewById(R.id.profile_search);
        // The arguments must be non-null, as newInstance sets them; a missing "arg_sub_task" reads
        // as false.
        if (args.getBoolean("arg_sub_task")) {
            searchView.setVisibility(View.GONE);
        } else {
            searchView.setHint(getString(R.string.search_hint));
            searchView.setSortArray(R.array.gamification_sort);
            // The stored sort position is shown, so the spinner matches the order the loader uses.
            searchView.setSortingPosition(args.getInt("sortFlag"));
            searchView.setSearchListener(this);
        }
        TextView empty = (TextView) view.findViewById(R.id.profile_list_empty);
        empty.setText(CommonsDAO.getModuleEmptyText(25, getString(R.string.no_entries)));
        adapter = new TaskAdapter(getActivity(), false);
        ListView listView = (ListView) view.findViewById(R.id.profile_list);
        // The empty view shows whenever the adapter has no rows, including before the first load.
        listView.setEmptyView(empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the row's cursor and the item id, which CursorAdapter takes from the
                // cursor's _id column.
                openTask(getActivity(), (Cursor) adapter.getItem(position), id);
            }
        });
        return view;
    }

    /**
     * Reloads on every start, so a task completed on the detail screen leaves the list.
     */
    @Override
    public void onStart() {
        super.onStart();
        getLoaderManager().restartLoader(LOADER_ID, getArguments(), this);
    }

    /**
     * Groups ("G") open their sub-tasks, tasks their detail; bonus rows ("B", id -1) open nothing.
     */
    static void openTask(Context context, Cursor cursor, long id) {
        // Type is compared exactly and case-sensitively, so any value other than "G" or "T" starts
        // nothing.
        String type = cursor.getString(cursor.getColumnIndex("Type"));
        if ("G".equals(type)) {
            context.startActivity(GamificationSubTaskActivity.getIntent(context, id));
        } else if ("T".equals(type)) {
            context.startActivity(GamificationDetailActivity.getIntent(context, id));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return GamificationDAO.getEarnPointList(getActivity(), args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor returns the previous cursor without closing it, which leaves closing to the
        // loader that owns it.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor when the loader resets, so the adapter never reads a closed one.
        adapter.swapCursor(null);
    }

    @Override
    public void onSearch(CharSequence text, int sortingPosition) {
        // Writing into the arguments keeps the search across later loader restarts, including the
        // one in onStart. Surrounding spaces are trimmed, so "  tea " searches for "tea".
        getArguments().putString("searchText", text.toString().trim());
        getLoaderManager().restartLoader(LOADER_ID, getArguments(), this);
    }

    @Override
    public void onSearchClear() {
    }

    @Override
    public void onSort(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes R.array.gamification_sort and is stored as sortFlag for the loader.
        getArguments().putInt("sortFlag", position);
        getLoaderManager().restartLoader(LOADER_ID, getArguments(), this);
    }

    /**
     * Rows of the open and the completed task lists: image, name, description (a group shows its
     * task count), points, and the time left or the completion date.
     */
    static class TaskAdapter extends CursorAdapter {
        /**
         * True for the completed list: rows then show the earned date and never the featured tag.
         */
        private final boolean completed;
        private final TaskRemainTimeFormatter remainTimeFormatter;
        private final String imageUrl;

        TaskAdapter(Context context, boolean completed) {
            super(context, null, 0);
            this.completed = completed;
            this.remainTimeFormatter = new TaskRemainTimeFormatter(context);
            this.imageUrl = UrlUtil.EE_BASE_URL + context.getString(R.string.task_image_path);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.gamification_task_listitem, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String image = cursor.getString(cursor.getColumnIndex("image"));
            RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.taskImage);
            // An empty image name hides the view and passes a null URL instead of the bare base
            // path.
            imageView.setVisibility(TextUtils.isEmpty(image) ? View.GONE : View.VISIBLE);
            imageView.setImageUrl(TextUtils.isEmpty(image) ? null : imageUrl + image, EventEdgeApplication.mImageLoader);
            ((TextView) view.findViewById(R.id.txtTitle)).setText(cursor.getString(cursor.getColumnIndex("task_name")));

            String description = cursor.getString(cursor.getColumnIndex("task_description"));
            // For a group, the task count replaces the description: a Count of 3 gives "3 "
            // followed by the plural form of gamification_tag_tasks for 3.
            if ("G".equals(cursor.getString(cursor.getColumnIndex("Type")))) {
                int count = cursor.getInt(cursor.getColumnIndex("Count"));
                description = count + " " + context.getResources().getQuantityString(R.plurals.gamification_tag_tasks, count);
            }
            setText(view, R.id.txtTaskDescription, description);

            String points = cursor.getString(cursor.getColumnIndex("point_value"));
            // An empty point value hides the points line instead of formatting an empty amount.
            setText(view, R.id.txtPoint, TextUtils.isEmpty(points) ? null : context.getString(R.string.gamification_points_value, points));

            String time;
            if (completed) {
                time = null;
                try {
                    // The completion time is parsed with the server-time database parser and
                    // reformatted for display. A missing or unparsable value leaves time null,
                    // which hides the line.
                    time = context.getString(R.string.lblEarned, DateUtil2.getGamificationDisplayFormat(context)
                            .format(DateUtil2.getDbDateParserForServerTime().parse(cursor.getString(cursor.getColumnIndex("complete_time")))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Open rows show the time left until end_time, as TaskRemainTimeFormatter renders
                // it.
                time = remainTimeFormatter.format(cursor.getString(cursor.getColumnIndex("end_time")));
            }
            setText(view, R.id.txtTime, time);

            TextView tag = (TextView) view.findViewById(R.id.txtPointTag);
            // Featured is matched on "Y" in any case and only in the open list. Otherwise the tag
            // is hidden, which also resets recycled rows.
            if (!completed && "Y".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("featured")))) {
                tag.setVisibility(View.VISIBLE);
                tag.setText(R.string.gamification_tag_featured);
                tag.setBackgroundColor(ContextCompat.getColor(context, R.color.color_gamification_red));
            } else {
                tag.setVisibility(View.GONE);
            }
        }

        static void setText(View row, int id, String text) {
            TextView textView = (TextView) row.findViewById(id);
            textView.setText(text);
            // Text that is empty or equals "null" in any case hides the view, so a literal "null"
            // never shows. The leaderboard rows use this helper too.
            textView.setVisibility(TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text) ? View.GONE : View.VISIBLE);
        }
    }
}
