/*
 * Shows the user's notifications in a cursor-backed list and turns row taps and accept/decline
 * actions into profile, chat or team-request handling. NotificationDAO supplies the loader, and
 * onLoadFinished swaps its cursor into NotificationAdapter and switches between the list and an
 * empty view. The adapter calls back into onItemClicked and closeOpenedCell. SyncUpdates runs once
 * when the activity is created and every 30 seconds while the fragment is started. Its state 3
 * becomes a local broadcast, which the receiver registered between onResume and onPause turns into
 * a loader reload.
 */
package com.ralnevel.android.eventedge.social;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avast.android.dialogs.fragment.ProgressDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.chat.ChatConversationActivity;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.gamification.team.GamificationTeamAPI;
import com.ralnevel.android.eventedge.profiles.ProfileDetailActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;
import com.ralnevel.android.syncutility.SyncUpdates;

import java.util.Timer;

import org.json.JSONObject;

/**
 * Receives cursor results for loader LOADER_ID and sync progress from SyncUpdates, which calls
 * onStateChange.
 */
public class NotificationFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SyncUpdates.UpdateListener {
    private int screenWidth;
    private static final int LOADER_ID = 1;

    private RecyclerView recyclerView;
    private LinearLayout errorView;
    private NotificationAdapter adapter;
    /**
     * Request codes given to startActivityForResult; onActivityResult reloads the list when these
     * screens finish with RESULT_OK.
     */
    public static final int REQ_ATTENDEE_DETAIL = 10;
    public static final int REQ_CHAT_DETAIL = 11;
    protected static final int REQ_TICKET_DETAIL = 12;

    /**
     * A message only rebinds the adapter's current rows and does not reload data; the delayed
     * guide dialog is also posted through this handler as a Runnable, which skips handleMessage.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Marking the loader's content as changed makes a started loader reload the cursor;
     * exceptions, such as no loader existing yet, are only printed.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                getLoaderManager().getLoader(LOADER_ID).onContentChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public NotificationFragment() {
    }

    @Override
	public View onCreateView(LayoutInflater input, ViewGroup container, Bundle savedInstanceState) {
		View view = input.inflate(R.layout.profile_notification_list, null);
		return view;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView() is set by now; setEmptyView and initListView
        // need these fields, and setValues starts the loader whose callbacks use the adapter.
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        errorView = (LinearLayout) getView().findViewById(R.id.listview_empty);
        screenWidth = DeviceUtil.getScreenWidth(getContext());
        setEmptyView();
        initListView();
        setValues();
        // One sync pass on the shared pool; its progress arrives later through onStateChange.
        EventEdgeApplication.threadPool.execute(new SyncUpdates(getContext(), this, true));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts reach the receiver only while
        // the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        // The second action is the one onStateChange sends, so a finished sync comes back here and
        // reloads the list.
        intentFilter.addAction("com.ralnevel.android.eventedge.SYNC_CHAT");
        intentFilter.addAction("com.ralnevel.android.eventedge.SyncUpdates");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void setEmptyView(){
        // Fills the shared empty-state layout with the notification image and the no-updates text.
        ImageView imageView = (ImageView)errorView.findViewById(R.id.img_blank);
        imageView.setImageResource(R.drawable.notification_empty);
        TextView textView = (TextView)errorView.findViewById(R.id.txt_err);
        textView.setText(getString(R.string.profile_notification_no_updates));
    }

    /**
     * Only hides the list; onLoadFinished makes it visible again when rows arrive.
     */
    private void showErrorView(){
        errorView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void initListView(){
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Created with no cursor; onLoadFinished supplies the data later.
        adapter = new NotificationAdapter(getActivity(), null, this);
        recyclerView.setAdapter(adapter);
        // Any scroll closes a row whose actions are open, so open action buttons do not stay on
        // rows as they scroll.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(adapter != null) {
                    adapter.closeOpenedCell();
                }
            }
        });
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * position is an adapter row; if the cursor can't move there, or the row's type is not 1, 2 or
     * 3, nothing happens.
     */
    public void onItemClicked(int position){
        Cursor cursor = adapter.getCursor();
        if(cursor.moveToPosition(position)){
            int type = cursor.getInt(NotificationAdapter.COLUMN_INDEX_TYPE);
            // 1: connection request, 3: team join request, 2: chat message
            switch (type){
                case 1:
                case 3:
                    // Connection and team requests both open the profile named by the row's action
                    // id.
                    Intent intentAttendee = ProfileDetailActivity.getIntent(getActivity(), cursor.getString(adapter.COLUMN_INDEX_ACTION_ID));
                    startActivityForResult(intentAttendee, REQ_ATTENDEE_DETAIL);
                    break;
                case 2:
                    Intent intentChat = new Intent(getActivity(), ChatConversationActivity.class);
                    intentChat.putExtra("attendeeId", cursor.getString(adapter.COLUMN_INDEX_ACTION_ID));
                    // True when the row's message count is above zero; if the chat screen then
                    // returns RESULT_OK, onActivityResult reloads and passes RESULT_OK to the host
                    // activity.
                    intentChat.putExtra("arg_result_ok_on_load", cursor.getInt(NotificationAdapter.COLUMN_MSG_COUNT) > 0);
                    startActivityForResult(intentChat, REQ_CHAT_DETAIL);
            }
        }
    }

    private void setValues(){
        load(false);
    }

    /**
     * initLoader reuses an existing loader with this id, while restartLoader drops it and builds a
     * new one through onCreateLoader. forceLoad starts a load either way, and nothing happens when
     * the fragment is detached.
     */
    public void load(boolean restartLoader) {
        if(getActivity() != null) {
            if (restartLoader) {
                getLoaderManager().restartLoader(LOADER_ID, null, this).forceLoad();
            } else {
                getLoaderManager().initLoader(LOADER_ID, null, this).forceLoad();
            }
        }
    }

    /**
     * Runs the accept or decline for the notification with this id; if the DAO finds no such
     * notification, nothing happens and no reload starts.
     */
    public void closeOpenedCell(int position, String notificationId, boolean accept) {
        NotificationDAO.NotificationVO objNotiVO = NotificationDAO.getNotification(notificationId);
        if (objNotiVO != null) {
            Context context = getActivity();
            if (objNotiVO.type == 1) {
                // For example, accept sends "C" and decline sends "N" to the server, and the same
                // value is stored for the attendee in actionId.
                String connectionStatus = accept ? "C" : "N";
                AccountsAPI.updateConnectionStatus(getContext(), objNotiVO.actionId, connectionStatus, true);
                ProfileDAO.updateMyConnections(connectionStatus, objNotiVO.actionId);
                if (accept) {
                    // The message for code 2049 has its ##attendee_name## placeholder replaced by
                    // the attendee's name; an empty message falls back to the string resource.
                    String msg = ErrorsDAO.getErrorMessage(context, 2049, null);
                    if (!TextUtils.isEmpty(msg)) {
                        msg = msg.replaceAll("##attendee_name##", ProfileDAO.getName(objNotiVO.actionId));
                    } else {
                        msg = getString(R.string.profile_connection_success, ProfileDAO.getName(objNotiVO.actionId));
                    }
                    CommonUtil.showToast(context, msg);
                    // Accepting also opens the new connection's profile.
                    getActivity().startActivity(ProfileDetailActivity.getIntent(context, objNotiVO.actionId));
                } else {
                    String msg = ErrorsDAO.getErrorMessage(context, 2050, null);
                    if (!TextUtils.isEmpty(msg)) {
                        msg = msg.replaceAll("##attendee_name##", ProfileDAO.getName(objNotiVO.actionId));
                    } else {
                        msg = getString(R.string.profile_connection_you_decline, ProfileDAO.getName(objNotiVO.actionId));
                    }
                    CommonUtil.showToast(context, msg);

                }
                // Hides the notification so the reload below leaves it out.
                NotificationDAO.changeNotificationVisibility(notificationId);

            } else if (objNotiVO.type == 3) {
                if (accept) {
                    // Accept goes through TeamRequestReplyTask with the request id in extra2 and
                    // status "1"; the task hides the row only after the reply arrives.
                    new TeamRequestReplyTask(getActivity(), objNotiVO).execute(objNotiVO.extra2, "1");
                } else {
                    // Decline sends status "0" on the current thread, and a toast appears only
                    // when code 2052 has a message, with no resource fallback.
                    GamificationTeamAPI.updateRequestStatus(getContext(), objNotiVO.extra2, "0");
                    String msg = ErrorsDAO.getErrorMessage(context, 2052, null);
                    if (!TextUtils.isEmpty(msg)) {
                        msg = msg.replaceAll("##attendee_name##", ProfileDAO.getName(objNotiVO.actionId));
                        CommonUtil.showToast(context, msg);
                    }
                    NotificationDAO.changeNotificationVisibility(notificationId);
                }
            }
            // Reloads for every found notification, so a pending team accept still shows its row
            // until the task reloads again.
            load(true);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return NotificationDAO.getNotifications(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor is swapped in before the empty check, so the adapter always holds the latest
        // result, even an empty one.
        adapter.swapCursor(data);
        // moveToFirst is false for a null or empty cursor, which shows the empty view.
        if (data != null && data.moveToFirst()) {
            errorView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The guide flag starts as true and is cleared once the guide is handled.
            if(SharedPreferenceUtil.getBoolean("notification_guide", true)) {
                boolean isShowGuide = false;
                // Scans from the first row and stops at the first connection request (type 1).
                do{
                    if(data.getInt(NotificationAdapter.COLUMN_INDEX_TYPE) == 1){
                        isShowGuide = true;
                        break;
                    }
                }while(data.moveToNext());

                if(isShowGuide) {
                    // The dialog appears after 700 ms, and only if the fragment is still attached
                    // then.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                        .setMessage(R.string.msg_notification_guide)
                                        .setTitle(R.string.tab_notification)
                                        .setPositiveButton(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                setNotificationGuideShow();
                                            }
                                        })
                                        .setCancelable(false);
                                builder.show();
                            }
                        }
                    }, 700);

                    // The flag is cleared right away, so later loads skip the guide even if the
                    // delayed dialog never appears.
                    setNotificationGuideShow();
                }
            }
        } else {
            showErrorView();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is releasing.
        adapter.swapCursor(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQ_ATTENDEE_DETAIL:
            case REQ_TICKET_DETAIL:
                // Both screens share this branch: a RESULT_OK return reloads the list.
                if(resultCode == Activity.RESULT_OK) {
                    getLoaderManager().getLoader(LOADER_ID).onContentChanged();
                }
                break;

            case REQ_CHAT_DETAIL:
                if(resultCode == Activity.RESULT_OK) {
                    getLoaderManager().getLoader(LOADER_ID).onContentChanged();
                    // Passes the chat result on to the host activity.
                    getActivity().setResult(Activity.RESULT_OK);
                }
                break;
        }
    }

    private void setNotificationGuideShow(){
        // The false value is saved to storage, so the guide stays off on later loads.
        SharedPreferenceUtil.putValue("notification_guide", false);
        SharedPreferenceUtil.save();
    }

    @Override
    public void onStateChange(int state) {
        // Only state 3 is handled; getContext() is null once the fragment is detached, so no
        // broadcast is sent then.
        switch (state) {
            case 3: {
                if (getContext() != null) {
                    Intent intent = new Intent("com.ralnevel.android.eventedge.SyncUpdates");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                break;
            }
        }
    }

    @Override
    public void onStateChange(int state, String data) {
        // no need to handle
    }
    private Timer timer;
    @Override
    public void onStart() {
        super.onStart();
        // A new Timer each start, because a cancelled java.util.Timer can't schedule again; the
        // first run is 30 seconds after start, then every 30 seconds.
        timer = new Timer();
        timer.scheduleAtFixedRate(new SyncUpdates(getContext(), this, true), 30000, 30000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops further periodic syncs while the fragment is not started.
        timer.cancel();
    }

    /**
     * Sends a team-request reply; its arguments are the request id and the status string.
     */
    private class TeamRequestReplyTask extends AsyncTask<String, Void, JSONObject>{
        private Context context;
        private NotificationDAO.NotificationVO notificationVO;

        TeamRequestReplyTask(Context context, NotificationDAO.NotificationVO notificationVO){
            this.context = context;
            this.notificationVO = notificationVO;
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs off the main thread and returns the API's JSON reply for onPostExecute.
            JSONObject objResp = GamificationTeamAPI.updateRequestStatus(getContext(), args[0], args[1]);
            return objResp;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if(getActivity() != null) {
                // Finds the progress dialog by the tag set in onPreExecute.
                ProgressDialogFragment progress = (ProgressDialogFragment)
                        getFragmentManager().findFragmentByTag("tag_progress");
                if (progress != null) {
                    progress.dismiss();
                }

                // For -1 a no-internet dialog is shown and the notification stays. For 2051 a
                // success snackbar is shown, and any other code shows the server error. In both of
                // those cases the row is hidden and the list reloads.
                int code = result.optInt("code");
                if (code == -1) {
                    SimpleDialogFragment.createBuilder(context, getFragmentManager()).setTitle(R.string.team_join_team_title).
                            setMessage(R.string.err_msg_internet_required).setPositiveButtonText(R.string.alert_btn_ok).show();

                } else if (code == 2051) {
                    String msg = ErrorsDAO.getErrorMessage(getActivity(), String.valueOf(2051), null);
                    if (!TextUtils.isEmpty(msg)) {
                        msg = msg.replaceAll("##attendee_name##", ProfileDAO.getName(notificationVO.actionId));
                    } else {
                        msg = getString(R.string.team_request_accepted, ProfileDAO.getName(notificationVO.actionId));
                    }
                    CommonUtil.showSnackbarDismiss(getActivity(), recyclerView, msg);
                    NotificationDAO.changeNotificationVisibility(notificationVO.id);
                    load(true);
                } else {
                    ErrorsDAO.showResponseError(getContext(), result, R.string.team_join_team_title);
                    // After a failed accept the request is also sent back with status "0".
                    GamificationTeamAPI.updateRequestStatus(getContext(), notificationVO.extra2, "0");
                    NotificationDAO.changeNotificationVisibility(notificationVO.id);
                    load(true);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a cancelable progress dialog tagged "tag_progress" so onPostExecute can find
            // and dismiss it.
            ProgressDialogFragment.createBuilder(context, getFragmentManager()).setMessage(R.string.please_wait).setCancelable(true)
                    .setTag("tag_progress").setTitle(R.string.team_request_reply).show();
        }
    }
}
