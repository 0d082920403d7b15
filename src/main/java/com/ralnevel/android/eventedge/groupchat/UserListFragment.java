/*
 * onCreateView wires the paged list, the retry views and pull-to-refresh. Each of them, along with
 * the first load, search and a RESULT_OK from the topic screen, goes through refreshFromTop. That
 * method starts at most one FetchUserGroup, which sends the current query and next-page value with
 * type "U". The result then replaces or extends two parallel collections: groups keeps each
 * group's JSON for opening it, and the adapter keeps the names shown. search cancels any running
 * fetch first, so a new query is not dropped.
 */
package com.ralnevel.android.eventedge.groupchat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.ui.ErrorView;
import com.ralnevel.android.ui.PageListView;
import com.ralnevel.android.ui.RetryErrorView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The attendees' groups I can see (getGroups type "U": public ones and those I own or belong to), 10
 * a page, with pull-down refresh, paging and search. A group opens its topics; when that screen
 * reports a change (RESULT_OK) the list reloads.
 */
public class UserListFragment extends BaseFragment {

	private static final int REQ_TOPIC = 2;
	private String query;
	private String nextPage;
	private FetchUserGroup fetchTask;
	private ArrayAdapter<String> adapter;
	private final JSONArray groups = new JSONArray();

	private SwipyRefreshLayout refreshLayout;
	private RetryErrorView retryErrorView;
	private ErrorView errorView;
	private PageListView listView;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.common_swipe_list_layout, container, false);
		refreshLayout = (SwipyRefreshLayout) v.findViewById(R.id.swipe_container);
		retryErrorView = (RetryErrorView) v.findViewById(R.id.offlineView);
		errorView = (ErrorView) v.findViewById(R.id.errorView);
		listView = (PageListView) v.findViewById(R.id.listView);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		((ImageView) errorView.findViewById(R.id.img_blank)).setImageResource(R.drawable.blank_user_group_indicator);
		((TextView) errorView.findViewById(R.id.txt_err)).setText(CommonsDAO.getModuleEmptyText(46, getString(R.string.no_entries)));

		adapter = new ArrayAdapter<>(getActivity(), R.layout.admin_group_item, R.id.txtAdminGroupName);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), TopicListActivity.class);
				// position indexes groups directly, because groups and the adapter are cleared
				// together and filled together in the same order.
				intent.putExtra("arg_data", groups.optJSONObject(position).toString());
				// This is started for a result so that the RESULT_OK TopicListActivity sends after
				// a topic or member change reloads this list.
				startActivityForResult(intent, REQ_TOPIC);
			}
		});
		listView.setPagingableListener(new PageListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				refreshFromTop(Constants.Load.Bottom);
			}
		});
		listView.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshFromTop(Constants.Load.Bottom);
			}
		});
		retryErrorView.setOnRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retryErrorView.hideError();
				refreshFromTop(Constants.Load.New);
			}
		});
		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				refreshFromTop(direction == SwipyRefreshLayoutDirection.TOP ? Constants.Load.Top : Constants.Load.Bottom);
			}
		});
		refreshFromTop(Constants.Load.New);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (fetchTask != null) {
			// cancel(true) keeps onPostExecute from running, so a result that arrives after
			// destruction touches no views.
			fetchTask.cancel(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_TOPIC && resultCode == android.app.Activity.RESULT_OK) {
			refreshFromTop(Constants.Load.New);
		}
	}

	/**
	 * Only one fetch runs at a time. Without a next page every load starts from the first page.
	 */
	public void refreshFromTop(Constants.Load load) {
		if (fetchTask != null) {
			// A running fetch wins and this request is dropped. The spinner is stopped so a pull
			// gesture does not keep spinning.
			refreshLayout.setRefreshing(false);
			return;
		}
		// A null or empty nextPage turns any request into New. For example, a pull from the bottom
		// after a response with no next value reloads from the first page.
		fetchTask = new FetchUserGroup(nextPage == null || nextPage.isEmpty() ? Constants.Load.New : load);
		fetchTask.execute();
	}

	public void search(String query) {
		this.query = query;
		// The query and the page value are reset before the fetch, so the request asks for the
		// first page of the new query.
		nextPage = null;
		if (fetchTask != null) {
			// The old fetch is cancelled and forgotten so the guard in refreshFromTop lets the new
			// one start. Its onPostExecute, which would clear fetchTask and overwrite the list,
			// then never runs.
			fetchTask.cancel(true);
			fetchTask = null;
		}
		refreshFromTop(Constants.Load.New);
	}

	private class FetchUserGroup extends AsyncTask<Void, Void, JSONObject> {
		private final Constants.Load load;

		FetchUserGroup(Constants.Load load) {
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
			return GroupChatAPI.getGroupList(load, nextPage, query, "U");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			fetchTask = null;
			progressBar.setVisibility(View.GONE);
			refreshLayout.setRefreshing(false);
			listView.setHasMoreItems(false);
			retryErrorView.hideError();
			// A fragment no longer attached to an activity stops here, after the shared views are
			// reset, because the error text needs a context.
			if (getActivity() == null) {
				return;
			}
			int code = result.optInt("code");
			if (code == 200) {
				JSONArray page = result.optJSONArray("groups");
				// New and Top replace the list, while Bottom appends. groups is final, so it is
				// emptied in place from the last index down.
				if (load != Constants.Load.Bottom) {
					adapter.clear();
					for (int i = groups.length() - 1; i >= 0; i--) {
						groups.remove(i);
					}
				}
				for (int i = 0; page != null && i < page.length(); i++) {
					groups.put(page.optJSONObject(i));
					adapter.add(page.optJSONObject(i).optString("group_name"));
				}
				nextPage = result.optString("next");
				// Paging stays on only after a full page of at least 10 groups with a non-empty
				// next value.
				listView.setHasMoreItems(page != null && page.length() >= 10 && !nextPage.isEmpty());
				errorView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			} else if (code == -1) {
				// On code -1 the offline view covers only an empty list, and a failed Bottom load
				// shows a retry row at the end.
				if (adapter.getCount() == 0) retryErrorView.showOfflineError();
				if (load == Constants.Load.Bottom) listView.showRetryView();
			} else {
				retryErrorView.showError(R.drawable.blank_user_group_indicator, ErrorsDAO.getErrorMessage(getActivity(), result));
			}
		}
	}
}
