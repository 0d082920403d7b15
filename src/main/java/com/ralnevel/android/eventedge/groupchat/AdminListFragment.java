/*
 * Shows a paged, searchable, pull-to-refresh list of admin chat groups and opens a group's topic
 * list when a row is tapped. Each load creates a FetchAdminGroup task. The task reads the
 * adapter's next-page cursor and the current query on a background thread and calls
 * GroupChatAPI.getGroupList. Back on the UI thread it replaces or appends the adapter's JSON rows,
 * sets paging, and switches between the list, progress, empty and error views. The fetchAdminGroup
 * field holds the task in flight and is cleared at the end of onPostExecute while the fragment is
 * attached; the swipe listener uses it to drop overlapping swipes.
 */
package com.ralnevel.android.eventedge.groupchat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.ui.ErrorView;
import com.ralnevel.android.ui.PageListView;
import com.ralnevel.android.ui.RetryErrorView;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminListFragment extends BaseFragment {
	private static final int MAX = 7;
	public static final String TAG = AdminListFragment.class.getSimpleName();
	/**
	 * Search text from the last search() call. Every later fetch sends it, so paging and refreshes
	 * stay filtered until search is called with new text.
	 */
	private String query;
	private String moduleName;

	private SwipyRefreshLayout refreshLayout;
	private RetryErrorView retryErrorView;
	private ErrorView errorView;
	private PageListView listView;
	private ProgressBar progressBar;

	private AdminGroupAdapter adapter;
	private FetchAdminGroup fetchAdminGroup;

	/**
	 * The topic list is launched through the host activity, so the result lands in
	 * GroupChatActivity.onActivityResult. That method reloads this tab on RESULT_OK for any
	 * request code other than its own add-group code.
	 */
	private int REQ_TOPIC = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.common_swipe_list_layout, null);

		RelativeLayout relativelayout = (RelativeLayout) v.findViewById(R.id.root);
		relativelayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		this.refreshLayout = (SwipyRefreshLayout) v.findViewById(R.id.swipe_container);
		this.retryErrorView = (RetryErrorView) v.findViewById(R.id.offlineView);
		this.errorView = (ErrorView) v.findViewById(R.id.errorView);
		this.listView = (PageListView) v.findViewById(R.id.listView);
		this.progressBar = (ProgressBar) v.findViewById(com.onesignal.R.id.progressBar);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps fields such as query and the task reference across configuration changes.
		// onActivityCreated still runs for the new activity, building a fresh adapter and starting
		// a new load.
		setRetainInstance(true);
		this.moduleName = ((BaseActivity) getActivity()).getModuleName();
		// A null array makes the adapter start from an empty JSONArray, so getCount is 0 until the
		// first response arrives.
		adapter = new AdminGroupAdapter(getActivity(), null);
		listView.setAdapter(adapter);
		setListeners();
		setErrorView();
		showProgress();
		refreshFromTop(Constants.Load.New);
	}

	/**
	 * Hides the whole swipe layout while the full-screen spinner shows; hideProgress restores it
	 * and also stops any swipe spinner.
	 */
	private void showProgress() {
		this.refreshLayout.setVisibility(View.GONE);
		this.progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		this.refreshLayout.setRefreshing(false);
		this.refreshLayout.setVisibility(View.VISIBLE);
		this.progressBar.setVisibility(View.GONE);
	}

	private void setErrorView() {
		ImageView noUser = (ImageView) errorView.findViewById(R.id.img_blank);
		noUser.setImageResource(R.drawable.blank_user_group_indicator);

		TextView text = (TextView) errorView.findViewById(R.id.txt_err);
		// Uses the module's own empty-list text, with R.string.no_entries as the fallback.
		text.setText(CommonsDAO.getModuleEmptyText(46, getString(R.string.no_entries)));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the running load so it does not update views after the fragment is destroyed.
		if (fetchAdminGroup != null) {
			fetchAdminGroup.cancel(true);
		}
	}

	/**
	 * Like refreshFromTop, this replaces the task reference without cancelling a task that may
	 * still be running.
	 */
	public void refreshBottomList() {
		this.fetchAdminGroup = new FetchAdminGroup(Constants.Load.Bottom);
		this.fetchAdminGroup.execute();
	}

	public void refreshFromTop(Constants.Load type) {
		this.fetchAdminGroup = new FetchAdminGroup(type);
		this.fetchAdminGroup.execute();
	}

	private void setListeners() {
		this.retryErrorView.setOnRetryListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				retryErrorView.hideError();
				refreshFromTop(Constants.Load.New);
			}
		});

		this.listView.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				retryErrorView.hideError();
				refreshLayout.setRefreshing(false);
				refreshBottomList();
			}
		});

		this.refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// A non-null reference means the previous fetch has not finished its post-execute
				// pass. The new swipe is dropped and its spinner stopped.
				if (fetchAdminGroup != null) {
					refreshLayout.setRefreshing(false);
					return;
				}
				// A top pull reloads the first page as Top, which skips the full-screen progress
				// that New shows. A bottom pull asks for the next page.
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					refreshFromTop(Constants.Load.Top);
				} else {
					refreshBottomList();
				}
			}
		});

		this.listView.setPagingableListener(new PageListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				refreshBottomList();
			}
		});

		this.refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
				android.R.color.holo_red_dark);

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				JSONObject jsonObject = adapter.getItem(position);
				Intent intent = new Intent(getActivity(), TopicListActivity.class);
				// The whole group row travels as a JSON string under "arg_data".
				intent.putExtra("arg_data", jsonObject.toString());
				getActivity().startActivityForResult(intent, REQ_TOPIC);
			}
		});
	}

	/**
	 * The cursor is not cleared here, but a New load sends no "next" field and replaces the list,
	 * so results restart from the first filtered page.
	 */
	public void search(String query) {
		this.query = query;

		this.errorView.setVisibility(View.GONE);
		this.retryErrorView.hideError();

		refreshFromTop(Constants.Load.New);
	}

	private class AdminGroupAdapter extends BaseAdapter {

		private String nextPage = null;
		private JSONArray adminGroupArray = null;
		private LayoutInflater inflater;

		AdminGroupAdapter(Context context, JSONArray localGroupArray) {
			this.inflater = LayoutInflater.from(context);
			if (localGroupArray == null) {
				adminGroupArray = new JSONArray();
			} else {
				this.adminGroupArray = localGroupArray;
			}
		}

		/**
		 * Copies rows one at a time. An entry that is not a JSON object throws and is skipped, so
		 * one bad row does not stop the rest.
		 */
		void appendList(JSONArray array) {
			for (int i = 0; i < array.length(); i++) {
				try {
					adminGroupArray.put(array.getJSONObject(i));
				} catch (Exception ignore) {
				}
			}
		}

		@Override
		public int getCount() {
			return adminGroupArray == null ? 0 : adminGroupArray.length();
		}

		@Override
		public JSONObject getItem(int position) {
			return adminGroupArray.optJSONObject(position);
		}

		/**
		 * The id comes from "group_id"; it is 0 when the row is missing or has no such key.
		 */
		@Override
		public long getItemId(int position) {
			JSONObject jsonObject = adminGroupArray.optJSONObject(position);
			return jsonObject != null ? jsonObject.optLong("group_id") : 0;
		}

		/**
		 * Reuses a recycled row and its holder. Only the name is bound, and if the row at this
		 * position is null the recycled view keeps its previous text.
		 */
		@Override
		public View getView(int position, View layout, ViewGroup viewgroup) {
			ViewHolder holder;
			if (layout == null) {
				layout = this.inflater.inflate(R.layout.admin_group_item, null);

				holder = new ViewHolder();
				holder.name = (TextView) layout.findViewById(R.id.txtAdminGroupName);
				layout.setTag(holder);
			} else {
				holder = (ViewHolder) layout.getTag();
			}

			JSONObject jsonObject = getItem(position);
			if (jsonObject != null) {
				holder.name.setText(jsonObject.optString("group_name"));
			}
			return layout;
		}

		/**
		 * Adopts the given array as the backing store, so later appendList calls write into that
		 * same array.
		 */
		public void setList(JSONArray new_array) {
			this.adminGroupArray = new_array;
		}

		private class ViewHolder {
			TextView name;
		}
	}

	private class FetchAdminGroup extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Number of rows in this response. It stays 0 when the code is 200 but "groups" is absent.
		 */
		int newCount;
		private Constants.Load load;
		private JSONArray array;

		FetchAdminGroup(Constants.Load load) {
			this.load = load;
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			// Without a cursor a Bottom request becomes New. It is then sent without "next" and
			// replaces the list instead of appending.
			if (TextUtils.isEmpty(adapter.nextPage)) {
				load = Constants.Load.New;
			}
			// "A" requests the admin groups
			JSONObject resultJSON = GroupChatAPI.getGroupList(load, adapter.nextPage, query, "A");
			int code = resultJSON.optInt("code");
			if (code == 200) {
				this.array = resultJSON.optJSONArray("groups");
			}
			return resultJSON;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// These resets run before the cancel and attachment checks, and paging stays off
			// unless this response turns out to be a full page.
			hideProgress();
			refreshLayout.setRefreshing(false);
			listView.setHasMoreItems(false);
			retryErrorView.hideError();
			if (isCancelled()) {
				return;
			}
			// When the fragment is detached nothing is updated, and fetchAdminGroup stays set.
			if (getActivity() != null) {
				int status = result.optInt("code");
				if (status == 200) {
					if (this.array != null) {
						newCount = this.array.length();
						// Bottom appends to the current rows; New and Top replace them.
						if (load == Constants.Load.Bottom) {
							adapter.appendList(array);
						} else {
							adapter.setList(this.array);
						}
						adapter.notifyDataSetChanged();
					}
					// The cursor only advances when rows arrived. A page with fewer than 10 rows
					// is taken as the last one: 7 rows turn paging off, while 10 rows keep it on.
					if (newCount > 0) {
						adapter.nextPage = result.optString("next");
						if (newCount < 10) {
							listView.setHasMoreItems(false);
						} else {
							listView.setHasMoreItems(true);
						}
					} else if (load == Constants.Load.New) {
						// An empty first page clears the list.
						adapter.setList(new JSONArray());
						adapter.notifyDataSetChanged();
					} else if (load == Constants.Load.Bottom) {
						listView.setHasMoreItems(false);
						CommonUtil.showSnackbar(getActivity(), listView, getString(R.string.err_no_more_data));
					}
					// After any 200 response, the empty view tracks whether the adapter holds
					// rows.
					if (adapter.getCount() == 0) {
						errorView.setVisibility(View.VISIBLE);
					} else {
						errorView.setVisibility(View.GONE);
					}
				} else if (status == -1) {
					if (adapter.getCount() == 0) retryErrorView.showOfflineError();
					CommonUtil.showSnackbar(getActivity(), listView, getString(R.string.err_msg_no_internet));
					if (load == Constants.Load.Bottom) listView.showRetryView();
				} else {
					// Any other code shows a full-screen error built by ErrorsDAO from the
					// response.
					retryErrorView.showError(R.drawable.blank_leaderboard_indicator, ErrorsDAO.getErrorMessage
							(getActivity(), result));
				}
				fetchAdminGroup = null;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only New shows the full-screen progress; Top and Bottom loads leave the list
			// visible.
			if (load == Constants.Load.New) showProgress();
		}
	}
}
