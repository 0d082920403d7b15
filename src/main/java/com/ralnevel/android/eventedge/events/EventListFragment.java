/*
 * Shows a list of events from a cursor loader and binds each row through a custom view binder that
 * loads the icon, formats the date range, colours the status tag and highlights the current
 * event's row. onActivityCreated reads the arguments and starts the loader. onLoadFinished builds
 * the adapter on first use, swaps in the cursor and caches the column indexes the binder reads.
 * Tapping a row opens the event directly, or first opens a language picker when multi-language is
 * on, the event lists languages and no language id is stored for it. While the fragment is
 * resumed, a local broadcast marks the loader's content as changed so the list reloads.
 */
package com.ralnevel.android.eventedge.events;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseCustomListFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.languages.LanguageListActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.DateUtil2;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class EventListFragment extends BaseCustomListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * Values of the running_now column that the tag binder compares against; any other value shows
     * the past tag.
     */
    public static final int EVENT_NOW = 1;
    public static final int EVENT_UPCOMING = 2;

    private static final  int LOADER_ID = 1;
    /**
     * The receiver listens for this action only between onResume and onPause.
     */
    static final String BROADCAST_ACTION = "com.ralnevel.android.eventedge.events.EventListFragment";
    private static final String EVENT_DATE_FORMAT = "MMM dd, yyyy";

    public static String ARG_EVENT_TIME = "arg_event_time";

    private static final int REQ_SELECT_LANGUAGE = 111;

    private SimpleCursorAdapter adapter;

    /**
     * Only compared with EventTime.Upcoming to pick the empty-list message, so any other value,
     * including null, picks the past message.
     */
    private Serializable eventTime;

    /**
     * Filled in onLoadFinished from the current cursor and read by the view binder, so they follow
     * each cursor swap.
     */
    private int columnEventId;
    private int columnEventIcon;
    private int columnStartDate;
    private int columnEndDate;

    private String imageBaseUrl;

    private Drawable defaultDrawable;

    private SimpleDateFormat dbDateFormat, displayDateFormat;

    private int colorTagNow, colorTagComingUp, colorTagPast;
    private int selectedRowColor;

    enum EventTime {Upcoming, Past}

    public static EventListFragment newInstance() {
        EventListFragment fragment = new EventListFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListShownNoAnimation(true);

        Bundle bundle = getArguments();
        // The same bundle is passed on to the loader as its query arguments.
        this.eventTime = bundle.getSerializable(ARG_EVENT_TIME);

        load(bundle);
        getListView().setOnItemClickListener(this);

        // The binder appends each row's icon file name to this prefix.
        imageBaseUrl = UrlUtil.EE_BASE_URL + getString(R.string.events_icon_path);
        dbDateFormat = DateUtil2.getDbDateParser();
        displayDateFormat = new SimpleDateFormat(EVENT_DATE_FORMAT);
        defaultDrawable = ContextCompat.getDrawable(getContext(),
                R.drawable.shape_flat_gray_light_rounded);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Receives the bundle given to load() through initLoader or restartLoader.
        return EventDAO.getEvents(getActivity(), bundle);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        adapter.changeCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The adapter and the tag colours are created on the first finished load, not in
        // onActivityCreated.
        if (adapter == null) initAdapter();

        adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();

        if (cursor != null) {
            // An empty result shows a message chosen by eventTime together with a blank-list
            // image.
            if(cursor.getCount() == 0) {
                setEmptyViewToListFragment(
                        getString(eventTime == EventTime.Upcoming
                                        ? R.string.events_not_available_upcoming
                                        : R.string.events_not_available_past),
                        R.drawable.blank_event_list_indicator);
            }

            columnEventId = cursor.getColumnIndex("_id");
            columnEventIcon = cursor.getColumnIndex("icon");
            columnStartDate = cursor.getColumnIndex("start_date");
            columnEndDate = cursor.getColumnIndex("end_date");
        }
    }

    private void initAdapter() {
        // Columns and view ids pair up by position. The binder handles icon, start_date,
        // running_now and _id itself, and event_name and location fall through to default text
        // binding. The cursor must contain _id; its value becomes the id passed to onItemClick.
        adapter = new SimpleCursorAdapter(
                getActivity(),
                R.layout.event_list_item,
                null,
                new String[]{"event_name", "icon",
                        "location", "start_date",
                        "running_now", "_id"},
                new int[]{R.id.txtEventName, R.id.ivEventIcon, R.id.txtEventLocation,
                        R.id.txtEventDate, R.id.txtEventTag, R.id.eventListItemMain},
                0
        );
        adapter.setViewBinder(listViewBinder);
        setListShownNoAnimation(true);
        getListView().setAdapter(adapter);

        colorTagNow = ContextCompat.getColor(getContext(), R.color.event_list_tag_now);
        colorTagComingUp = ContextCompat.getColor(getContext(), R.color.event_list_tag_coming_up);
        colorTagPast = ContextCompat.getColor(getContext(), R.color.event_list_tag_past);

        // Parsed as #AARRGGBB, so the first hex pair is the alpha of the highlight.
        selectedRowColor = Color.parseColor("#66BFBFBF");
    }

    /**
     * The first call creates the loader and later calls restart it with the new bundle. forceLoad
     * starts loading immediately in both cases, and any exception is only printed.
     */
    public void load(Bundle bundle){
        try{
            Loader loader = getLoaderManager().getLoader(LOADER_ID);
            if(loader == null){
                getLoaderManager().initLoader(LOADER_ID, bundle, this).forceLoad();
            }else{
                getLoaderManager().restartLoader(LOADER_ID, bundle, this).forceLoad();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // The row id is the cursor's _id value, so it is the event id.
        final String eventId = String.valueOf(id);

        boolean hasMultiLang = SharedPreferenceUtil.getBoolean("multi_lang", false);
        String supportedLangs = EventDAO.getSupportedLanguage(eventId);
        // The event opens at once when multi-language is off or the event has no supported
        // languages.
        if(!hasMultiLang || TextUtils.isEmpty(supportedLangs)){
            ((EventListActivity)getActivity()).openEvent(eventId);
        }else{
            // A stored value of 0 means no language has been chosen for this event yet.
            int langId = EventPreferenceUtil.getInt("language_id", eventId, 0);

            if(langId == 0){
                Intent intent = new Intent(getActivity(), LanguageListActivity.class);
                // The picker is expected to return the same eventID extra, which onActivityResult
                // reads back.
                intent.putExtra("eventID", eventId);

                startActivityForResult(intent, REQ_SELECT_LANGUAGE);
                return;
            }

             ((EventListActivity)getActivity()).openEvent(eventId);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // A cancelled pick or a missing result intent opens nothing.
        if(reqCode == REQ_SELECT_LANGUAGE && resCode == Activity.RESULT_OK && data != null){
            // If the picker sends no language, 1 is saved.
            int defaultLangId = data.getIntExtra("extra_selected_lang", 1);
            String eventId = data.getStringExtra("eventID");
            EventPreferenceUtil.savePreference("language_id", defaultLangId, eventId);

            ((EventListActivity)getActivity()).openEvent(eventId);
        }
    }

    SimpleCursorAdapter.ViewBinder listViewBinder = new SimpleCursorAdapter.ViewBinder() {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            // Returning false lets SimpleCursorAdapter bind the view itself, which is how name and
            // location are filled.
            boolean isHandled = false;

            if (view.getId() == R.id.ivEventIcon) {
                // The icon URL is the base prefix plus the file name; an empty name shows the
                // default drawable and skips the network load.
                StringBuilder buffer = new StringBuilder(imageBaseUrl);

                String logo = cursor.getString(columnEventIcon);
                if (!TextUtils.isEmpty(logo)) {
                    buffer.append(logo);
                    EventEdgeApplication.mImageLoader.get(buffer.toString(), (ImageView) view, defaultDrawable);
                } else {
                    ((ImageView) view).setImageDrawable(defaultDrawable);
                }

                isHandled = true;
            }
            else if (view.getId() == R.id.txtEventDate) {
                // Start and end are parsed separately. If the start fails to parse, the " - "
                // separator is skipped too and only the end date shows. If the end fails, the text
                // stays "start - ".
                StringBuilder builder = new StringBuilder();
                try {
                    builder.append(displayDateFormat.format(dbDateFormat.parse(cursor.getString(columnStartDate))));
                    builder.append(" - ");
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                try {
                    builder.append(displayDateFormat.format(dbDateFormat.parse(cursor.getString(columnEndDate))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                ((TextView)view.findViewById(R.id.txtEventDate)).setText(builder.toString());
                isHandled = true;
            }
            else if (view.getId() == R.id.txtEventTag) {
                // columnIndex here is the running_now column passed in by the adapter, not a
                // cached index.
                int isRunning = cursor.getInt(columnIndex);
                TextView tagView = (TextView)view;

                if(isRunning == EVENT_NOW){
                    tagView.setText(R.string.events_tag_now);
                    tagView.setBackgroundColor(colorTagNow);
                }else if(isRunning == EVENT_UPCOMING){
                    tagView.setText(R.string.events_tag_coming_up);
                    tagView.setBackgroundColor(colorTagComingUp);
                }else{
                    tagView.setText(R.string.events_tag_past);
                    tagView.setBackgroundColor(colorTagPast);
                }
                isHandled = true;
            }
            else if (view.getId() == R.id.eventListItemMain) {
                // The row matching EventEdgeApplication.EVENT_ID is tinted. Other rows are reset
                // to 0 (transparent) because row views are recycled.
                String eventId = cursor.getString(columnEventId);
                if(eventId.equals(EventEdgeApplication.EVENT_ID)){
                    view.setBackgroundColor(selectedRowColor);
                }else {
                    view.setBackgroundColor(0);
                }
                isHandled = true;
            }
            return isHandled;
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // onContentChanged reloads a started loader; the catch also covers the case where
                // no loader exists yet.
                getLoaderManager().getLoader(LOADER_ID).onContentChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered while paused, so broadcasts sent then do not trigger a reload.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter(EventListFragment.BROADCAST_ACTION));
    }
}
