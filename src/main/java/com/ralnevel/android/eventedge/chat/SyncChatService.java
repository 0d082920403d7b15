/*
 * Fetches one event's chat conversations from the server in the background and stores them
 * locally. The event and profile come from the intent's eventID extra, with the profile read from
 * saved preferences. Without that extra, they come from the application's current event and
 * profile. The stored chat_conversations modified date is sent with the request. Returned
 * conversations are inserted, the date is refreshed, and a local broadcast tells listeners to
 * reload.
 */
package com.ralnevel.android.eventedge.chat;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gets the chat info of logged-in user
 */
public class SyncChatService extends IntentService {
    public static final String BROADCAST_ACTION = "com.ralnevel.android.eventedge.SYNC_CHAT";

    public SyncChatService() {
        super("SyncChatService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String event_id, profile_id;
        if (intent.hasExtra("eventID")) {
            event_id = intent.getStringExtra("eventID");
            profile_id = EventPreferenceUtil.getPreference("profileid",event_id);
        } else {
            event_id = EventEdgeApplication.EVENT_ID;
            profile_id = EventEdgeApplication.PROFILE_ID;
        }

        try {
            // Check if we need to use API modified date or not.
            String lastModified = CommonsDAO.getModified("chat_conversations", event_id);
            // isUpdate is true only when a real earlier sync date exists; an empty value or the
            // empty-date constant marks a first load.
            boolean isUpdate = !(TextUtils.isEmpty(lastModified) || lastModified.equals(Constants.EMPTY_DATE_STR));

            JSONObject response = AccountsAPI.syncChatInfo(event_id, profile_id, lastModified);
            int code = response.optInt("code");
            if (code == 200) {
                JSONArray jArray = response.optJSONArray("conversations");
                // A missing or empty array keeps the old modified date and sends no broadcast, so
                // the next sync asks from the same point.
                if (jArray != null && jArray.length() > 0) {
                    ChatDAO.insertConversations(jArray, isUpdate, profile_id);
                    CommonsDAO.updateLastModified("chat_conversations", event_id);

                    // Notifies observers of this data set that changes have been made.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_ACTION));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
