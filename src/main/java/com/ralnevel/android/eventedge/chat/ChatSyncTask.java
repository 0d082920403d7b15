package com.ralnevel.android.eventedge.chat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.util.CommonsDAO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches conversations changed since params[0], stores them, and broadcasts SYNC_CHAT. The static
 * flags are shared by all instances.
 */
public class ChatSyncTask extends AsyncTask<String, Void, JSONArray> {
	public static boolean isRunning = false;
	public static boolean needToRunAgain = false;

	private JSONObject responce;
	int status = -1;
	Context context = null;
	boolean isFromRecentActivity = false;
	boolean updateChatBadge = false;

	SwipeRefreshLayout pullToRefreshListView = null;

	public ChatSyncTask(Context context, boolean isFromReacentActivity, SwipeRefreshLayout pullToRefreshListView) {
		this.context = context;
		this.isFromRecentActivity = isFromReacentActivity;
		this.updateChatBadge = false;
		this.pullToRefreshListView = pullToRefreshListView;
	}

	public ChatSyncTask(boolean updateChatBadge) {
		this.updateChatBadge = updateChatBadge;
		this.isFromRecentActivity = false;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		isRunning = true;
	}

	@Override
	protected JSONArray doInBackground(String... params) {
		JSONArray jArray = null;
		String profileId = EventEdgeApplication.PROFILE_ID;
		// params[0] is the last-modified stamp, and at least one argument is required.
		this.responce = AccountsAPI.syncChatInfo(EventEdgeApplication.EVENT_ID, profileId, params[0]);

		this.status = this.responce.optInt("code");
		if (this.status == 200) {
			jArray = this.responce.optJSONArray("conversations");

			if (jArray != null) {
				if (jArray.length() > 0) {
					// A sync started from the recent list stores rows without touching unread
					// counters.
					if (isFromRecentActivity) {
						ChatDAO.insertConversations(jArray, false, profileId);
					}
					else
						ChatDAO.insertConversations(jArray, true, profileId);
					// The stamp moves only when rows were stored, so the follow-up sync below
					// resumes from here.
					CommonsDAO.updateLastModified("chat_conversations");
				}

			}
		}

		return jArray;
	}

	@Override
	protected void onPostExecute(JSONArray result) {
		super.onPostExecute(result);
		try {
			isRunning = false;
			if (this.status == 200) {
				if (result != null && result.length() > 0) {
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.ralnevel.android.eventedge.SYNC_CHAT"));
				}
			} else {
				// Any code other than 200 shows the server's error message.
				Toast.makeText(context, ErrorsDAO.getErrorMessage(context, this.responce), Toast.LENGTH_SHORT).show();
			}


			if (isFromRecentActivity && pullToRefreshListView != null) {
				pullToRefreshListView.setRefreshing(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			isRunning = false;
			// a sync was requested while this one was running
			if (ChatSyncTask.needToRunAgain) {
				// The follow-up uses the badge constructor, so it also updates unread counters.
				ChatSyncTask chatSyncTask = new ChatSyncTask(true);
				chatSyncTask.context = context;
				chatSyncTask.execute(CommonsDAO.getModified("chat_conversations"));
				needToRunAgain = false;
			}
		}
	}
}
