/*
 * Shows a grid of tagged images from a feed, loads further pages as the user scrolls to the end,
 * pulls newer images on swipe refresh, and opens a detail screen for a tapped image. Requests are
 * HttpRequest jobs run on a one-thread pool; onResponse parses the JSON into ImageVO objects on
 * that worker and then posts to handler, so list, nexturl and minTagId change only on the UI
 * thread. The loading flag keeps scrolling from sending a second page request before the current
 * one ends. onDestroy nulls handler first, so responses that arrive late are dropped. A right-hand
 * action button logs in or out through InstagramApp.
 */
package com.ralnevel.android.eventedge.instagram;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.ThemeUtil;
import com.ralnevel.android.http.HttpCallback;
import com.ralnevel.android.http.HttpRequest;
import com.ralnevel.android.remotebitmap.RemoteBitmapCallback;
import com.ralnevel.android.remotebitmap.RemoteBitmapHandler;
import com.ralnevel.android.threadpool.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstagramActivity extends BaseActivity implements RemoteBitmapCallback, HttpCallback {

	/**
	 * Sent as client_id with every feed request and passed to each new InstagramApp.
	 */
	public static final String CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
	public static final String CLIENT_SECRET = "YOUR_INSTAGRAM_CLIENT_SECRET";
	public static final String CALLBACK_URL = "instagram://connect";

	/**
	 * Passed as the request action and returned to onResponse: LOAD_NEXT appends a page,
	 * LOAD_RECENT puts newer items at the top.
	 */
	private static final int LOAD_NEXT = 0;
	private static final int LOAD_RECENT = 1;
	/**
	 * Gap between images in dp, used by initGridView to size the cells.
	 */
	private static final int IMAGE_SPACING = 6;

	private InstagramApp mApp;
	/**
	 * next_url from the last page response; null before the first one, and scrolling asks for more
	 * only while it is non-empty.
	 */
	private String nexturl;
	InstagramListAdapter adapter;
	private GridView gridlist;
	/**
	 * Shared with the adapter; each item's position is also the request code for the detail
	 * screen.
	 */
	public ArrayList<ImageVO> list;
	private RemoteBitmapHandler imageHandler;
	private ThreadPool threadPool;
	private Handler handler;
	public String instagram_search_url = "";
	/**
	 * Starts the detail screen with the position as request code so onActivityResult can replace
	 * the same entry.
	 */
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View clickedView, int pos, long itemId) {
			ImageVO imageVO = list.get(pos);
			Intent intent = new Intent(InstagramActivity.this, InstagramDetailActivity.class);
			if (imageVO != null)
				intent.putExtra("imageVO", imageVO);
			startActivityForResult(intent, pos);
		}
	};

	// for logout & login
	private InstagramSession iSession;

	InstagramApp.OAuthAuthenticationListener listener = new InstagramApp.OAuthAuthenticationListener() {

		@Override
		public void onSuccess() {
			// With a token, opens a session and shows the logout button; otherwise shows the login
			// button.
			if (mApp.hasAccessToken()) {
				iSession = new InstagramSession(InstagramActivity.this);
				setRightActionBtn1Resource(R.drawable.logout_btn, true, false);

			} else {
				setRightActionBtn1Resource(R.drawable.login_btn_withtext, true, false);
			}
		}

		@Override
		public void onFail(String error) {
			// Rebuilds mApp and the button state first; the toast appears only if there is still
			// no token.
			checkLoginStatus();
			if (!mApp.hasAccessToken())
				Toast.makeText(InstagramActivity.this, error, Toast.LENGTH_SHORT).show();

		}
	};

	// load indicator
	private LinearLayout loadinglayout;
	private TextView headerStatus;
	private Button mButtonTryagain;
	private ProgressBar progressBar;
	private SwipeRefreshLayout refreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.instagram_image_list, getMiddleContent());

		setModuleNameByFeature(16);

		imageHandler = new RemoteBitmapHandler();
		gridlist = (GridView) view.findViewById(R.id.gridView);

		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull asks only for images newer than minTagId.
				callImagesURL(true);
			}
		});
		// Scheme colors for animation
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
				android.R.color.holo_red_dark);

		loadinglayout = (LinearLayout) view.findViewById(R.id.headerlayout);
		headerStatus = (TextView) view.findViewById(R.id.txt_headerstatus);
		progressBar = (ProgressBar) view.findViewById(R.id.loading);
		mButtonTryagain = (Button) view.findViewById(R.id.btn_tryagain);
		GraphicsUtil.setDefaultSelector(mButtonTryagain);
		mButtonTryagain.setTextColor(ThemeUtil.getInstance().getControllerTextColor());
		loadinglayout.setVisibility(View.VISIBLE);

		setHomeButton();

		// The search url is built only when a term is set; otherwise it stays empty.
		if (!TextUtils.isEmpty(EventSettings.getString("instagram_search_term", EventEdgeApplication.EVENT_ID)))
			instagram_search_url = InstagramApp.API_URL + "/tags/"
					+ EventSettings.getString("instagram_search_term", EventEdgeApplication.EVENT_ID) + "/media/recent";

		// One worker thread, so page and refresh requests run one at a time in the order they are
		// queued.
		threadPool = ThreadPool.getNewIntance(1);
		handler = new Handler();
		list = new ArrayList<ImageVO>(25);

		// The grid and adapter must exist before the first request, because onResponse updates the
		// adapter.
		InstagramActivity.this.initGridView();
		if (NetworkUtil.isOnline(InstagramActivity.this)) {
			callImagesURL(false);
		} else
			showError(getString(R.string.err_msg_no_internet));
		AnalyticsUtil.logEvent("IGNum");
		FlurryAgent.logEvent("IGNum");
	}

	/**
	 * Picks the column count and cell width from the screen size and wires the grid's listeners
	 * and adapter to the shared list.
	 */
	private void initGridView() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		int height = displaymetrics.heightPixels;
		int noOfRow = 3;
		int imageWidth;
		if (width > height) {
			// Landscape: one column per 250 px, so a 1280 px width gives 5 columns, each (1280
			// minus (5 + 1) × 6 = 36 dp in px) / 5 wide.
			noOfRow = width / 250;
			imageWidth = (width - DeviceUtil.convertDpToPixel((noOfRow + 1) * IMAGE_SPACING,this)) / noOfRow;
			gridlist.setNumColumns(noOfRow);
		} else {
			// Portrait sizes 3 images across after 4 × 6 = 24 dp of gaps; setNumColumns is not
			// called here, so the column count comes from the layout.
			imageWidth = (width - DeviceUtil.convertDpToPixel(4 * IMAGE_SPACING,this)) / noOfRow;
		}
		gridlist.setCacheColorHint(0);
		gridlist.setFocusable(false);
		gridlist.setOnScrollListener(scrollListener);
		gridlist.setOnItemClickListener(clickListener);

		adapter = new InstagramListAdapter(this,this, imageWidth);
		adapter.setList(list);
		gridlist.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mApp is rebuilt on every resume, so the button and session follow the stored token.
		checkLoginStatus();
	}
	
	private void checkLoginStatus(){
		mApp = new InstagramApp(this, CLIENT_ID, CLIENT_SECRET, CALLBACK_URL);
		mApp.setListener(listener);

		if (mApp.hasAccessToken()) {
			setRightActionBtn1Resource(R.drawable.logout_btn, true, false);

			iSession = new InstagramSession(this);
		} else {
			setRightActionBtn1Resource(R.drawable.login_btn_withtext, true, false);
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		// The detail screen returns an updated ImageVO, which replaces the entry at the position
		// sent as request code.
		if (resultCode == RESULT_OK && data != null) {
			ImageVO imageVONew = (ImageVO) data.getSerializableExtra("updatedVO");
			list.set(reqCode, imageVONew);
			adapter.notifyDataSetChanged();
		}
		// Starts paging over from the first page with an empty list.
		if (resultCode == InstagramDetailActivity.RESULT_REFRESH) {
			// With nexturl null, the next LOAD_NEXT response also resets minTagId.
			nexturl = null;
			list.clear();
			adapter.setList(list);
			adapter.notifyDataSetChanged();
			callImagesURL(false);
		}

	}

	/**
	 * Set while a page request is in flight; onResponse or showError clears it.
	 */
	private boolean loading = false;
	/**
	 * Lowest bound for refresh requests, taken from the pagination of the first page or the last
	 * refresh.
	 */
	private String minTagId = null;

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Requests the next page once the last visible cell reaches the end of the list.
			if (loading == false && firstVisibleItem + visibleItemCount >= list.size() && nexturl != null && nexturl.length() > 0) {
				loading = true;
				
				loadinglayout.setVisibility(View.VISIBLE);
				HttpRequest httpRequest = new HttpRequest(nexturl, null,LOAD_NEXT, InstagramActivity.this);
				threadPool.execute(httpRequest);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null) {
				// When scrolling stops, requests thumbnails for the visible cells only; a failure
				// for one cell does not stop the others.
				for (int i = view.getFirstVisiblePosition(); i <= view.getLastVisiblePosition(); i++) {
					try {
						imageHandler.getRemoteImage(list.get(i).getImagethumb(), adapter.getImageDescriptor(), 0);
					} catch (Exception e) {
					}
				}
			}
		}

	};

	/**
	 * Requests the tag feed; when isRefresh is set, only images newer than
	 * the stored min_tag_id are requested.
	 */
	public void callImagesURL(boolean isRefresh) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_id", CLIENT_ID);
		// The access token is added only when a session exists and mApp still holds a token.
		if (iSession != null && mApp.hasAccessToken()) {
			params.put("access_token", iSession.getAccessToken());
		}

		HttpRequest httpRequest = null;

		if (isRefresh) {
			if (!TextUtils.isEmpty(minTagId)) {
				params.put("min_tag_id", minTagId);
				httpRequest = new HttpRequest(instagram_search_url, params, LOAD_RECENT, InstagramActivity.this);
			} else {
				// Without a minTagId there is nothing to refresh from, so only the spinner is
				// stopped and no request is sent.
				refreshLayout.setRefreshing(false);
			}
		} else {
			httpRequest = new HttpRequest(instagram_search_url, params, LOAD_NEXT, InstagramActivity.this);
			// The first-page load shows the header's loading state.
			loadinglayout.setVisibility(View.VISIBLE);
		}
		if (httpRequest != null)
			threadPool.execute(httpRequest);
	}
	
	
	
	/**
	 * Pre-fetches thumbnails for at most the first 18 items, so 30 items still load only 18.
	 */
	private void loadTopImages() {
		try {
			if (adapter != null) {
				int count = adapter.getCount();
				count = count > 18 ? 18 : count;
				for (int i = 0; i < count; i++) {
					imageHandler.getRemoteImage(list.get(i).getImagethumb(), adapter.getImageDescriptor(), 0);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onImageDownload(int fieldIndex) {
		// Posted through handler, created on the UI thread in onCreate, so the adapter refresh
		// runs there.
		handler.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void onResponse(String response, final int action) {
		// handler is null after onDestroy, so a late response is ignored.
		if (handler == null)// destroyed
			return;
		// A null response is shown as having no connection.
		if (response == null) {
			if (handler != null)
				handler.post(new Runnable() {
					@Override
					public void run() {
						showError(getString(R.string.err_msg_no_internet));
					}
				});
		} else {
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONObject meta = jsonObject.optJSONObject("meta");
				// Any meta code other than 200 is shown with the same message.
				if (meta.optInt("code") == 200) {
					final JSONObject pagination = jsonObject.optJSONObject("pagination");
					JSONArray data = jsonObject.optJSONArray("data");
					final ArrayList<ImageVO> items = new ArrayList<ImageVO>();
					// Captured for the posted runnable, which appends items and hides the header
					// only when the page had entries.
					final boolean hasData = data != null && data.length() > 0;
					
					if (hasData) {
						JSONObject image;
						for (int i = 0; i < data.length(); i++) {
							try {
								// An entry that fails to parse is skipped and the rest still load.
								image = data.optJSONObject(i);
								ImageVO imageVO = new ImageVO(image);
								items.add(imageVO);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (handler != null)
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Cleared together with the new nexturl so the next scroll request uses it.
								loading = false;
								// A refresh only moves minTagId; a page load stores next_url and
								// sets minTagId only when no next url was stored, which is the
								// case for the first page.
								if (action == LOAD_RECENT) {
									minTagId = pagination.optString("min_tag_id");
								} else {
									if (TextUtils.isEmpty(nexturl))
										minTagId = pagination.optString("min_tag_id");
									nexturl = pagination.optString("next_url");
								}
								// An empty page adds nothing, so the header keeps its current state.
								if (hasData) {
									if (action == LOAD_RECENT) {
										// Newer items go to the top of the list, keeping their order.
										list.addAll(0, items);
									} else {
										list.addAll(items);
									}
									// Hiding the header also hides any earlier error once data
									// arrives.
									loadinglayout.setVisibility(View.GONE);
									adapter.setList(list);
									// Thumbnails are requested before the adapter refresh, so the
									// first cells start loading right away.
									loadTopImages();
									adapter.notifyDataSetChanged();
								}
							}
						});
				} else {
					if (handler != null)
						handler.post(new Runnable() {
							@Override
							public void run() {
								showError(getString(R.string.err_msg_no_internet));
							}
						});
				}

			} catch (JSONException e) {
				e.printStackTrace();
				if (handler != null)
					handler.post(new Runnable() {
						@Override
						public void run() {
							showError(getString(R.string.err_msg_no_internet));
						}
					});
			}
		}

		// The refresh spinner is stopped for every LOAD_RECENT response, whatever its outcome.
		if (action == LOAD_RECENT && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(false);
				}
			});
		}
	}

	/**
	 * Touches views, so it must run on the UI thread. Retry requests the stored next page with
	 * LOAD_NEXT, or the first page when none is stored.
	 */
	private void showError(String errorMessage) {
		// Clears the loading flag so that scrolling or retry can request again.
		loading = false;
		// Also stops a refresh spinner, since the error may come from a pull.
		refreshLayout.setRefreshing(false);
		
		loadinglayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		headerStatus.setText(errorMessage);
		mButtonTryagain.setVisibility(View.VISIBLE);
		mButtonTryagain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mButtonTryagain.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				headerStatus.setText(getString(R.string.loading));
				if (!TextUtils.isEmpty(nexturl)) {
					loading = true;
					threadPool.execute(new HttpRequest(nexturl, null, LOAD_NEXT, InstagramActivity.this));
				} else
					callImagesURL(false);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Nulled before the pool shuts down, so responses still running are dropped instead of
		// posting to this activity.
		handler = null;
		threadPool.shutdown();
		imageHandler.terminate();
		adapter.clearAnimation();
		super.onDestroy();
	}

	@Override
	public void onLeftActionButton1Click() {
		
	}

	@Override
	public void onLeftActionButton2Click() {
		
	}

	@Override
	public void onRightActionButton1Click() {
		setLogin();		
	}

	@Override
	public void onRightActionButton2Click() {
		
	}
	
	/**
	 * With a token, asks before clearing it; without one, starts the authorize flow.
	 */
	public void setLogin() {
		if (mApp.hasAccessToken()) {
			setRightActionBtn1Resource(R.drawable.logout_btn, true, false);			

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.alert_que_disconnect_ig).setCancelable(false).setPositiveButton(R.string.alert_btn_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Clears the stored token; iSession is left as it is until the next
					// checkLoginStatus.
					mApp.resetAccessToken();

					setRightActionBtn1Resource(R.drawable.login_btn_withtext, true, false);
				}
			}).setNegativeButton(R.string.alert_btn_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					setRightActionBtn1Resource(R.drawable.logout_btn, true, false);
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// The result arrives through listener's onSuccess or onFail.
			mApp.authorize();
		}
	}

}
