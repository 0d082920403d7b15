/*
 * Lists a feature's surveys in a sticky-header list with search and sort, loading rows from
 * SurveyDAO.getAllSurveys through a support Loader. onCreate builds the views before calling
 * initLoader, so the adapter and search view exist when loader callbacks arrive. Later searches,
 * sort changes and an OK result from a child screen restart the same loader with the current
 * search text, sort position and feature id. Tapping a row opens the sub list or the survey start
 * screen, both with request code 11. A returned survey id for feature 12 then triggers bonus
 * points.
 */
package com.ralnevel.android.eventedge.survey;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.CroutonUtil;
import com.ralnevel.android.ui.CustomSearchView;

import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SurveyMainListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		CustomSearchView.SearchViewListener {

	/**
	 * One id is used for both the initial load and restarts, so a restart replaces the running
	 * query instead of adding a second one.
	 */
	private static final int LOADER_ID = 1;
	private ImageView e_imageView;
	private TextView e_textView;

	private AllSurveyStickyHeaderAdpter adapter;
	private CustomSearchView searchView;
	private int featureId;

	private StickyListHeadersListView stickyList;
	/**
	 * Index of the chosen item in the sort list; it starts at 0 and is updated by onSort.
	 */
	private int sortBy = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		getSupportLoaderManager().initLoader(LOADER_ID, null, this);
	}

	private void init() {
		View view = inflater.inflate(R.layout.common_listview_with_search_layout, getMiddleContent());
		Bundle bundle = getIntent().getExtras();

		// featureId stays 0 when the extra is absent. The default of 12 applies only when the key
		// is present but does not hold an int.
		if (bundle != null && bundle.containsKey("extra_feature_id")) {
			featureId = bundle.getInt("extra_feature_id", 12);
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("feature_id", String.valueOf(featureId));

		FlurryAgent.logEvent("SurveyNum", map);
		AnalyticsUtil.logEvent("SurveyNum", map);

		setModuleNameByFeature(featureId);
		setHomeButton();

		LinearLayout empty = (LinearLayout) view.findViewById(R.id.empty);
		e_imageView = (ImageView) empty.findViewById(R.id.img_blank);
		e_textView = (TextView) empty.findViewById(R.id.txt_err);
		stickyList = (StickyListHeadersListView) view.findViewById(R.id.listView);

		// The adapter starts without a cursor; rows arrive later through onLoadFinished.
		adapter = new AllSurveyStickyHeaderAdpter(this, null, sortBy);
		stickyList.setAdapter(adapter);
		stickyList.setOnItemClickListener(onItemClickListener);
		stickyList.setDrawingListUnderStickyHeader(true);
		stickyList.setAreHeadersSticky(true);
		stickyList.setEmptyView(empty);
		// This must run after e_imageView and e_textView are looked up above, because it writes to
		// them.
		setEmptyViewToListFragment(CommonsDAO.getModuleEmptyText(featureId, getString(R.string.no_entries)), R.drawable.blank_survey_indicator);

		searchView = (CustomSearchView) view.findViewById(R.id.customSearchView);
		searchView.setHint(getString(R.string.search_hint));
		searchView.setSortArray(R.array.survey_new_sortby);
		searchView.setSearchListener(this);

	}

	private void setEmptyViewToListFragment(String emptyStringResource, int emptyDrawable) {
		e_imageView.setImageResource(emptyDrawable);
		e_textView.setText(emptyStringResource);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			Cursor cursor = adapter.getCursor();

			if (cursor != null) {

				cursor.moveToPosition(position);
				// A has_connection value of 1 sends the user to the sub list; any other value
				// opens the start screen for that survey.
				boolean hasConnection = cursor.getInt(cursor.getColumnIndex("has_connection")) == 1;

				if (hasConnection) {
					Intent intent = new Intent(SurveyMainListActivity.this, SurveySubListActivity.class);
					intent.putExtra("extra_feature_id", featureId);
					// The list's item id for the tapped row is passed on as extra_id.
					intent.putExtra("extra_id", id);
					startActivityForResult(intent, 11);
				} else {
					startActivityForResult(SurveyStartActivity.getIntent(SurveyMainListActivity.this, id),
							11);
				}
			}

		}
	};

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from request 11 reloads the list. load reads the search view, which
		// init has already set up.
		if (requestCode == 11 && resultCode == RESULT_OK) {
			load();
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null && bundle.containsKey(SurveyStartActivity.EXTRA_SURVEY_ID)) {
					long surveyId = bundle.getLong(SurveyStartActivity.EXTRA_SURVEY_ID);

					// Bonus points are claimed only for feature 12 and a positive survey id, with
					// the id passed as text and an exact rule match.
					if (surveyId > 0 && featureId == 12) {
						CroutonUtil.consumeBonusPoints(this, 8, String.valueOf(surveyId),
								CroutonUtil.RuleMatch.Exact);
					}
				}
			}

		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The first load passes null args, so the defaults are built here: empty search, the
		// current sort and the feature id. Restarts always supply their own bundle.
		if (args == null) {
			args = new Bundle();
			args.putString("searchText", "");
			args.putInt("sortFlag", sortBy);
			args.putInt("extra_feature_id", featureId);
		}
		return SurveyDAO.getAllSurveys(this, args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Assumes the loader delivers a non-null cursor. Headers are turned on only for sort
		// position 2; for example, choosing the third sort item shows them.
		cursor.moveToFirst();
		adapter.setSortBy(sortBy);
		adapter.setShowHeader(sortBy == 2);
		adapter.changeCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releases the adapter's reference so the loader can close the old cursor.
		adapter.changeCursor(null);
	}

	private void load() {

		Bundle bundle = new Bundle();
		bundle.putString("searchText", searchView.getText());
		bundle.putInt("sortFlag", sortBy);
		bundle.putInt("extra_feature_id", featureId);
		getSupportLoaderManager().restartLoader(LOADER_ID, bundle, this);

	}

	@Override
	public void onSearch(CharSequence s, int sortBy) {
		// The sortBy argument is not used; the sort position last stored by onSort is sent
		// instead.
		load();
	}

	@Override
	public void onSearchClear() {

	}

	@Override
	public void onSort(AdapterView<?> parent, View view, int position, long id) {
		sortBy = position;
		load();
	}

}
