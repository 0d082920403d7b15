/*
 * Lists recent chat conversations through a loader whose cursor fills a SimpleCursorAdapter, with
 * a view binder that formats each row. onActivityCreated starts the loader and a first sync. While
 * the fragment is resumed, each sync broadcast reloads the list. The last search bundle is kept in
 * searchArgs, so every reload (broadcast, returning from a conversation) keeps the current filter.
 * Row taps open the message board for the organisers' row and a conversation otherwise; a
 * RESULT_OK from the conversation is passed up to the host activity and triggers a reload.
 */
package com.ralnevel.android.eventedge.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.messageboard.MsgBoardListActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.DateUtil2;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.ui.RoundedImageView;

/**
 * Recent conversations (ChatDAO.getConversationsList): one row per chat partner with the last
 * message, its time and the unread count, plus the organisers' latest message when the event shows
 * it in chat. Syncs on open and on pull-down, and reloads on every SYNC_CHAT broadcast.
 */
public class RecentListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The only loader of this fragment; restartLoader with the same id replaces its query.
     */
    private static final int LOADER_ID = 1;
    /**
     * Request code that onActivityResult matches to recognise a return from a conversation.
     */
    private static final int REQ_CONVERSATION = 1;
    /**
     * Last bundle given to load(), null until then, which matches the null arguments of the first
     * initLoader call.
     */
    private Bundle searchArgs;
    private SimpleCursorAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Registered only between onResume and onPause, so broadcasts sent while the fragment is
     * paused do not reload it.
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reuses the stored search bundle so a reload after a sync keeps the list filtered the
            // same way.
            load(searchArgs);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_recent_fragment, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.chatSwipeRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // sync() either hands refreshLayout to the sync task or clears the spinner itself
                // when a sync is already running.
                sync();
            }
        });
        TextView empty = (TextView) view.findViewById(R.id.chatRecentEmpty);
        empty.setText(CommonsDAO.getModuleEmptyText(28, getString(R.string.no_entries)));

        // The cursor's picture column holds only a file name, appended to this prefix per row.
        final String imageUrl = UrlUtil.EE_BASE_URL + getString(R.string.profile_image_path);
        // Both formats are built once per view creation and shared by every row the binder draws.
        final java.text.SimpleDateFormat serverFormat = DateUtil2.getDbDateParserForServerTime();
        final java.text.SimpleDateFormat displayFormat = DateUtil2.getMessageDisplayFormat(getActivity());
        // Columns and view ids pair up by position, e.g. "modified" goes to txtTime and "cnt" to
        // txt_msg_count; the cursor is null until the loader delivers one.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.chat_recent_listitem, null,
                new String[]{"picture", "title", "msg", "modified", "cnt"},
                new int[]{R.id.iv_userPic, R.id.txtTitle, R.id.txtDescription, R.id.txtTime, R.id.txt_msg_count}, 0);
        // Every branch returns true, so the adapter's default binding never runs for these
        // columns.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                String value = cursor.getString(columnIndex);
                if (view instanceof RoundedImageView) {
                    RoundedImageView picture = (RoundedImageView) view;
                    picture.setDefaultImageResId(R.drawable.default_people);
                    // An empty picture column gives a null URL rather than the bare prefix.
                    picture.setImageUrl(TextUtils.isEmpty(value) ? null : imageUrl + value, EventEdgeApplication.mImageLoader);
                    return true;
                }
                // The server time is parsed and reformatted for display; any parse failure,
                // including a null value, leaves value null so the time is hidden.
                if (view.getId() == R.id.txtTime) {
                    try {
                        value = displayFormat.format(serverFormat.parse(value));
                    } catch (Exception e) {
                        value = null;
                    }
                } else if (view.getId() == R.id.txt_msg_count && cursor.getInt(columnIndex) <= 0) {
                    value = null;
                }
                ((TextView) view).setText(value);
                // Visibility is set both ways because list rows are reused, and a row hidden for
                // one conversation must show again for another.
                view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
                return true;
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.chatRecentList);
        listView.setEmptyView(empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns its cursor already moved to this row.
                Cursor cursor = (Cursor) adapter.getItem(position);
                // The organisers' message row stands for the message board.
                if (cursor.getInt(cursor.getColumnIndex("is_admin_msg")) == 1) {
                    startActivity(new Intent(getActivity(), MsgBoardListActivity.class));
                } else {
                    // Unread messages (cnt above 0) ask the conversation to answer RESULT_OK, so
                    // the list refreshes on return.
                    startChat(cursor.getString(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("cnt")) > 0);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id instead of starting a new query.
        getLoaderManager().initLoader(LOADER_ID, null, this);
        // One sync per creation; later syncs come from pull-down.
        sync();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause so the receiver never outlives the visible
        // fragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver,
                new IntentFilter(SyncChatService.BROADCAST_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
    }

    /**
     * Reloads the list; a "key_search" entry limits it to partners whose name matches.
     */
    public void load(Bundle bundle) {
        // Stored even when the fragment is not attached, so the next reload uses it; the loader
        // manager is only touched once attached.
        searchArgs = bundle;
        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_ID, bundle, this);
        }
    }

    /**
     * Opens the conversation with an attendee and marks it read. With resultOkOnLoad the
     * conversation answers RESULT_OK (as for a new chat or unread messages), so the list and the
     * dashboard badge refresh on return.
     */
    public void startChat(String attendeeId, boolean resultOkOnLoad) {
        // Marked read before the conversation opens.
        ChatDAO.markChatAsRead(attendeeId);
        Intent intent = new Intent(getActivity(), ChatConversationActivity.class);
        intent.putExtra("attendeeId", attendeeId);
        intent.putExtra(ChatConversationActivity.ARG_RESULT_OK_ON_LOAD, resultOkOnLoad);
        // Started from the fragment so the result arrives at this fragment's onActivityResult.
        startActivityForResult(intent, REQ_CONVERSATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CONVERSATION && resultCode == android.app.Activity.RESULT_OK) {
            // Passes the OK result up so the activity that opened this screen also sees a change.
            getActivity().setResult(android.app.Activity.RESULT_OK);
            load(searchArgs);
        }
    }

    /**
     * Fetches what changed since the last chat sync; a sync already running is asked to run again.
     */
    private void sync() {
        // A running task only records the request; the spinner is cleared here because this call
        // starts no task of its own.
        if (ChatSyncTask.isRunning) {
            ChatSyncTask.needToRunAgain = true;
            refreshLayout.setRefreshing(false);
            return;
        }
        // The stored modified marker of chat_conversations tells the task where the last sync
        // stopped.
        new ChatSyncTask(getActivity(), true, refreshLayout).execute(CommonsDAO.getModified("chat_conversations"));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return ChatDAO.getConversationsList(getActivity(), args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor does not close the old cursor; the loader owns and closes it.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        adapter.swapCursor(null);
    }
}
