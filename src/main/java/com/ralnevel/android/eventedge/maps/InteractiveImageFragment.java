/*
 * Shows a venue map image that can be zoomed and panned, with tappable pins that open a detail
 * popup and a category filter for the pins. onActivityCreated reads the map and feature ids from
 * the arguments, binds the views, loads the map record and starts fetching its image. It then
 * wires the zoom attacher and the back key. A cached image file is decoded on a ReadLocalFileTask;
 * otherwise DownloadFileToSD fetches it on its own thread, and its callbacks post Messages to
 * handler, which retries requestToSetImage once the file exists. Once an image is shown, pins load
 * from a bundle of feature id, map id and selected category ids, and the attacher's zoom matrix is
 * copied into mapView so taps land on the right pins.
 */
package com.ralnevel.android.eventedge.maps;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.schedule.ScheduleActivity;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.ModuleUtil;
import com.ralnevel.android.eventedge.util.ThemeUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.localbitmap.DownloadFileToSD;
import com.ralnevel.android.ui.RoundedImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import uk.co.senab.photoview.PhotoViewAttacher;

public class InteractiveImageFragment extends BaseFragment implements DownloadFileToSD.Callback, View.OnClickListener,
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Message codes for handler; arg1 always carries the map id, and arg2 carries the percentage
	 * for progress.
	 */
	private static final int MSG_MAP_DOWNLOADED = 1;
	private static final int MSG_MAP_LOADING_FAIL = 2;
	private static final int MSG_MAP_PROGRESS = 3;

	private FragmentActivity activity;
	private InteractiveImageMap mapView;
	private View btnTryAgain, lytLocationDetail, lytLocationDetailContent, txtSeeDetail;
	private ProgressBar progressMapLoading;
	private TextView txtName, txtDesc, textCatCountBadge;
	private RoundedImageView ivPopup;

	private PhotoViewAttacher mAttacher;

	private MapVO mapVO;
	/**
	 * All four stay 0 when their argument is missing; a defaultMapPinId of 0 means no pin is
	 * opened after the image loads.
	 */
	private int mapId, featureId, defaultMapPinId, categoryCount;
	private FloatingActionButton fabCategory;
	/**
	 * Comma list of chosen category ids, sent as "catIds" in every pin bundle; null until the
	 * dialog first changes it.
	 */
	private String selectedCatIds = null;
	private MultiChoiceDialog multiChoiceDialog;

	/**
	 * Replaced by mapId in loadData when the map has categories, so the category loader is keyed
	 * by map.
	 */
	private int LOADER_ID = 51;
	/**
	 * Last decoded map bitmap, kept only so onDestroy can recycle it.
	 */
	private Bitmap _bitmap;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.interactive_image_layout, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();

		// Order matters: loadData reads mapId and featureId and touches fabCategory, so arguments
		// and views must be ready first. Because AsyncTask posts onPostExecute to the main thread,
		// prepareAttacher still runs before the decoded image uses mAttacher.
		handleIntentExtras();
		findAllViews();
		loadData();
		prepareAttacher();
		handleBackEvent();

	}

	private void handleIntentExtras() {
		// Get data via the key
		Bundle extras = getArguments();
		if (extras != null) {
			if (extras.containsKey("extra_feature_id")) {
				featureId = extras.getInt("extra_feature_id");
			}
			if (extras.containsKey("mapId")) {
				mapId = extras.getInt("mapId");
			}
			if (extras.containsKey("mapPinId")) {
				defaultMapPinId = extras.getInt("mapPinId");
			}
		}
	}

	private void findAllViews() {
		// Not null here, since onActivityCreated runs after onCreateView has returned the inflated
		// layout.
		View v = getView();

		btnTryAgain = v.findViewById(R.id.btnTryAgain);
		GraphicsUtil.setDefaultSelector(btnTryAgain);
		btnTryAgain.setOnClickListener(this);

		lytLocationDetail = v.findViewById(R.id.lytLocationDetail);
		lytLocationDetailContent = v.findViewById(R.id.lytLocationDetailContent);

		mapView = (InteractiveImageMap) v.findViewById(R.id.mapView);
		mapView.setOnClickListener(this);

		progressMapLoading = (ProgressBar) v.findViewById(R.id.progressMapLoading);
		progressMapLoading.setIndeterminate(false);
		txtName = (TextView) v.findViewById(R.id.txtName);
		txtDesc = (TextView) v.findViewById(R.id.txtDesc);
		txtName.setTextColor(ThemeUtil.getInstance().getControllerColor());
		ivPopup = (RoundedImageView) v.findViewById(R.id.ivPopup);
		txtSeeDetail = v.findViewById(R.id.txtSeeDetail);

		// Setting any click listener, even null, makes the popup clickable, so taps on it are
		// consumed instead of reaching the map below.
		lytLocationDetail.setOnClickListener(null);
		txtSeeDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDetailPopup();
				// The tags are set in setMapPinDetail. Feature 1 opens the agenda filtered to this
				// pin's location row; every other feature opens its own detail screen.
				int featureId = Integer.parseInt(v.getTag(R.id.key_tag_feature_id).toString());
				if (featureId == 1) {
					int rowId = Integer.parseInt(v.getTag(R.id.key_tag_row_id).toString());
					Intent i = new Intent(activity, ScheduleActivity.class);
					i.putExtra("agenda", true);
					i.putExtra("sortmode", 2);
					i.putExtra("ARG_LOCATION_ID", String.valueOf(rowId));
					i.putExtra("showBack", true);
					startActivity(i);
				} else {
					int rowId = Integer.parseInt(v.getTag(R.id.key_tag_row_id).toString());
					ModuleUtil.openDetail(activity, featureId, rowId, true);
				}
			}
		});

		fabCategory = (FloatingActionButton) v.findViewById(R.id.fabCategory);
		textCatCountBadge = (TextView) v.findViewById(R.id.textCatCountBadge);
		fabCategory.setOnClickListener(this);
	}

	private void loadData() {
		// If no map row exists nothing further loads: no image request, and the category button
		// keeps its layout visibility.
		mapVO = MapDAO.getMap(mapId);

		if (mapVO != null) {
			requestToSetImage();

			categoryCount = MapDAO.getAssignedCategoryCount(featureId, mapId);
			if (categoryCount > 0) {
				fabCategory.setVisibility(View.VISIBLE);
				LOADER_ID = mapId;
				//load categories
				loadCategories(getArguments());
			} else {
				fabCategory.setVisibility(View.GONE);
				textCatCountBadge.setVisibility(View.GONE);
			}
		}
	}

	private void requestToSetImage() {
		// The image is cached under the app files dir by its image name. If it is missing it is
		// downloaded to that same path, and the success callback calls this method again, which
		// then finds the file and decodes it.
		File localFile = new File(activity.getFilesDir() + "/" + mapVO.getImg());
		if (localFile.exists()) {
			new ReadLocalFileTask(mapId, localFile, activity).execute();
		} else {
			new Thread(new DownloadFileToSD(mapId, UrlUtil.EE_BASE_URL + getString(R.string.url_map) + mapVO.getImg(),
					localFile.getPath(), this)).start();
		}
	}

	private Bundle getBundleForMapPins() {
		Bundle extras = new Bundle();
		extras.putInt("extra_feature_id", featureId);
		extras.putInt("mapId", mapId);
		extras.putString("catIds", selectedCatIds);
		return extras;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnTryAgain:
				btnTryAgain.setVisibility(View.GONE);
				progressMapLoading.setVisibility(View.VISIBLE);
				requestToSetImage();
				break;

			case R.id.fabCategory:
				// The dialog exists only after the category loader has finished, so taps before
				// then do nothing.
				if (multiChoiceDialog == null)
					break;
				multiChoiceDialog.setSelectedCategories(selectedCatIds);
				multiChoiceDialog.show(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null selectedCatIds never equals a selection string, so the first
						// confirmation always reloads the pins. The badge reads its count from the
						// dialog, so updating it before selectedCatIds is fine.
						if (!multiChoiceDialog.getSelectionString().equals(selectedCatIds)) {
							showHideCatCountBadge();
							selectedCatIds = multiChoiceDialog.getSelectionString();
							mapView.loadMap(getBundleForMapPins());
							mapView.invalidate();
						}
					}
				});
				break;
		}
	}

	@Override
	public void onDownload(boolean success, int id, String url, String localFilePath) {
		if (success) {
			Message message = new Message();
			message.what = MSG_MAP_DOWNLOADED;
			message.arg1 = id;
			handler.sendMessage(message);
		} else {
			Message message = new Message();
			message.what = MSG_MAP_LOADING_FAIL;
			message.arg1 = id;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onProgress(int id, int progress) {
		Message msg = new Message();
		msg.what = MSG_MAP_PROGRESS;
		msg.arg1 = id;
		msg.arg2 = progress;
		handler.sendMessage(msg);
	}

	/**
	 * Bound to the looper of the thread that created the fragment, and every view change from
	 * download or decode callbacks goes through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_MAP_DOWNLOADED:
					requestToSetImage();
					break;
				case MSG_MAP_LOADING_FAIL:
					// Failure hides the map and shows Try Again, whose click restores the progress
					// bar and calls requestToSetImage again.
					mapView.setVisibility(View.GONE);
					progressMapLoading.setVisibility(View.GONE);
					btnTryAgain.setVisibility(View.VISIBLE);
					break;
				case MSG_MAP_PROGRESS:
					progressMapLoading.setProgress(msg.arg2);
					break;
			}
		}
	};

	private void showDefaultMapPin() {
		if (defaultMapPinId != 0) {
			// The 250 ms delay lets the new image and pins settle before centring. The id is reset
			// to 0 so a later image reload does not reopen the same pin.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mapView.centerAndShowArea(defaultMapPinId);
					loadSelectedPin(defaultMapPinId);
					defaultMapPinId = 0;
				}
			}, 250);
		}
	}

	private void loadSelectedPin(int mapPinId) {
		final MapPinDetailVO mapPinDetail = MapDAO.getMapPinDetail(mapPinId);
		if (mapPinDetail != null) {
			// An open popup is slid down first, and its content is swapped only in onAnimationEnd,
			// so the old popup never shows the new pin's text.
			if (lytLocationDetail != null && lytLocationDetail.getVisibility() == View.VISIBLE) {
				//first hide already visible detail popup
				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.pull_down);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						setMapPinDetail(mapPinDetail); //then update UI of its content
						showDetailPopup(); //then show with animation
					}
				});
				lytLocationDetail.startAnimation(anim);
				lytLocationDetail.setVisibility(View.GONE);
			} else {
				setMapPinDetail(mapPinDetail); //update UI
				showDetailPopup(); //show with animation
			}
		} else {
			// A pin id with no detail row shows a "no location" message instead of a popup.
			showMessage(activity, R.string.venuemap_noloc);
		}
	}

	private void setMapPinDetail(MapPinDetailVO mapPinDetail) {
		if (mapPinDetail != null) {
			txtName.setText(mapPinDetail.getTitle());
			if (!TextUtils.isEmpty(mapPinDetail.getDescription())) {
				txtDesc.setText(mapPinDetail.getDescription());
				txtDesc.setVisibility(View.VISIBLE);
			} else {
				txtDesc.setVisibility(View.GONE);
			}

			// See Detail is hidden by default and shown only for feature 1 with at least one
			// session or feature 8 with an existing exhibitor row.
			txtSeeDetail.setVisibility(View.GONE);
			if (mapPinDetail.getFeatureId() == 1) {//work for agenda only
				int count = ScheduleDAO.getAgendaCountByLocId(mapPinDetail.getRowId());
				if (count > 0) {
					txtSeeDetail.setVisibility(View.VISIBLE);
					// For feature 1 the description becomes a session count, and with zero
					// sessions it is hidden even if the pin has its own description.
					txtDesc.setText(getString(R.string.sessions_count, count));
				} else {
					txtDesc.setVisibility(View.GONE);
				}
			} else if (mapPinDetail.getFeatureId() == 8 &&
					ModuleUtil.checkDetailExist("event_exhibitors", "exhibitor_id",
							mapPinDetail.getRowId(), featureId)) {
				txtSeeDetail.setVisibility(View.VISIBLE);
			}

			ivPopup.setDefaultImageResId(R.drawable.map_popup_img_default);
			ivPopup.setImageUrl(UrlUtil.EE_BASE_URL + getString(R.string.url_map_popup_icon) +
					mapPinDetail.getIcon(), EventEdgeApplication.mImageLoader);

			// Read back by the See Detail click listener to choose the screen to open.
			txtSeeDetail.setTag(R.id.key_tag_feature_id, mapPinDetail.getFeatureId());
			txtSeeDetail.setTag(R.id.key_tag_row_id, mapPinDetail.getRowId());

			//set dynamic color
			int color = ContextCompat.getColor(activity, R.color.outline_border);
			// A missing or malformed outline colour makes parseColor throw, and the outline_border
			// colour from resources is kept instead.
			try {
				color = Color.parseColor(mapPinDetail.getOutlineColor());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Assumes the content background is a GradientDrawable; its stroke is redrawn 2 dp
			// wide in the pin colour.
			GradientDrawable detailButtonDrawable = (GradientDrawable) lytLocationDetailContent.getBackground();
			detailButtonDrawable.setStroke(DeviceUtil.convertDpToPixel(2.0f, activity), color);
		}
	}

	private void showDetailPopup() {
		if (lytLocationDetail != null) {
			lytLocationDetail.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pull_up));
			lytLocationDetail.setVisibility(View.VISIBLE);
		}
	}

	protected void hideDetailPopup() {
		if (lytLocationDetail != null && lytLocationDetail.getVisibility() == View.VISIBLE) {
			lytLocationDetail.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pull_down));
			lytLocationDetail.setVisibility(View.GONE);
		}
	}

	public void loadCategories(Bundle bundle) {
		try {
			// The first call creates the loader and later calls restart it with the new bundle;
			// forceLoad starts a load right away in both cases. Any exception is only printed,
			// leaving multiChoiceDialog null.
			if (getLoaderManager().getLoader(LOADER_ID) == null) {
				getLoaderManager().initLoader(LOADER_ID, bundle, this).forceLoad();
			} else {
				getLoaderManager().restartLoader(LOADER_ID, bundle, this).forceLoad();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// args are the fragment arguments handed over by loadData.
		return MapDAO.getAssignedCategories(activity, args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A new dialog is built on each finished load and preselects whatever selectedCatIds
		// already holds.
		multiChoiceDialog = new MultiChoiceDialog(activity, data, "category_name",
				"_id", selectedCatIds);
		multiChoiceDialog.setTitle(getString(R.string.choose_category));
		showHideCatCountBadge();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private void showHideCatCountBadge() {
		int count = multiChoiceDialog.getSelectedCount();
		// The badge shows only a partial selection. With 5 categories, choosing 2 shows "2", while
		// choosing 0 or all 5 hides it.
		if (count == categoryCount || count == 0) {
			textCatCountBadge.setVisibility(View.GONE);
		} else {
			textCatCountBadge.setText(String.valueOf(count));
			textCatCountBadge.setVisibility(View.VISIBLE);
		}
	}

	protected void shareMap() {
		String text = CommonsDAO.getSharingText(49, String.valueOf(mapId));
		// Unless the sharing text is a custom type, it is wrapped in a template with the map
		// title; a null mapVO keeps the raw text.
		if (!CommonsDAO.isSharingTypeCustom() && mapVO != null) {
			text = getString(R.string.social_share_venue_maps, mapVO.getTitle(), text);
		}

		Bitmap bitmap = null;
		// When the map has no bitmap drawable yet, the share intent is built with a null image.
		if (mapView.getDrawable() != null && mapView.getDrawable() instanceof BitmapDrawable) {
			BitmapDrawable bmp = ((BitmapDrawable) mapView.getDrawable());
			if (bmp != null) {
				bitmap = bmp.getBitmap();
			}
		}

		startActivity(SocialStreamNewPostActivity.getSocialShareIntent(activity, text, bitmap));
	}

	private void prepareAttacher() {
		mAttacher = new PhotoViewAttacher(mapView);
		// CENTER with a minimum scale of 0.3 lets the user zoom out well below the image's native
		// size.
		mAttacher.setScaleType(ImageView.ScaleType.CENTER);
		mAttacher.setMinScale(0.3f);
		mAttacher.setZoomable(true);
		mapView.addOnImageMapClickedHandler(new InteractiveImageMap.OnImageMapClickedHandler() {
			/**
			 * If the user is not touching a map location point, just hide the info window if already open
			 */
			@Override
			public void onMissedClicked() {
				hideDetailPopup();
			}

			@Override
			public void onImageMapClicked(int id) {
				loadSelectedPin(id);
			}

			@Override
			public void onBubbleClicked(int id) {
			}
		});
		// Keeps mapView's copy of the zoom and pan in step, and turns photo taps into image pixel
		// positions.
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		mAttacher.setOnPhotoZoomListener(new PhotoViewAttacher.OnPhotoZoomListener() {
			@Override
			public void onPhotoZoom(float v) {
				// Any zoom hides the open info bubble.
				mapView.hideBubble();
			}
		});
		mapView.setAttacher(mAttacher);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		/**
		 * Hide currently display pin information
		 */
		if (isVisible() && !isVisibleToUser) {
			hideDetailPopup();
		}
	}

	private void handleBackEvent() {
		// The root view must be focusable and focused to receive the back key through this
		// listener.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Only ACTION_DOWN of back is consumed; every other key event returns false and
				// passes on.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						flag = true;
						if (lytLocationDetail != null && lytLocationDetail.getVisibility() == View.VISIBLE) {
							// hide details popup
							hideDetailPopup();
							//hide info bubble for this image map
							mapView.hideBubble();
						} else {
							// With no popup open, back finishes the whole host activity.
							activity.finish();
						}
					}
				}
				return flag;
			}
		});
	}

	@Override
	public void onDestroy() {
		if (_bitmap != null) {
			_bitmap.recycle();
		}
		if (mAttacher != null) {
			mAttacher.cleanup();
		}
		super.onDestroy();
	}

	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
		@Override
		public void onMatrixChanged(RectF rect) {
			// The attacher reports the displayed image rectangle; its size, offset and single
			// scale are copied for X and Y alike.
			mapView.mExpandWidth = (int) rect.width();
			mapView.mExpandHeight = (int) rect.height();
			mapView.mScrollLeft = rect.left;
			mapView.mScrollTop = rect.top;
			mapView.mResizeFactorX = mAttacher.getScale();
			mapView.mResizeFactorY = mAttacher.getScale();
		}
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
		@Override
		public void onPhotoTap(View image, float relativeX, float relativeY) {
			// Tap positions arrive as 0..1 fractions of the image. With bounds of 2000x1000, a tap
			// at (0.25, 0.5) becomes (500, 500) in image pixels.
			Rect rect = mapView.getDrawable().getBounds();
			float _x = rect.width() * relativeX;
			float _y = rect.height() * relativeY;
			mapView.onScreenTapped((int) _x, (int) _y);
		}
	}

	/**
	 * Decodes the cached map file off the main thread, down-sampled to fit free memory, then shows
	 * it and loads its pins.
	 */
	private class ReadLocalFileTask extends AsyncTask<Void, Void, Bitmap> {

		private File file = null;
		private int mapId;
		private Context context;

		ReadLocalFileTask(int mapId, File file, Context context) {
			this.context = context;
			this.mapId = mapId;
			this.file = file;
		}

		@Override
		protected Bitmap doInBackground(Void... voids) {
			Bitmap bitmap = null;
			try {
				bitmap = decodeFile();
			} catch (Exception e) {
			}
			return bitmap;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before decoding, clearing the previous map's bubble.
			mapView.clearBubble();
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// A null result takes the same path as a failed download. decodeFile has already
			// deleted an unreadable file, so Try Again downloads it afresh.
			if (bitmap == null) {
				Message message = new Message();
				message.what = MSG_MAP_LOADING_FAIL;
				message.arg1 = mapId;
				handler.sendMessage(message);
			} else if (!isCancelled()) {
				mapView.setVisibility(View.VISIBLE);
				progressMapLoading.setVisibility(View.GONE);
				mapView.setImageBitmap(bitmap);
				mapView.loadMap(getBundleForMapPins());
				// Must follow setImageBitmap so the attacher rebuilds its matrix for the new
				// drawable's size.
				mAttacher.update();
				mapView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade));
				_bitmap = bitmap;

				//now show default pin if any
				showDefaultMapPin();
			}
		}

		/**
		 * With inJustDecodeBounds set, this returns no bitmap but fills outWidth and outHeight.
		 */
		private Bitmap decodeStream(BitmapFactory.Options options) throws IOException {
			FileInputStream in = new FileInputStream(file);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		}

		private synchronized Bitmap decodeFile() {
			Bitmap bitmap = null;
			try {
				//scale the bitmap down to fit the available memory
				ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
				activityManager.getMemoryInfo(memoryInfo);
				// Pixel budget equals available memory in bytes divided by 200, so 200 MB free
				// allows 1,000,000 pixels.
				int IMAGE_MAX_SIZE = (int) (memoryInfo.availMem / 200);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				decodeStream(options);

				int scale = 1;
				// Raises scale until pixels divided by scale squared fit the budget. For 4000x3000
				// with a budget of 1,000,000: 1 gives 12M, 2 gives 3M, 3 gives about 1.33M and 4
				// gives 750K, so the loop stops at 4.
				while (options.outWidth * options.outHeight * (1 / Math.pow(scale, 2)) > IMAGE_MAX_SIZE) {
					scale++;
				}
				if (scale > 1) {
					// Steps back one, so the example decodes with a sample size of 3, just above
					// the budget.
					scale--;
					options = new BitmapFactory.Options();
					options.inSampleSize = scale;
					bitmap = decodeStream(options);
				} else {
					// A scale of 1 means the whole image fits, so it is decoded at full size.
					bitmap = decodeStream(null);
				}

				// A file that cannot be decoded is deleted, so the next requestToSetImage
				// downloads it again.
				if (bitmap == null) { // if its a old/corruption file, remove it
					if (file.exists()) {
						file.delete();
					}
				} else {
					Log.d("TAG", "Scale:" + scale + bitmap.getWidth() + ", height: " + bitmap.getHeight());
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Runs on success and on failure after the decode.
				System.gc();
			}
			return bitmap;
		}
	}
}
