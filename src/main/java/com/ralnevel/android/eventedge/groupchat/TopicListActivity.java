/*
 * The group JSON from the intent sets the id, the title and which action buttons appear. onCreate
 * wires the paged list, the retry views and pull-to-refresh so that every path goes through load.
 * load starts at most one FetchTopics, whose result replaces or extends two parallel collections:
 * topics holds the raw JSON used to open a topic, and rows holds the title and description the
 * list shows. Adding a topic or a successful member change marks the result RESULT_OK for the
 * caller, and adding a topic also reloads the first page.
 */
package com.ralnevel.android.eventedge.groupchat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.stream.SocailStreamActivity;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.ui.ErrorView;
import com.ralnevel.android.ui.PageListView;
import com.ralnevel.android.ui.RetryErrorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The topics of one group ("arg_data": the group item of getGroups), 10 a page. A topic opens its
 * posts in SocailStreamActivity (the topic item carries group_type, row_id and row_title); the add
 * button posts a new topic, and the group's owner can add members. Answers RESULT_OK after a change.
 */
public class TopicListActivity extends BaseActivity {

	private static final int REQ_MEMBERS = 1;
	private String groupId;
	private String groupName;
	private String nextPage;
	private FetchTopics fetchTask;
	private final JSONArray topics = new JSONArray();
	private final ArrayList<HashMap<String, String>> rows = new ArrayList<>();
	private SimpleAdapter adapter;

	private SwipyRefreshLayout refreshLayout;
	private RetryErrorView retryErrorView;
	private ErrorView errorView;
	private PageListView listView;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JSONObject group;
		try {
			// A missing or unparsable extra leaves an empty group, so groupId and groupName become
			// empty strings and the owner button stays hidden.
			group = new JSONObject(getIntent().getStringExtra("arg_data"));
		} catch (Exception e) {
			group = new JSONObject();
		}
		groupId = group.optString("group_id");
		groupName = group.optString("group_name");
		setModuleName(groupName);
		setBackButton();
		setRightActionBtn1Resource(R.drawable.ic_action_add_new, R.drawable.ic_action_add_new_black);
		// The member button appears only when a profile id is set and equals the group's owner
		// field.
		if (!TextUtils.isEmpty(EventEdgeApplication.PROFILE_ID) && EventEdgeApplication.PROFILE_ID.equals(group.optString("owner"))) {
			setRightActionBtn2Resource(R.drawable.ic_social_person, R.drawable.ic_social_person_black);
		}

		// The shared swipe-list layout is inflated straight into the base activity's middle area,
		// and the views below are found inside it.
		View v = inflater.inflate(R.layout.common_swipe_list_layout, getMiddleContent());
		refreshLayout = (SwipyRefreshLayout) v.findViewById(R.id.swipe_container);
		retryErrorView = (RetryErrorView) v.findViewById(R.id.offlineView);
		errorView = (ErrorView) v.findViewById(R.id.errorView);
		listView = (PageListView) v.findViewById(R.id.listView);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		((ImageView) errorView.findViewById(R.id.img_blank)).setImageResource(R.drawable.blank_user_group_indicator);
		((TextView) errorView.findViewById(R.id.txt_err)).setText(R.string.groupchat_no_topics);

		adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2, new String[]{"title", "description"},
				new int[]{android.R.id.text1, android.R.id.text2});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TopicListActivity.this, SocailStreamActivity.class);
				// position indexes topics directly. This holds because topics and rows are cleared
				// together and appended together in the same order.
				intent.putExtra("arg_data", topics.optJSONObject(position).toString());
				intent.putExtra("extra_feature_id", 46);
				startActivity(intent);
			}
		});
		listView.setPagingableListener(new PageListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				load(Constants.Load.Bottom);
			}
		});
		listView.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				load(Constants.Load.Bottom);
			}
		});
		retryErrorView.setOnRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				retryErrorView.hideError();
				load(Constants.Load.New);
			}
		});
		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// A pull from the top asks for a Top load and a pull from the bottom asks for a
				// Bottom load; load may still turn either into New.
				load(direction == SwipyRefreshLayoutDirection.TOP ? Constants.Load.Top : Constants.Load.Bottom);
			}
		});
		load(Constants.Load.New);
	}

	/**
	 * Only one fetch runs at a time. Without a next page every load starts from the first page.
	 */
	private void load(Constants.Load load) {
		if (fetchTask != null) {
			// A running fetch wins. The spinner is stopped so a pull made meanwhile does not keep
			// spinning, and the request is dropped, not queued.
			refreshLayout.setRefreshing(false);
			return;
		}
		// For example, a Bottom request made while nextPage is still null is sent as New and shows
		// the full-screen progress bar.
		fetchTask = new FetchTopics(TextUtils.isEmpty(nextPage) ? Constants.Load.New : load);
		fetchTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fetchTask != null) {
			// With cancel(true), AsyncTask skips onPostExecute, so a late result does not touch
			// the views of the destroyed activity.
			fetchTask.cancel(true);
		}
	}

	/**
	 * New topic: a title (required) and a description.
	 */
	@Override
	public void onRightActionButton1Click() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// This is 16 dp in pixels; on a density 2.0 screen the padding is 32 px.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, 0);
		final EditText title = new EditText(this);
		title.setHint(R.string.groupchat_topic_title_hint);
		title.setSingleLine(true);
		final EditText description = new EditText(this);
		description.setHint(R.string.groupchat_topic_description_hint);
		layout.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(description, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// show() is called here because getButton returns the positive button only after the
		// dialog is shown.
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.groupchat_new_topic)
				.setView(layout)
				.setPositiveButton(R.string.btn_save, null)
				.setNegativeButton(R.string.alert_btn_cancel, null)
				.show();
		// Own listener so the dialog stays open while the title is empty.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String name = title.getText().toString().trim();
				if (name.isEmpty()) {
					title.setError(getString(R.string.groupchat_topic_title_hint));
					return;
				}
				dialog.dismiss();
				// params[0] is the trimmed title and params[1] the trimmed description, which may
				// be empty.
				new AddTopicTask().execute(name, description.getText().toString().trim());
			}
		});
	}

	/**
	 * Add members (owner only): AddUserGroupActivity in its edit mode.
	 */
	@Override
	public void onRightActionButton2Click() {
		Intent intent = new Intent(this, AddUserGroupActivity.class);
		intent.putExtra(AddUserGroupActivity.GROUPID, groupId);
		intent.putExtra(AddUserGroupActivity.GROUP_NAME, groupName);
		startActivityForResult(intent, REQ_MEMBERS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A change in members is passed on as RESULT_OK so the screen that opened this one can
		// reload.
		if (requestCode == REQ_MEMBERS && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
		}
	}

	@Override
	public void onLeftActionButton1Click() {
	}

	@Override
	public void onLeftActionButton2Click() {
	}

	private class FetchTopics extends AsyncTask<Void, Void, JSONObject> {
		private final Constants.Load load;

		FetchTopics(Constants.Load load) {
			this.load = load;
		}

		@Override
		protected void onPreExecute() {
			if (load == Constants.Load.New) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			return GroupChatAPI.getAdminTopicList(load, nextPage, null, groupId);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Clearing fetchTask first lets the next load call start a new fetch, whatever this
			// result was.
			fetchTask = null;
			progressBar.setVisibility(View.GONE);
			refreshLayout.setRefreshing(false);
			// Paging is turned off and the retry view hidden before the result is read; only a
			// successful, full page turns paging back on.
			listView.setHasMoreItems(false);
			retryErrorView.hideError();
			int code = result.optInt("code");
			if (code == 200) {
				JSONArray page = result.optJSONArray("topics");
				// New and Top replace the list, while Bottom appends to it. The final topics array
				// is emptied in place, from the last index down, so each remaining index stays
				// valid.
				if (load != Constants.Load.Bottom) {
					rows.clear();
					for (int i = topics.length() - 1; i >= 0; i--) {
						topics.remove(i);
					}
				}
				for (int i = 0; page != null && i < page.length(); i++) {
					JSONObject topic = page.optJSONObject(i);
					topics.put(topic);
					HashMap<String, String> row = new HashMap<>();
					row.put("title", topic.optString("title"));
					row.put("description", topic.optString("description"));
					rows.add(row);
				}
				adapter.notifyDataSetChanged();
				nextPage = result.optString("next");
				// More pages are offered only after a full page with a next value. For example, 10
				// topics with next "2" turn paging on, while 7 topics or an empty next turn it
				// off.
				listView.setHasMoreItems(page != null && page.length() >= 10 && !nextPage.isEmpty());
				errorView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (code == -1) {
				if (rows.isEmpty()) retryErrorView.showOfflineError();
				if (load == Constants.Load.Bottom) listView.showRetryView();
			} else {
				// Any other code shows the error message ErrorsDAO builds from the result.
				retryErrorView.showError(R.drawable.blank_user_group_indicator, ErrorsDAO.getErrorMessage(TopicListActivity.this, result));
			}
		}
	}

	private class AddTopicTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			showProgressBar();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			return GroupChatAPI.addTopic(groupId, params[0], params[1]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			stopProgressBar();
			// On success the caller is told of the change, and a reload of the first page is
			// requested with no next-page value sent.
			if (result.optInt("code") == 200) {
				setResult(RESULT_OK);
				nextPage = null;
				load(Constants.Load.New);
			} else {
				// Failures are reported through ErrorsDAO under this screen's title, and the list
				// is left as it is.
				ErrorsDAO.showResponseError(TopicListActivity.this, result, getModuleName());
			}
		}
	}
}
