/*
 * Shows a one-to-one chat with the attendee whose id arrives in the intent extras, reading rows
 * from the local chat_conversations table through a cursor loader into a RecyclerView adapter.
 * Sending inserts a row with status "P" and a local timestamp, then SendChatTask pushes pending
 * rows to the server one at a time and broadcasts a sync intent when it ends. A receiver,
 * registered only between onResume and onPause, reloads the loader on that broadcast, and a
 * 30-second timer also reruns the sender and starts SyncChatService. An overflow popup blocks or
 * unblocks the attendee through SetPermission, or opens the device contact editor prefilled from
 * the attendee's profile.
 */
package com.ralnevel.android.eventedge.chat;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.profiles.PermissionDAO;
import com.ralnevel.android.eventedge.profiles.ProfileListsDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.social.ProfileContactVO;
import com.ralnevel.android.eventedge.social.ProfileDAO;
import com.ralnevel.android.eventedge.social.ProfileVO;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.DateUtil2;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.remotebitmap.RemoteBitmapCallback;
import com.ralnevel.android.sqlitecursorloader.SQLiteCursorLoader;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;
import com.ralnevel.android.ui.CustomEditText;
import com.ralnevel.android.ui.CustomTextView;
import com.ralnevel.android.ui.PressedEffectStateListDrawable;
import com.ralnevel.android.ui.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The activity is its own loader callback, so load() passes this to the LoaderManager and
 * onCreateLoader, onLoadFinished and onLoaderReset drive the list.
 */
public class ChatConversationActivity extends BaseActivity implements RemoteBitmapCallback,
        LoaderManager.LoaderCallbacks<Cursor> {
    private CustomEditText addChatText;
    private RecyclerView listView;
    private MyChatAdapter myChatAdapter;
    private Timer timer;
    /**
     * 1000 * 30 = 30000 ms, used as both the first delay and the period, so the first automatic
     * sync runs 30 seconds after onCreate.
     */
    private static final long DELAY = 1000 * 30;
    /**
     * True while chat with this attendee is blocked. It disables the send button, selects the
     * unblock label in the popup, and SetPermission sends its negation and flips it only after a
     * 200 response.
     */
    private boolean attendeesBlock = false;
    private String title;
    private ProgressDialog progress;
    private View view;
    private String attendeeID;
    private ImageView btnGo;
    private ProfileVO profileVO;
    private static final int LOADER_ID = 1;
    private LinearLayout errorView;
    /**
     * When this extra is true, RESULT_OK is set as soon as the extras are read, so the caller gets
     * it even if the user leaves at once.
     */
    public static final String ARG_RESULT_OK_ON_LOAD = "arg_result_ok_on_load";
    /**
     * Set by the broadcast receiver and consumed by the next onLoadFinished, which passes it to
     * the adapter and then resets it to false.
     */
    private boolean onArrivalOfNewChat;
    private static final String ID = "_id";
    private static final String MSG = "msg";
    /**
     * The sent time is read from the "modified" column, the same column sendChatsync fills with
     * server time for a new row.
     */
    private static final String SENT_AT = "modified";
    private static final String IMAGE = "picture";
    private static final String PROFILR_ID = "profile_id";
    private static final String READ = "read";
    /**
     * Static, so every instance of this activity shares them. They are refreshed in onLoadFinished
     * only when the cursor has at least one row; an empty cursor gives the adapter zero items, so
     * no row is bound with stale indexes.
     */
    private static int INDEX_MSG, INDEX_SENT_AT, INDEX_IAMGE, INDEX_PROFILR_ID;

    /**
     * Listens for the SYNC_CHAT broadcast, which SendChatTask.onPostExecute sends after each run.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The loader is reloaded from the database. onArrivalOfNewChat makes the next
                // setCursor notify only the last row; onLoadFinished clears it again. RESULT_OK
                // tells the calling screen that the conversation changed.
                getSupportLoaderManager().getLoader(LOADER_ID).onContentChanged();
                onArrivalOfNewChat = true;
                ChatConversationActivity.this.setResult(RESULT_OK);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Dismisses the popup before acting, so one tap closes the menu whichever entry was chosen.
     */
    private AdapterView.OnItemClickListener popUpItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            // Position 0 is always the block or unblock entry and position 1 the contact entry,
            // matching the array order in initPopUpWindow. Without a local profile there is
            // nothing to add.
            if (position == 0) {
                showProgress(getString(R.string.setting_progress_dialog_msg));
                // SetPermission reads the attendee id as params[0] and the permission type 3 as
                // params[1]; whether to block or unblock is taken from attendeesBlock, not passed
                // here.
                new SetPermission().execute(attendeeID, String.valueOf(3));

            } else if (profileVO != null) {
                showContactDialog();
            }

        }
    };
    private PopupWindow popupWindow;
    private int INDEX_STATUS;

    /**
     * The order matters: the extras give attendeeID, init inflates the view that findAllviews
     * searches, and findAllviews computes attendeesBlock before setListeners uses it to enable the
     * send button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeButton();
        setBackButton();
        handledIntentExtras();
        init();
        findAllviews();
        setListeners();
        scheduleSync();
    }

    /**
     * Cancelling any earlier timer first keeps at most one sync timer per activity. The task runs
     * on the Timer's own background thread, not the UI thread.
     */
    private void scheduleSync() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                sendChatToServerIfAny();
                startService(new Intent(ChatConversationActivity.this, SyncChatService.class));
            }
        };
        // Fixed-rate scheduling: first run after 30 s, then every 30 s until onDestroy cancels the
        // timer.
        timer.scheduleAtFixedRate(task, DELAY, DELAY);
    }

    private void init() {
        // inflate with a root attaches the layout to the middle container and returns that
        // container, so view is the container and later findViewById calls search it.
        view = inflater.inflate(R.layout.chat_list, getMiddleContent());
        errorView = (LinearLayout) view.findViewById(R.id.chatErrorView);
        initEmptyView();
    }

    /**
     * The attendeeId extra must be a numeric string because it is parsed as a notification id;
     * without extras attendeeID stays null.
     */
    private void handledIntentExtras() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            attendeeID = bundle.getString("attendeeId");

            // Shows the right-hand action button that opens the block and contact popup.
            setRightActionBtn1Resource(R.attr.ic_action_more, false, true);
            if (bundle.getBoolean(ARG_RESULT_OK_ON_LOAD, false)) {
                setResult(RESULT_OK);
            }

            // clear the notification for this attendee
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the attendee id itself, so an id of "42" cancels notification
            // 42; a null or non-numeric id throws here.
            nm.cancel(Integer.parseInt(attendeeID));

        }
    }

    private void initEmptyView() {
        // Configures the view shown instead of the list when the conversation has no rows.
        ImageView blankImage = ((ImageView) errorView.findViewById(R.id.img_blank));
        blankImage.setImageResource(R.drawable.blank_chat_indicator);
        ((TextView) errorView.findViewById(R.id.txt_err)).setText(CommonsDAO.getModuleEmptyText(28,getString(R.string.no_entries)));
    }

    /**
     * Besides looking up views, it sets up the list, reads the block state, loads the profile that
     * titles the screen, and finally starts the loader.
     */
    private void findAllviews() {
        btnGo = (ImageView) view.findViewById(R.id.btnGo);
        btnGo.setImageDrawable(new PressedEffectStateListDrawable(
                ContextCompat.getDrawable(this, R.drawable.send_icon), Color.GRAY));
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        listView = (RecyclerView) view.findViewById(R.id.listView);
        // Fixed size lets the RecyclerView skip relayout of itself when item content changes.
        listView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        listView.setLayoutManager(layoutManager);
        addChatText = (CustomEditText) view.findViewById(R.id.editComment);
        addChatText.setHint(R.string.hint_write_comment);
        // Read here, before setListeners, which enables or disables the send button from it.
        attendeesBlock = PermissionDAO.isChatBlockForAttendee(attendeeID);

        // A stored "block_chat" preference set to true shows a toast and finishes this screen.
        if (SharedPreferenceUtil.getBoolean("block_chat", false)) {
            Toast.makeText(this, getString(R.string.hide_chat_permision_by_me), Toast.LENGTH_SHORT).show();
            finish();
        }

        title = getString(R.string.alert_title_add_to_contact);

        String status_permission_crossebmassador = ProfileListsDAO
                .getConnectionStatus(attendeeID);
        // A connection status of exactly "C" loads the profile with the second argument true; any
        // other status, empty or null loads it with false.
        if (!TextUtils.isEmpty(status_permission_crossebmassador) && status_permission_crossebmassador.equals("C")) {
            profileVO = ProfileDAO.getProfile(attendeeID, true);
        } else
            profileVO = ProfileDAO.getProfile(attendeeID, false);

        // With no profile, or both names empty, the module name for feature 28 is used; otherwise
        // the trimmed full name, so first "Ana" and last "" gives "Ana".
        if (profileVO == null|| (TextUtils.isEmpty(profileVO.getFirstName()) && TextUtils.isEmpty(profileVO.getLastName())))
            setModuleNameByFeature(28);
        else
            setModuleName((profileVO.getFirstName() + " " + profileVO.getLastName()).trim());
        // Started last, because onLoadFinished uses listView and errorView, which must already be
        // set up.
        load();
    }

    /**
     * The message is stored locally even when offline; the offline check only shows a message, and
     * the pending row waits for a later send attempt.
     */
    public void sendChatsync(String msg) {
        AnalyticsUtil.logEvent("ChatMsgNum");
        FlurryAgent.logEvent("ChatMsgNum");

        if (!NetworkUtil.isOnline(this)) {
            showMessage(this, getString(R.string.err_msg_no_internet));
        }

        // The box is cleared before the insert, so the user can type the next message at once.
        addChatText.setText("");

        SQLiteCursorLoader loader = (SQLiteCursorLoader) getSupportLoaderManager().getLoader(
                LOADER_ID);

        ContentValues values = new ContentValues();
        values.put("pk_chat_id", "0");
        values.put("from_profile_id", EventEdgeApplication.PROFILE_ID);
        values.put("to_profile_id", attendeeID);
        values.put("fk_event_id", EventEdgeApplication.EVENT_ID);
        values.put("msg", msg);
        // Status "P" marks the row as pending; SendChatTask only picks rows with this status, and
        // the adapter draws own pending rows in the faded colour.
        values.put("status", "P");
        values.put("modified", ScheduleDAO.getServerCurrentTime());
        // Local time in milliseconds as a string. SendChatTask orders pending rows by it and uses
        // it as the key to update or delete the row after sending.
        values.put("l_ts", "" + System.currentTimeMillis());

        // Inserted through the loader rather than the raw database, so the row goes through the
        // loader's own insert path.
        loader.insert("chat_conversations", null, values);

        listView.smoothScrollToPosition(myChatAdapter.getItemCount());

        // Sends at once instead of waiting for the next 30-second timer tick.
        sendChatToServerIfAny();
    }

    /**
     * Keeps a single sender at a time. If one is already running, clearing its done flag makes its
     * loop query again rather than stop, so the row just inserted is picked up; the task sets
     * sendChatTask back to null when it ends.
     */
    private void sendChatToServerIfAny() {
        if (sendChatTask == null) {
            sendChatTask = new SendChatTask();
            sendChatTask.execute(attendeeID);
        } else {
            sendChatTask.setDone(false);
        }
    }

    private void setListeners() {
        if (attendeesBlock) {
            btnGo.setEnabled(false);
        } else {
            btnGo.setEnabled(true);
        }

        btnGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Trimmed, so input of only spaces counts as empty and shows an error instead of
                // sending.
                String chatMessage = addChatText.getText().toString().trim();
                if (TextUtils.isEmpty(chatMessage)) {
                    addChatText.setError(getString(R.string.error_enter_comment));
                    addChatText.requestFocus();

                } else {
                    // Clears a previous empty-input error once a real message is sent.
                    if (addChatText.getError() != null) {
                        addChatText.setError(null);
                    }

                    sendChatsync(addChatText.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Jumps without animation to the last row; with no adapter or zero rows nothing happens.
     */
    private void goToLast() {
        if (myChatAdapter != null) {
            if (myChatAdapter.getItemCount() > 0)
                listView.scrollToPosition(myChatAdapter.getItemCount() - 1);
        }
    }

    private SendChatTask sendChatTask;

    /**
     * Each time the screen leaves the foreground the conversation is marked read, the keyboard is
     * hidden, and the receiver is removed, so sync broadcasts while paused no longer reload the
     * list.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ChatDAO.markChatAsRead(attendeeID);
        try {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(addChatText.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so only a visible screen reacts to sync
        // broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.ralnevel.android.eventedge.SYNC_CHAT"));
        // Resuming also pushes any pending messages, including ones queued while the screen was
        // paused.
        sendChatToServerIfAny();
    }

    /**
     * The first call creates the loader; later calls restart it so it is rebuilt from
     * onCreateLoader with the current attendeeID. forceLoad starts the query at once; any
     * exception is printed and the list stays as it was.
     */
    protected void load(){
        try {
            Loader<Cursor> loader = getSupportLoaderManager().getLoader(LOADER_ID);
            if (loader == null) {
                getSupportLoaderManager().initLoader(LOADER_ID, null, this).forceLoad();
            } else {
                getSupportLoaderManager().restartLoader(LOADER_ID, null, this).forceLoad();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
     }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // The id and arguments are ignored; there is one loader, always built for the current
        // attendee.
        return ChatDAO.getChatConversationsList(this, attendeeID);
    }

    /**
     * The adapter is created on the first result. A non-empty cursor shows the list and records
     * the column indexes; an empty or null one shows the error view. The flag from the receiver is
     * then passed on and cleared, and the list jumps to the newest row.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        listView.setVisibility(View.VISIBLE);
        if (myChatAdapter == null) {
            initAdapter();
        }
        if (cursor != null && cursor.moveToFirst()) {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);

            cursor.getColumnIndex(ID);
            INDEX_MSG = cursor.getColumnIndex(MSG);
            INDEX_SENT_AT = cursor.getColumnIndex(SENT_AT);
            INDEX_IAMGE = cursor.getColumnIndex(IMAGE);
            INDEX_PROFILR_ID = cursor.getColumnIndex(PROFILR_ID);
            INDEX_STATUS = cursor.getColumnIndex("status");

        } else {
            listView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
        // With the flag set only the last row is rebound, for example notifyItemChanged(9) for a
        // 10-row cursor; otherwise the whole list is refreshed.
        myChatAdapter.setCursor(cursor,onArrivalOfNewChat);
        onArrivalOfNewChat = false;
        goToLast();

    }

    private void initAdapter() {
        myChatAdapter = new MyChatAdapter(this);
        listView.setAdapter(myChatAdapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Drops the adapter's cursor so no row is bound from a cursor the loader has released.
        myChatAdapter.setCursor(null,false);
    }

    /**
     * One item per cursor row. Each row is bound by comparing its profile_id with the signed-in
     * user's id: own messages go right on a blue bubble, the other party's left on a gray bubble
     * with their avatar.
     */
    private class MyChatAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private LayoutInflater inflater;
        private Cursor cursor;
        /**
         * Stays -1 when PROFILE_ID is not a number, and then rows are treated as the other party's
         * unless their profile_id is -1.
         */
        private long currentUserId = -1;
        /**
         * A row's picture file name is appended to this base to form the avatar URL.
         */
        private String imageUrl = UrlUtil.EE_BASE_URL
                + getString(R.string.profile_image_path);
        private int offWhite;
        private final SimpleDateFormat dateFormatter;
        private final SimpleDateFormat displayDateFormat;

        public MyChatAdapter(Context context) {

            this.inflater = LayoutInflater.from(context);
            try {
                currentUserId = Long.parseLong(EventEdgeApplication.PROFILE_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // White with alpha 0x66, about 40% opaque, used for the user's own messages still
            // pending.
            offWhite = Color.parseColor("#66FFFFFF");
            dateFormatter = DateUtil2.getDbDateParserForServerTime();
            displayDateFormat = DateUtil2.getMessageDisplayFormat(context);
        }

        /**
         * The cursor is only stored, not closed; notification is narrowed to the last item when a
         * new chat arrived, else the whole list is notified.
         */
        public void setCursor(Cursor cursor, boolean onArrivalOfNewChat) {
            this.cursor = cursor;
            if (onArrivalOfNewChat) {
            notifyItemChanged(getItemCount()-1);
            } else
                notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.chat_box_list_item, null);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // Moves the shared cursor to the row being bound; every read below depends on this
            // position.
            cursor.moveToPosition(position);
            try {
                holder.txtDescription.setText(cursor.getString(INDEX_MSG));
                // The stored time is parsed with the server-time parser and reformatted for
                // display; a missing or unparsable value leaves the time blank, while the message
                // text set just before is kept.
                Date date = dateFormatter.parse(cursor
                        .getString(INDEX_SENT_AT));
                holder.txtTime.setText(displayDateFormat.format(date));

            } catch (Exception ignored) {
                holder.txtTime.setText("");
            }

            // Colour rules: the other party's messages are black, own messages with status "P" are
            // faded white, own sent messages are white.
            if (cursor.getLong(INDEX_PROFILR_ID) != currentUserId) {
                holder.txtDescription.setTextColor(Color.BLACK);
                holder.txtTime.setTextColor(Color.BLACK);
            } else if ("P".equals(cursor.getString(INDEX_STATUS))) {
                holder.txtDescription.setTextColor(offWhite);
                holder.txtTime.setTextColor(offWhite);
            } else {
                holder.txtDescription.setTextColor(Color.WHITE);
                holder.txtTime.setTextColor(Color.WHITE);
            }

            // Default image set first so a row without a picture shows the placeholder. Passing a
            // null URL for an empty picture replaces any image left by a recycled holder.
            holder.profileIconLeft.setDefaultImageResId(R.drawable.default_people);

            if (cursor.getLong(INDEX_PROFILR_ID) != currentUserId) {
                String ownerIamge = cursor.getString(INDEX_IAMGE);
                if (!TextUtils.isEmpty(ownerIamge)) {
                    holder.profileIconLeft.setImageUrl(
                            imageUrl + ownerIamge,
                            EventEdgeApplication.mImageLoader);
                } else {
                    holder.profileIconLeft.setImageUrl(null,
                            EventEdgeApplication.mImageLoader);
                }
                holder.profileIconLeft.setVisibility(View.VISIBLE);
            } else {
                holder.profileIconLeft.setVisibility(View.GONE);

            }

            holder.profileIconRight.setDefaultImageResId(R.drawable.default_people);

            if (cursor.getLong(INDEX_PROFILR_ID) == currentUserId) {
                String ownerIamge = cursor.getString(INDEX_IAMGE);
                if (!TextUtils.isEmpty(ownerIamge)) {
                    holder.profileIconRight.setImageUrl(
                            imageUrl + ownerIamge,
                            EventEdgeApplication.mImageLoader);
                } else {
                    holder.profileIconRight.setImageUrl(null,
                            EventEdgeApplication.mImageLoader);
                }
                holder.profileIconRight.setVisibility(View.VISIBLE);
            } else {
                holder.profileIconRight.setVisibility(View.GONE);
            }

            // Both alignment rules are set every time, the unused one to 0, because holders are
            // recycled and a rule left from an earlier row would pull the bubble to the wrong
            // side.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.layoutCommentText
                    .getLayoutParams();

            if (cursor.getLong(INDEX_PROFILR_ID) == currentUserId) {
                holder.layoutCommentText.setBackgroundResource(R.drawable.chat_bubble_blue);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                holder.layoutCommentText.setLayoutParams(params);
            } else {
                holder.layoutCommentText.setBackgroundResource(R.drawable.chat_bubble_gray);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                holder.layoutCommentText.setLayoutParams(params);

            }


        }

        @Override
        public int getItemCount() {
            // A null cursor, before the first load or after a reset, gives zero rows.
            return (cursor == null) ? 0 : cursor.getCount();
        }


    }

    @Override
    public void onLeftActionButton1Click() {

    }

    @Override
    public void onLeftActionButton2Click() {
    }

    /**
     * A new popup is built on each tap so its first label matches the current block state.
     */
    @Override
    public void onRightActionButton1Click() {
        initPopUpWindow();
        popupWindow.showAsDropDown(getRightActionBtn1());
    }

    @Override
    public void onRightActionButton2Click() {

    }

    /**
     * Toggles the chat block for the attendee on the server. It sends the negation of
     * attendeesBlock, saves the returned permission locally on success, and on the UI thread
     * updates the block state and the send button.
     */
    private class SetPermission extends
            AsyncTask<String, Void, JSONObject> {

        private int block = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject jsonObject = AccountsAPI.setPermission(params[0], params[1], !attendeesBlock);
            // Derived from the state before the request: currently unblocked (false) gives block =
            // 1, currently blocked gives 0.
            block = attendeesBlock ? 0 : 1;

            // The local record is updated only when the code is 200 and the response carries a
            // permission id.
            if (jsonObject.optInt("code") == 200 && jsonObject.has("acnt_profile_permission_id")) {
                String permission_id = jsonObject.optString("acnt_profile_permission_id");
                ProfileDAO.updateProfilePermision(permission_id,
                        EventEdgeApplication.PROFILE_ID, params[0],
                        3, block);

            }

            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            int status = result.optInt("code");
            stopProgress();
            if (status == 200) {
                // The state changes only on a 200 response; any other code shows a snackbar error
                // and keeps the old state.
                attendeesBlock = block == 1;

            } else {
                ErrorsDAO.showSnackbarError(ChatConversationActivity.this, getMiddleContent(), result);
            }
            // The send button is re-evaluated either way, disabled while blocked.
            btnGo.setEnabled(attendeesBlock ? false : true);
        }

    }

    /**
     * One dialog is reused across calls. Outside touches do not dismiss it, but the back key can
     * cancel it.
     */
    private void showProgress(String message) {

        if (progress == null)
            progress = new ProgressDialog(this);

        progress.setMessage(message);
        progress.setCanceledOnTouchOutside(false);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progress.cancel();
            }
        });
        progress.show();

    }

    private void stopProgress() {

        if (progress != null)
            progress.dismiss();

    }

    /**
     * Cancelling the timer stops further background sends and SyncChatService starts once the
     * activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the title set in findAllviews; only the positive button goes on to addContact.
     */
    public void showContactDialog() {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(getString(R.string.alert_message_add_to_contact))
                .setNegativeButton(R.string.alert_btn_cancel,

                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // action cancel
                            }
                        })

                .setPositiveButton(R.string.alert_btn_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                addContact();
                            }
                        }).show();
    }

    /**
     * Opens the system insert-or-edit contact screen with the profile's full name and up to three
     * phone and three email extras. Each entry's contact_type is matched case-insensitively
     * against the value_choice array, and the label at the same index in type_choice becomes its
     * type.
     */
    public void addContact() {
        FlurryAgent.logEvent("AttendeeAddedToAddressBookNum");
        AnalyticsUtil.logEvent("AttendeeAddedToAddressBookNum");
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, profileVO.getFirstName() + " " + profileVO.getLastName());

        //Arraylist of key values
        ArrayList<ProfileContactVO> list = profileVO.getContactsList();
        String[] phoneInsertArray = {ContactsContract.Intents.Insert.PHONE, ContactsContract.Intents.Insert.SECONDARY_PHONE, ContactsContract.Intents.Insert.TERTIARY_PHONE};
        String[] phoneTypeArray = {ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE};

        String[] emailInsertArray = {ContactsContract.Intents.Insert.EMAIL, ContactsContract.Intents.Insert.SECONDARY_EMAIL, ContactsContract.Intents.Insert.TERTIARY_EMAIL};
        String[] emailTypeArray = {ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE};

        String[] contactTypeFull = getResources().getStringArray(R.array.type_choice);
        String[] contactCodes = getResources().getStringArray(R.array.value_choice);

        // First pass: entries whose field type id is "3" fill the phone slots in list order.
        if (list != null && list.size() > 0) {
            int count = 0;
            for (int i = 0; i < list.size(); i++) {

                ProfileContactVO contactVO = list.get(i);
                try {

                    if (contactVO.getFk_field_type_id().equals("3")) {
                        intent.putExtra(phoneInsertArray[count], contactVO.getValue());

                        for (int x = 0; x < contactCodes.length; x++) {
                            if (contactCodes[x].equalsIgnoreCase(contactVO.getContact_type())) {
                                intent.putExtra(phoneTypeArray[count], contactTypeFull[x]);
                                break;
                            }

                        }


                        // The slot index stops at 2, so with four phone entries they go to slots
                        // 0, 1, 2, 2 and the fourth overwrites the third.
                        if (count < phoneInsertArray.length - 1)
                            count++;
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

        }
        // Second pass: entries whose field type id is "2" fill the email slots the same way, with
        // their own counter.
        if (list != null && list.size() > 0) {
            int count = 0;
            for (int i = 0; i < list.size(); i++) {

                ProfileContactVO contactVO = list.get(i);
                try {

                    if (contactVO.getFk_field_type_id().equals("2")) {
                        intent.putExtra(emailInsertArray[count], contactVO.getValue());

                        for (int x = 0; x < contactCodes.length; x++) {
                            if (contactCodes[x].equalsIgnoreCase(contactVO.getContact_type())) {
                                intent.putExtra(emailTypeArray[count], contactTypeFull[x]);
                                break;
                            }

                        }

                        // Same cap as for phones: a fourth email overwrites the third slot.
                        if (count < emailInsertArray.length - 1)
                            count++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        startActivity(intent);
    }

    /**
     * The popup is focusable, so it takes key events and can be dismissed with back; its width is
     * half the screen width.
     */
    private void initPopUpWindow() {

        View view = inflater.inflate(R.layout.cityguide_category_list_popup, null);

        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cg_popup_holo_light));
        ListView popupList = (ListView) view.findViewById(R.id.categoryList);

        // Both arrays keep block or unblock first and contact second, the positions
        // popUpItemClickListener relies on.
        String[] list = {getString(R.string.option_block), getString(R.string.option_contact)};
        String[] list1 = {getString(R.string.option_unblock), getString(R.string.option_contact)};

        ItemAdapter popUpListAdapter = new ItemAdapter();

        if (!attendeesBlock)
            popUpListAdapter.setList(list);
        else
            popUpListAdapter.setList(list1);

        popupList.setAdapter(popUpListAdapter);
        popupList.setOnItemClickListener(popUpItemClickListener);
        popupList.setCacheColorHint(0);
        popupList.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        popupWindow.setWidth(DeviceUtil.getScreenWidth(this) / 2);

        popupWindow.setContentView(view);

    }

    /**
     * setList must be called before the adapter is attached, since getCount reads the array's
     * length.
     */
    private class ItemAdapter extends BaseAdapter {

        String[] list;

        @Override
        public int getCount() {
            return list.length;
        }

        public void setList(String[] list) {
            this.list = list;
        }

        @Override
        public String getItem(int position) {

            return list[position];

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String name = getItem(position);
            ViewHolder holder;

            // A new row is inflated only when there is no view to reuse; reused rows keep their
            // holder in the view tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.cityguide_category_list_popup_item, null);

                holder.txtCategoryName = (TextView) convertView.findViewById(R.id.txtCategoryName);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtCategoryName.setText(name);

            return convertView;
        }

        private class ViewHolder {
            ImageView ivCategoryIcon;
            TextView txtCategoryName;
        }


    }

    /**
     * Static, so it keeps no reference to the activity; it caches the five views each chat row
     * updates.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView profileIconLeft, profileIconRight;
        private LinearLayout layoutCommentText;
        private CustomTextView txtDescription, txtTime;

        public MyViewHolder(View itemView) {
            super(itemView);
            profileIconLeft = (RoundedImageView) itemView.findViewById(R.id.commentProfileIconLeft);
            profileIconRight = (RoundedImageView) itemView.findViewById(R.id.commentProfileIconRight);
            layoutCommentText = (LinearLayout) itemView.findViewById(R.id.layoutCommentText);
            txtDescription = (CustomTextView) itemView.findViewById(R.id.txtDescription);
            txtTime = (CustomTextView) itemView.findViewById(R.id.txtTime);
        }
    }

    /**
     * A SimpleCursorAdapter binder applying the same rules as MyChatAdapter, chosen by view id. It
     * returns true for each of the five handled ids so the adapter skips its own binding, and
     * false for any other view.
     */
    private class CommentViewBinder implements SimpleCursorAdapter.ViewBinder {

        private long currentUserId = -1;
        private String imageUrl = UrlUtil.EE_BASE_URL
                + getString(R.string.profile_image_path);
        private int offWhite;
        private final SimpleDateFormat dateFormatter;
        private final SimpleDateFormat displayDateFormat;

        CommentViewBinder(Context context) {
            try {
                currentUserId = Long.parseLong(EventEdgeApplication.PROFILE_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            offWhite = Color.parseColor("#66FFFFFF");
            dateFormatter = DateUtil2.getDbDateParserForServerTime();
            displayDateFormat = DateUtil2.getMessageDisplayFormat(context);
        }

        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            boolean result = false;
            switch (view.getId()) {

                case R.id.txtDescription: {
                    String comment = cursor.getString(INDEX_MSG);
                    TextView msg = ((TextView) view);
                    msg.setText(comment);
                    result = true;
                    if (cursor.getLong(INDEX_PROFILR_ID) != currentUserId) {
                        msg.setTextColor(Color.BLACK);
                    } else if ("P".equals(cursor.getString(INDEX_STATUS))) {
                        msg.setTextColor(offWhite);
                    } else {
                        msg.setTextColor(Color.WHITE);
                    }
                    break;
                }

                // The time view is always made visible; on a parse failure its text is blanked and
                // true is still returned, but its colour is left unchanged.
                case R.id.txtTime: {
                    view.setVisibility(View.VISIBLE);
                    try {
                        Date date = dateFormatter.parse(cursor
                                .getString(INDEX_SENT_AT));
                        TextView time = ((TextView) view);
                        time.setText(displayDateFormat.format(date));
                        result = true;
                        if (cursor.getLong(INDEX_PROFILR_ID) != currentUserId) {
                            time.setTextColor(Color.BLACK);
                        } else if ("P".equals(cursor.getString(INDEX_STATUS))) {
                            time.setTextColor(offWhite);
                        } else {
                            time.setTextColor(Color.WHITE);
                        }
                    } catch (Exception ignored) {

                        ((TextView) view).setText("");
                        result = true;
                    }
                    break;
                }

                case R.id.commentProfileIconLeft: {
                    RoundedImageView view2 = ((RoundedImageView) view);
                    view2.setDefaultImageResId(R.drawable.default_people);
                    result = true;
                    if (cursor.getLong(INDEX_PROFILR_ID) != currentUserId) {
                        String ownerIamge = cursor.getString(INDEX_IAMGE);
                        if (!TextUtils.isEmpty(ownerIamge)) {
                            view2.setImageUrl(imageUrl + ownerIamge,
                                    EventEdgeApplication.mImageLoader);
                        } else {
                            view2.setImageUrl(null, EventEdgeApplication.mImageLoader);
                        }
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                    break;
                }

                case R.id.commentProfileIconRight: {
                    RoundedImageView view2 = ((RoundedImageView) view);
                    view2.setDefaultImageResId(R.drawable.default_people);
                    result = true;
                    if (cursor.getLong(INDEX_PROFILR_ID) == currentUserId) {
                        String ownerIamge = cursor.getString(INDEX_IAMGE);
                        if (!TextUtils.isEmpty(ownerIamge)) {
                            view2.setImageUrl(imageUrl + ownerIamge,
                                    EventEdgeApplication.mImageLoader);
                        } else {
                            view2.setImageUrl(null, EventEdgeApplication.mImageLoader);
                        }
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                    break;
                }

                case R.id.layoutCommentText: {

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();

                    if (cursor.getLong(INDEX_PROFILR_ID) == currentUserId) {
                        view.setBackgroundResource(R.drawable.chat_bubble_blue);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                        view.setLayoutParams(params);
                    } else {
                        view.setBackgroundResource(R.drawable.chat_bubble_gray);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        view.setLayoutParams(params);

                    }

                    result = true;
                    break;
                }
            }
            return result;
        }

    }

    /**
     * Sends pending rows oldest first, one per loop pass. Codes 200, 406 and 2031 count as
     * delivered and update the row by its l_ts; -1 ends the task with the row still pending; any
     * other code deletes the row. The loop stops when no pending row is left and done was not
     * reset by sendChatToServerIfAny.
     */
    private class SendChatTask extends AsyncTask<String, Integer, Void> {
        private String currentAttendee;
        private JSONObject response;

        void setDone(boolean done) {
            this.done = done;
        }

        /**
         * Written by setDone from the calling thread and read by the loop on the background
         * thread.
         */
        private boolean done = false;

        @Override
        protected Void doInBackground(String... params) {

            currentAttendee = params[0];
            Cursor cursor = null;
            try {
                SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();

                do {
                    // Picks pending rows for every attendee, not just the open one; LIMIT 1 with
                    // ORDER BY l_ts takes the oldest queued row.
                    cursor = db.rawQuery("SELECT * FROM chat_conversations WHERE status ='P' ORDER BY  l_ts LIMIT 1", null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String fromProfile = cursor.getString(cursor.getColumnIndex("from_profile_id"));
                        String toProfile = cursor.getString(cursor.getColumnIndex("to_profile_id"));
                        String msg = cursor.getString(cursor.getColumnIndex("msg"));
                        String l_ts = cursor.getString(cursor.getColumnIndex("l_ts"));

                        JSONObject response = AccountsAPI.sendChat(fromProfile,
                                toProfile, msg);
                        int code = response.optInt("code");
                        if (code == 200 || code == 406 || code == 2031) {
                            ChatDAO.updateConversations(response, l_ts);
                            // Progress is published only for rows sent to the open attendee; value
                            // 1 is ignored by onProgressUpdate.
                            if (currentAttendee.equals(toProfile)) {
                                publishProgress(1);
                            }
                        } else if (code == -1) {
                            return null;
                        } else {
                            if (currentAttendee.equals(toProfile)) {
                                // The failing response is kept in a field so onProgressUpdate can
                                // show it on the UI thread.
                                this.response = response;
                                publishProgress(-1);
                            }
                            try {
                                // Deleting by l_ts removes the failed row so the loop does not
                                // pick it again.
                                db.delete("chat_conversations", "l_ts=?", new String[]{l_ts});
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    } else {
                        done = true;
                    }
                    // Closed each pass because the next pass opens a new cursor.
                    DatabaseUtil.closeResource(null, cursor);

                } while (!done);

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // Cleared in finally so the next call to sendChatToServerIfAny starts a fresh
                // task, even after an exception.
                sendChatTask = null;
                DatabaseUtil.closeResource(null, cursor);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The broadcast reaches this activity's receiver while it is resumed, which reloads
            // the conversation from the database.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                    new Intent("com.ralnevel.android.eventedge.SYNC_CHAT"));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Only -1 shows a snackbar error, and only when a failing response was stored.
            if (values != null && values.length > 0 && values[0] == -1) {
                if (response != null) {
                    ErrorsDAO.showSnackbarError(ChatConversationActivity.this, listView, response);
                }
            }

        }

    }
}
