/*
 * Shows the documents of one feature in a sticky-header list fed by a cursor loader.
 * onCreateLoader packs the trimmed search text, the sort position and the feature id into the
 * query arguments. Every search, sort change or return from an opened document restarts that
 * loader. The adapter reads each row's group_by column according to sortMode to build headers, and
 * shows a share button only on downloaded rows. A row tap hands its id to TransparentActivity, and
 * the share button finds the local copy through DownloadFileTask.getLocalFile.
 */
package com.ralnevel.android.eventedge.materials;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.ModuleUtil;
import com.ralnevel.android.ui.CustomSearchView;

import java.io.File;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Documents module (feature 11 or an extra copy): the documents grouped by name, category or
 * download state, with search. A tap downloads and opens the file; a downloaded one can be shared.
 */
public class MaterialListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        CustomSearchView.SearchViewListener {

    /**
     * initLoader and restartLoader must use the same id so a restart replaces this query.
     */
    private static final int LOADER_ID = 41;

    /**
     * Defaults to 11, the documents feature; the intent extra can select another feature that uses
     * this screen.
     */
    private int featureId = 11;
    /**
     * Sort spinner position: 0 groups by the group_by text, 1 by category, 2 by download state, as
     * read in getHeaderText.
     */
    private int sortMode = 0;
    /**
     * Set on a row tap and cleared in onResume, so only a return from an opened document reloads
     * the list.
     */
    private boolean isFileOpened;
    private CustomSearchView searchView;
    private MaterialAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra keeps feature 11.
        featureId = getIntent().getIntExtra("extra_feature_id", 11);
        setHomeButton();
        setModuleNameByFeature(featureId);
        startFlipping();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("feature_id", String.valueOf(featureId));
        FlurryAgent.logEvent("MaterialNum", params);
        AnalyticsUtil.logEvent("MaterialNum", params);

        View view = inflater.inflate(R.layout.common_listview_with_search_layout, getMiddleContent());
        searchView = (CustomSearchView) view.findViewById(R.id.customSearchView);
        searchView.setHint(getString(R.string.search_hint));
        searchView.setSortArray(R.array.material_sortby);
        searchView.setSearchListener(this);
        View empty = view.findViewById(R.id.empty);
        ((ImageView) empty.findViewById(R.id.img_blank)).setImageResource(R.drawable.blank_about_indicator);
        ((TextView) empty.findViewById(R.id.txt_err)).setText(
                CommonsDAO.getModuleEmptyText(featureId, getString(R.string.no_entries)));
        // The list shows this view whenever the adapter has no rows, including before the first
        // cursor arrives.
        StickyListHeadersListView listView = (StickyListHeadersListView) view.findViewById(R.id.listView);
        listView.setEmptyView(empty);
        adapter = new MaterialAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                isFileOpened = true;
                // CursorAdapter reports the cursor's _id column as the id, so the query has to
                // carry the document id there for TransparentActivity.
                startActivity(TransparentActivity.getIntent(MaterialListActivity.this, id));
            }
        });
        // searchView is created above, because onCreateLoader reads its text.
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from a download: its state is shown
        if (isFileOpened) {
            isFileOpened = false;
            load();
        }
    }

    private void load() {
        getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Bundle args = new Bundle();
        // Trimming makes a query of only spaces count as no search.
        args.putString("search", searchView.getText().trim());
        args.putInt("sort_mode", sortMode);
        args.putString("extra_feature_id", String.valueOf(featureId));
        return MaterialsDAO.getMaterialsList(this, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor leaves the old cursor open for the loader to manage.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onSearch(CharSequence text, int sortingPosition) {
        // The position argument is ignored; the sort comes from sortMode, which onSort keeps.
        load();
    }

    @Override
    public void onSearchClear() {
    }

    @Override
    public void onSort(AdapterView<?> parent, View view, int position, long id) {
        // Stored before reloading because onCreateLoader and getHeaderText both read it.
        sortMode = position;
        load();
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

    private class MaterialAdapter extends CursorAdapter implements StickyListHeadersAdapter {

        MaterialAdapter(Context context) {
            // Starts with no cursor until the first load; flags 0 turns off automatic requery
            // because the loader does the refreshing.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.screens9a_list_item, parent, false);
            NetworkImageView icon = (NetworkImageView) view.findViewById(R.id.img_icon);
            icon.setImageResource(R.drawable.ic_module_materials);
            ImageView share = (ImageView) view.findViewById(R.id.ivAction);
            share.setImageResource(R.drawable.ic_share);
            // One listener serves every row; bindView puts the row's file column in the tag it
            // reads.
            share.setOnClickListener(shareClickListener);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view.findViewById(R.id.txt_title)).setText(cursor.getString(cursor.getColumnIndex("title")));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            TextView txtDetail = (TextView) view.findViewById(R.id.txt_detail);
            txtDetail.setText(description);
            // An empty or null description hides the detail line instead of leaving a blank gap.
            txtDetail.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
            View share = view.findViewById(R.id.ivAction);
            share.setTag(cursor.getString(cursor.getColumnIndex("file")));
            // Only a download_status of 1 shows the share button.
            share.setVisibility(cursor.getInt(cursor.getColumnIndex("download_status")) == 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_speaker, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.txtLabel)).setText(getHeaderText(position));
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // The header id is the hash of the header text, so consecutive rows with the same text
            // share one header.
            return getHeaderText(position).hashCode();
        }

        /**
         * The row's group: first letter, category ("Other" without one), or download state.
         */
        private String getHeaderText(int position) {
            // getItem moves the cursor to position and returns it, so the column reads below are
            // for that row.
            Cursor cursor = (Cursor) getItem(position);
            String group = cursor.getString(cursor.getColumnIndex("group_by"));
            if (sortMode == 1) {
                // A group equal to EMPTY_CATEGORY is shown as EMPTY_CATEGORY_LABLE; other
                // categories are shown as stored.
                return MaterialsDAO.EMPTY_CATEGORY.equals(group) ? MaterialsDAO.EMPTY_CATEGORY_LABLE : group;
            } else if (sortMode == 2) {
                // A group of "1" reads as downloaded; any other value, null included, reads as not
                // downloaded.
                return getString("1".equals(group) ? R.string.screens9a_downloaded : R.string.screens9a_not_downloaded);
            }
            // Null becomes "" so getHeaderId can hash it.
            return group == null ? "" : group;
        }
    }

    private final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            File file = DownloadFileTask.getLocalFile((String) v.getTag());
            // Without a recorded copy on disk the tap does nothing.
            if (file != null) {
                ModuleUtil.shareViaIntent(MaterialListActivity.this, file.getPath());
            }
        }
    };
}
