/*
 * Shows the sub-surveys of one survey in a sticky-header list, under the survey's title and either
 * its closing date or the date it was added. init reads the feature id and survey id from the
 * intent, fills the header, and wires the adapter, the empty view and the search box. onCreate
 * then starts a loader whose cursor comes from SurveyDAO.getSubSurveys and is swapped into the
 * adapter. Tapping a row opens SurveyStartActivity with request code 11. A RESULT_OK return
 * reloads the list and, for feature 12, can award bonus points. Each search restarts the same
 * loader with the current search text.
 */
package com.ralnevel.android.eventedge.survey;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.CroutonUtil;
import com.ralnevel.android.eventedge.util.DateUtil2;
import com.ralnevel.android.ui.CustomSearchView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SurveySubListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        CustomSearchView.SearchViewListener
{

    private static final int LOADER_ID = 1;
    private int featureId;
    private long surveyId;

    private TextView e_textView;
    private ImageView e_imageView;

    private SubSurveyStickyHeaderAdpter adapter;
    private CustomSearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // init must run before initLoader, because onCreateLoader reads surveyId and
        // onLoadFinished writes into the adapter, and both are set up inside init.
        init();
        setBackButton();
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    private void init()
    {
        View mainContentView = inflater.inflate(R.layout.survey_sublist_layout, getMiddleContent());

        Bundle extras = getIntent().getExtras();
        // Both ids are read only when the feature id key is present; otherwise featureId and
        // surveyId stay 0, and survey id 0 is what gets looked up and queried.
        if (extras != null && extras.containsKey("extra_feature_id"))
        {
            featureId = extras.getInt("extra_feature_id");
            surveyId = extras.getLong("extra_id");
        }
        SurveyVO surveyItem = SurveyDAO.getSurveyDetail(surveyId);
        TextView mainTitleTextView = (TextView) mainContentView.findViewById(R.id.txt_title);
        mainTitleTextView.setText(surveyItem.getSurvey_title());

        SimpleDateFormat serverDateParser = DateUtil2.getDbDateParserForServerTime();
        SimpleDateFormat dislayFormatter = DateUtil2.getDisplayShortDateFormat();
        SimpleDateFormat eventDateParser = DateUtil2.getDbDateParserForEventTime();
        TextView dateTextView = (TextView) mainContentView.findViewById(R.id.txt_label2);

        String endeDate = surveyItem.getEnd_time();

        // An end time that is non-empty and differs from Constants.EMPTY_DATE_STR is parsed with
        // the event-time parser and shown as a closing date. Otherwise the created timestamp is
        // parsed with the server-time parser and shown as an added-on date. When parsing fails,
        // only a stack trace is printed and this code leaves the date view's visibility unchanged.
        if (!TextUtils.isEmpty(endeDate) && !endeDate.equals(Constants.EMPTY_DATE_STR))
        {
            try
            {
                String showDate = getString(R.string.survey_closes_on, dislayFormatter.format(eventDateParser.parse(endeDate)));
                dateTextView.setText(showDate);
                dateTextView.setVisibility(View.VISIBLE);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            String createdDate = surveyItem.getCreated();
            try
            {
                String date = getString(R.string.addedon, dislayFormatter.format(serverDateParser.parse(createdDate)));
                dateTextView.setText(date);
                dateTextView.setVisibility(View.VISIBLE);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }

        setModuleNameByFeature(featureId);
        setHomeButton();

        LinearLayout emptyLayout = (LinearLayout) mainContentView.findViewById(R.id.empty);
        e_imageView = (ImageView) emptyLayout.findViewById(R.id.img_blank);
        e_textView = (TextView) emptyLayout.findViewById(R.id.txt_err);

        StickyListHeadersListView listView = (StickyListHeadersListView) mainContentView.findViewById(R.id.listView);
        // The adapter starts without a cursor; rows appear only once onLoadFinished hands it one.
        adapter = new SubSurveyStickyHeaderAdpter(this, null);
        adapter.setShowHeader(true);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(onItemClickListener);
        listView.setDrawingListUnderStickyHeader(true);
        listView.setAreHeadersSticky(true);
        // The empty layout shows whenever the adapter has no rows, including before the first load
        // finishes.
        listView.setEmptyView(emptyLayout);

        // The empty text comes from CommonsDAO for this feature, with no_entries passed as the
        // default.
        setEmptyViewToListFragment(CommonsDAO.getModuleEmptyText(featureId, getString(R.string.no_entries)),
                R.drawable.blank_survey_indicator);

        searchView = (CustomSearchView) mainContentView.findViewById(R.id.customSearchView);
        searchView.setHint(getString(R.string.search_hint));
        searchView.setSearchListener(this);
        // Sorting is switched off in the search view, and onSort has an empty body.
        searchView.setSortEnable(false);
    }

    private void setEmptyViewToListFragment(String emptyStringResource, int emptyDrawable)
    {
        e_imageView.setImageResource(emptyDrawable);
        e_textView.setText(emptyStringResource);
    }

    @Override
    public void onLeftActionButton1Click()
    {

    }

    @Override
    public void onLeftActionButton2Click()
    {

    }

    @Override
    public void onRightActionButton1Click()
    {

    }

    @Override
    public void onRightActionButton2Click()
    {

    }


    /**
     * List item click listener.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
        {
            Cursor cursor = adapter.getCursor();
            if (cursor != null)
            {
                // The adapter's cursor is moved to the tapped position so the moduleId column is
                // read from that row; the row id from the list is passed on as well.
                cursor.moveToPosition(pos);
                int moduleId = cursor.getInt(cursor.getColumnIndex("moduleId"));
                // Request code 11 is the one onActivityResult checks for.
                startActivityForResult(SurveyStartActivity.getIntent(SurveySubListActivity.this, surveyId, moduleId, id), 11);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // load() reruns the query with the search text currently in the box, so the list picks up
        // changes made in the started survey.
        if (requestCode == 11 && resultCode == RESULT_OK)
        {
            load();
            if (data != null)
            {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey("extra_survey_id"))
                {
                    // This local surveyId comes from the result and shadows the field. Points are
                    // consumed only when it is positive and the feature id is 12.
                    final long surveyId = bundle.getLong("extra_survey_id");
                    if (surveyId > 0 && featureId == 12)
                    {
                        CroutonUtil.consumeBonusPoints(this, 8, String.valueOf(surveyId), CroutonUtil.RuleMatch.Exact);
                    }
                }
            }
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // The first initLoader call passes null args, so a default bundle is built with empty
        // search text and the current survey id. load() always passes its own bundle, which also
        // carries the feature id.
        if (args == null)
        {
            args = new Bundle();
            args.putString("searchText", "");
            args.putString("extra_id", String.valueOf(surveyId));
        }
        return SurveyDAO.getSubSurveys(this, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // The cursor is positioned on its first row before it is handed to the adapter.
        cursor.moveToFirst();
        adapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0)
    {
        // The adapter drops its cursor so it no longer reads from the reset loader's data.
        adapter.changeCursor(null);
    }

    private void load()
    {
        Bundle args = new Bundle();
        args.putString("searchText", searchView.getText());
        args.putInt("extra_feature_id", featureId);
        args.putString("extra_id", String.valueOf(surveyId));
        // restartLoader replaces the loader under LOADER_ID, so onCreateLoader runs again with
        // these non-null args.
        getSupportLoaderManager().restartLoader(LOADER_ID, args, this);
    }

    @Override
    public void onSearchClear()
    {

    }

    @Override
    public void onSearch(CharSequence text, int sortPosition)
    {
        // Both text and sortPosition are ignored; load() reads the search text straight from
        // searchView.
        load();
    }

    @Override
    public void onSort(AdapterView<?> parent, View view, int position, long id)
    {
    }
}
