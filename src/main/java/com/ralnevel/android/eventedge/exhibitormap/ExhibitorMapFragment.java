/*
 * Shows one of several exhibitor floor maps at a time in a zoomable image view, lets the user
 * switch maps through a popup, and opens an exhibitor panel when a map area is tapped. On start it
 * reads the map list for a feature id, then loads the requested map id or else the first map. Each
 * map image is decoded from a file in app storage, and is first downloaded there on a separate
 * thread if the file is missing. Download and decode results carry the map's list position and are
 * dropped unless it still equals currentMapPos, so a late result never replaces the map now shown.
 * Zoom and pan changes are copied into the image map, and taps are turned into image pixel
 * coordinates before being passed to it.
 */
package com.ralnevel.android.eventedge.exhibitormap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.exhibitor.ExhibitorDetailActivity;
import com.ralnevel.android.eventedge.exhibitor.ExhibitorVO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.ThemeUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.localbitmap.DownloadFileToSD;
import com.ralnevel.android.remotebitmap.RemoteBitmapCallback;
import com.ralnevel.android.remotebitmap.RemoteBitmapDescriptor;
import com.ralnevel.android.ui.CustomTextView;
import com.ralnevel.android.ui.SortingPopup;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ExhibitorMapFragment extends BaseFragment implements RemoteBitmapCallback, View.OnClickListener,
	DownloadFileToSD.Callback{

	/**
	 * Bundle keys read in init; onActivityResult also reads them as string extras from the detail
	 * screen's result.
	 */
	public static final String ARG_MAP_ID = "arg_map_id";
	public static final String ARG_LOC_ID = "arg_loc_id";
	
	
	/**
	 * Codes for imageHandler; every message carries the map's list position in arg1, and
	 * MSG_MAP_PROGRESS also carries the progress value in arg2.
	 */
	private static final int MSG_MAP_DOWNLOADED = 1;
	private static final int MSG_MAP_LOADING_FAIL = 2;	
	private static final int MSG_MAP_PROGRESS = 3;
	
	
	private ViewGroup detailLayout;
	private Animation slideIn;
	private Animation slideOut;
	private ProgressBar progressBar;
	private View errorView;
    private View btnTryAgain;
    
	private PhotoViewAttacher mAttacher;
	
	private MyImageMap2 mImageMap;
	private BaseActivity baseActivity;
	private CustomTextView customButton;
    private SortingPopup mapNumberPopup;
    
	/**
	 * Feature whose maps are listed; stays 8 unless the "extra_feature_id" argument is present.
	 */
	int featureId=8;
	private ArrayList<MapsVO> maps;
	private RemoteBitmapDescriptor bitmapDescriptor;
	private View view;
	private String imageUrl;
	/**
	 * -1 means no map was requested, so init shows the first map instead.
	 */
	private int mapId = -1;
	/**
	 * Only values above 0 make showDefaultLocation center that area and open its panel after a map
	 * loads.
	 */
	private int locationId = -1;
    /**
     * Index into maps of the map on screen; every asynchronous result is compared against it.
     */
    private int currentMapPos = 0;
    
	/**
	 * Created without a Looper, so it handles messages on the thread that built the fragment,
	 * which lets download callbacks reach the views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler imageHandler= new Handler(){
		
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			
			case MSG_MAP_DOWNLOADED:{
				
				// Ignores a download finished for a map the user has since left.
				if(msg.arg1 == currentMapPos) {
					
					MapsVO mapVO = maps.get(msg.arg1);
					if (mapVO != null){
						// The path was set in loadMap before the download started, so the new file
						// is decoded from there.
						loadFromFile(new File(mapVO.getLocalFilePath()), msg.arg1);
					}
				}
				break;
			}
			
			case MSG_MAP_LOADING_FAIL: {
				
				if(msg.arg1 == currentMapPos) {
					// Leaves only the try-again button; clicking it reloads the current map.
					mImageMap.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					btnTryAgain.setVisibility(View.VISIBLE);
				}
				break;
			}
			
			case MSG_MAP_PROGRESS:{
				
				if(msg.arg1 == currentMapPos) {
					progressBar.setProgress(msg.arg2);
				}
				break;
			}

			default:
				
				break;
			}
		};
	};
	
	private AdapterView.OnItemClickListener sortingPopupItemclick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> av, View v, int position, long arg3) {

			// The popup lists names in the same order as maps, so the row position is a valid
			// index into maps.
			currentMapPos = position;
			mapNumberPopup.hidePopup();
			// Zero stops showDefaultLocation, which needs a value above 0, from reopening the old
			// location on the new map.
			locationId = 0;
			hideDetail();			
			showProgress();
			loadMap(maps.get(currentMapPos));
		}
	};

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The root is kept because init and setUI look up its children.
		return (view = inflater.inflate(R.layout.exhibitor_map, container, false));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
				
		// init must run first, since setUI uses mImageMap and detailLayout, which init assigns.
		init();
		setUI();
		
		AnalyticsUtil.logEvent("ExhibitorMapNum");
        FlurryAgent.logEvent("ExhibitorMapNum");

	}
		
	/**
	 * Initialize views.
	 */
	void init(){
		
		baseActivity =(BaseActivity)getActivity();
				
		//setup remote bitmap requester
		bitmapDescriptor = new RemoteBitmapDescriptor(getActivity(), this, null, null, true, "exhibitor");
		
		progressBar = (ProgressBar)view.findViewById(R.id.progressMapLoading);				
		errorView = view.findViewById(R.id.errorLayout);
		btnTryAgain = view.findViewById(R.id.btnTryAgain);
		((Button)btnTryAgain).setTextColor(ThemeUtil.getInstance().getControllerTextColor());
		GraphicsUtil.setDefaultSelector(btnTryAgain);
		btnTryAgain.setOnClickListener(this);
		
		Bundle bundle = getArguments();
		if(bundle!=null){

			if(bundle.containsKey(ARG_MAP_ID)){
				mapId = bundle.getInt(ARG_MAP_ID);
			}

			if(bundle.containsKey(ARG_LOC_ID)){
				locationId = bundle.getInt(ARG_LOC_ID);
			}
			
			if(bundle.containsKey("extra_feature_id")){
				featureId=getArguments().getInt("extra_feature_id");
			}
		}
		
		// Found in the host activity's layout, not the fragment's, so the activity must contain
		// this view; it shows the map counter and opens the map popup.
		customButton = (CustomTextView) baseActivity.findViewById(R.id.customButton);
		customButton.setOnClickListener(this);
		
		//Setup ImageMap
		mImageMap = (MyImageMap2) view.findViewById(R.id.map);
		prepareAttacher();
		
		detailLayout = (ViewGroup)view.findViewById(R.id.content);
		slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in);
		slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_out);
		
		showProgress();
		
		// Loading is posted to handler so it runs after onActivityCreated returns rather than
		// inside it.
		maps = ExhibitorMapDAO.getMapsList(featureId);
		if(maps!=null && maps.size()>0){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					initMapNumberPopUpWindow();
				
					// If no map has this id, loadMap(int) finds no match and the progress bar
					// stays up.
					if(mapId >= 0){
						loadMap(mapId);
					}else{
						MapsVO vo = maps.get(0);
						currentMapPos = 0;
						loadMap(vo);
					}
			
				}
			});
			
		}else{
			handler.post(new Runnable() {

				@Override
				public void run() {
					customButton.setVisibility(View.GONE);
					showEmpty();
				}
			});	
		}

	}
	
	private void prepareAttacher() {

		mAttacher = new PhotoViewAttacher(mImageMap);
		mAttacher.setScaleType(ImageView.ScaleType.CENTER);
		// A minimum below 1 lets the user zoom out past the image's natural size.
		mAttacher.setMinScale(0.3f);
		mAttacher.setZoomable(true);
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		mAttacher.setOnPhotoZoomListener(new PhotoViewAttacher.OnPhotoZoomListener() {
			
			@Override
			public void onPhotoZoom(float scaleFactor) {
				
				mImageMap.hideBubble();
			}
		});

		mImageMap.setAttacher(mAttacher);
	}
	
	
	private void setNextPrevButton() {
		// For example, with currentMapPos 0 and three maps the button reads "1/3".
		customButton.setText((currentMapPos + 1) + "/" + maps.size());
	}
	
	/**
	 * Load any map at first time. Load map from file if its already exist.
	 * @param id
	 */
	void loadMap(int id) {
		
		showProgress();
		
		// Linear search by map id; it stops at the first match and sets currentMapPos to its
		// index.
		for(int i=0;i<maps.size();i++) {
			MapsVO vo = maps.get(i);
			if(id == vo.getId()) {
				currentMapPos = i;
				loadMap(vo);
				break;
			}
		}

	}
	
	
	/**
	 * Load any map. Load map from file if its already exist.
	 * @param mapsVO
	 */
	private void loadMap(MapsVO mapsVO) {
		
		// Clears any earlier failure state so a retry starts from a plain loading view.
		if(btnTryAgain.getVisibility() == View.VISIBLE) {
			btnTryAgain.setVisibility(View.GONE);
		}
		
		if(errorView.getVisibility() == View.VISIBLE) {
			errorView.setVisibility(View.GONE);
		}
		
		setNextPrevButton();
		
		// Removes the previous map's bitmap so it does not show while the new one loads.
		mImageMap.setImageBitmap(null);
		
		//set local file path if it is not set yet
		if(mapsVO.getLocalFilePath() == null && getActivity() != null && !TextUtils.isEmpty(mapsVO.getImage())) {
			String file = getActivity().getFilesDir() + "/" + mapsVO.getImage();
			mapsVO.setLocalFilePath(file);
		}
		
		if(!TextUtils.isEmpty(mapsVO.getLocalFilePath())) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(true);
			mImageMap.setVisibility(View.GONE);
			try {
				
				File f = new File(mapsVO.getLocalFilePath());
				// The file is decoded only when no download is pending for it, so a file still
				// being written is not read.
				if(!mapsVO.isSubmittedForDownload() && f.exists()) {
					
					loadFromFile(f, currentMapPos);
				}
				else {
					progressBar.setIndeterminate(false);
					// If a download was already submitted, no second thread starts; the pending
					// one reports through onProgress and onDownload.
					if(!mapsVO.isSubmittedForDownload()) {
						
						imageUrl = UrlUtil.EE_BASE_URL+getString(R.string.exhibitor_interactive_map_url)+mapsVO.getImage();
						// currentMapPos is the download's id, which comes back in onDownload and
						// onProgress and is used there as a list index.
						new Thread(new DownloadFileToSD(currentMapPos, imageUrl, mapsVO.getLocalFilePath(), this)).start();
						mapsVO.setSubmittedForDownload(true);
						progressBar.setProgress(0);
					}
				}
			}catch(Exception e) {
				
			}
		}
		else {
			showEmpty();
		}
	}
	
	/**
	 * Read the map bitmap from the local file in the background.
	 * @param file
	 */
	private void loadFromFile(File file, final int _currentMapPos) {
		
		// Decoding runs off the main thread; the position travels with the task so its result can
		// be checked against currentMapPos.
		ReadLocalFileTask task = new ReadLocalFileTask(_currentMapPos, file);
		task.execute();
	}
	
	private void showProgress(){
		errorView.setVisibility(View.GONE);		
		progressBar.setVisibility(View.VISIBLE);		
		mImageMap.setVisibility(View.GONE);
	}

	private void showMap(){
		progressBar.setVisibility(View.GONE);		
		errorView.setVisibility(View.GONE);		
		mImageMap.setVisibility(View.VISIBLE);
		
	}


	private void showEmpty(){
		progressBar.setVisibility(View.GONE);		
		mImageMap.setVisibility(View.GONE);		
		errorView.setVisibility(View.VISIBLE);
	}

	private void setUI() {

		mImageMap.addOnImageMapClickedHandler(new ImageMap.OnImageMapClickedHandler(){

			public void onImageMapClicked(int id) {

				mImageMap.showBubble(id);
				boolean wasVisible = detailLayout.getVisibility()==View.VISIBLE;
				
				// Opened only when hidden, so a second tap does not replay the slide-in.
				if(detailLayout.getVisibility()==View.GONE){					
					showDetail();
				}
				
				// Pass whether the panel was visible before the tap so the fade runs only on a
				// panel that was already up.
				setExhibitorData(id, wasVisible, featureId);
			}
			
			public void onBubbleClicked(int id) {
				// not used
			}
		});

		// Clearing the bubble also closes the panel, keeping the two in step.
		mImageMap.setOnBubbleClearHandler(new MyImageMap2.OnBubbleClearHandler() {

			@Override
			public void onBubbleClear() {
				hideDetail();
			}
		});

		//close detail layout
		view.findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideDetail();
			}
		});
		
		view.findViewById(R.id.border).setBackgroundColor(ThemeUtil.getInstance().getControllerColor());
		((TextView)view.findViewById(R.id.txtName)).setTextColor(ThemeUtil.getInstance().getControllerColor());

	}
	
	private void showDetail(){
		detailLayout.startAnimation(slideIn);
		detailLayout.setVisibility(View.VISIBLE);
	}

	private void hideDetail(){
		// The slide-out runs only when the panel is actually visible.
		if(detailLayout.getVisibility()==View.VISIBLE){
			detailLayout.startAnimation(slideOut);
			detailLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * coordinateId is a map area id, looked up with featureID; nothing changes when no exhibitor
	 * matches or the fragment is detached.
	 */
	private void setExhibitorData(int coordinateId, boolean toShowAnimation, int featureID){

		ExhibitorVO vo = ExhibitorMapDAO.getExhibitoprData(coordinateId,featureID);
		if(getActivity()!=null && vo!=null){

			TextView name = (TextView)view.findViewById(R.id.txtName);
			TextView category = (TextView)view.findViewById(R.id.txtCategoryName);
			TextView location = (TextView)view.findViewById(R.id.txtLocationName);

			Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
			// The fade, stretched to 1000 ms, plays only on a panel that was already open.
			if(toShowAnimation){
				anim.setDuration(1000);
				name.startAnimation(anim);
				location.startAnimation(anim);
			}

			name.setText(vo.getTitle());
			
			category.setVisibility(View.GONE);
			// The setting picks booth name or location name; either is prefixed with the current
			// map's name, giving text like "Hall A - B12".
			boolean interactive = EventSettings.getBoolean("allow_map_in_exhibitor",
					EventEdgeApplication.EVENT_ID);
			if (interactive) {
				location.setText(maps.get(currentMapPos).getName() + " - " + vo.getLocationBoothName());
			}
			else {
				location.setText(maps.get(currentMapPos).getName() + " - " + vo.getLocationName());
			}
			
			View content = view.findViewById(R.id.content);
			// The exhibitor is stored as the view's tag and read back in the click listener.
			content.setTag(vo);
			
			content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					hideDetail();
					ExhibitorVO vo = (ExhibitorVO)v.getTag();					
					// Request code 10 is the one onActivityResult checks.
					startActivityForResult(ExhibitorDetailActivity.getIntent(getActivity(), vo.getId(), true), 10);
				}
			});
		}
	}

	/**
	 * Hide popup if visible and return <code>true</code> else return <code>false<code>. 
	 * @return
	 */
	public boolean hidePopup(){

		// Returns true only when an open panel was closed; detailLayout is null before init, which
		// gives false.
		boolean returnvalue = false;
		
		if(detailLayout !=null && detailLayout.getVisibility()==View.VISIBLE){
			hideDetail();
			returnvalue = true;
		}
		
		return returnvalue;
	}

	// get Bitmap from RemoteBitmapProvider
	public void onImageDownload(final int fieldIndex) {

		// Fetches the bitmap for imageUrl from the application's image handler; nothing happens if
		// it returns null.
		final Bitmap bitmap = EventEdgeApplication.imageHandler.getImage(imageUrl, bitmapDescriptor);

		if(bitmap != null) {
			// View changes are posted to handler rather than made in the callback.
			handler.post(new Runnable() {

				@Override
				public void run() {
					showMap();
					mImageMap.setImageBitmap(bitmap);
					mImageMap.loadMap(fieldIndex);
					mAttacher.update();
					
					mImageMap.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade));
										
					showDefaultLocation();
				}
			});
		}
	}

	private void showDefaultLocation(){
		
		// Runs 250 ms after the bitmap is set, and only for ids above 0.
		if (locationId > 0){
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					mImageMap.centerAndShowArea(locationId);
					
					if(detailLayout.getVisibility()==View.GONE){					
						showDetail();
					}

					// showDetail has just run if needed, so the panel is visible here and the fade
					// always plays.
					setExhibitorData(locationId, detailLayout.getVisibility()==View.VISIBLE, featureId);
				}
			}, 250);
			
		}
	}
	
	public void setLocationID(int locationID){

		// Takes effect at the next map load, when showDefaultLocation reads it.
		this.locationId=locationID;
	}
		
	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {

			// Keeps the image map's size, offset and scale fields matched to the current zoom and
			// pan; both resize factors get the same uniform scale.
			mImageMap.mExpandWidth = (int)rect.width();
			mImageMap.mExpandHeight = (int)rect.height();
			mImageMap.mScrollLeft = rect.left;
			mImageMap.mScrollTop = rect.top;
			mImageMap.mResizeFactorX = mAttacher.getScale();
			mImageMap.mResizeFactorY = mAttacher.getScale();
		}
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {

			Rect rectI =  mImageMap.getDrawable().getBounds();
			// x and y are fractions of the image, so a tap at 0.5 on a 2000-pixel-wide drawable
			// gives x 1000.
			float _x = rectI.width()*x;
			float _y = rectI.height()*y;

			mImageMap.onScreenTapped((int)_x, (int)_y);
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		// The detail screen returns both ids as string extras, passed on to the host activity.
		if(requestCode == 10 && resultCode == Activity.RESULT_OK){
			
			((ExhibitorMapActivity)getActivity()).loadMap(data.getStringExtra(ARG_MAP_ID), data.getStringExtra(ARG_LOC_ID));
		}
	}		
	
	
	private class ReadLocalFileTask extends AsyncTask<Void, Void, Bitmap> {
		
		private File file = null;
		private int id;
		
		ReadLocalFileTask(int id, File file) {
			
			this.id = id;
			this.file = file;			
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			
			Bitmap bitmap = null;
			try {
				// A failed decode gives null, which onPostExecute reports as MSG_MAP_LOADING_FAIL.
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			} catch (Exception e) {
				
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			
			super.onPostExecute(result);
			// A null activity means the fragment is detached, so the result is dropped.
			if(getActivity() != null) {
			        
				if(result == null) {
					Message message = new Message();
					message.what = MSG_MAP_LOADING_FAIL;
					message.arg1 = id;
					imageHandler.sendMessage(message);
				}
				else {
					// The bitmap is shown only if the task was not cancelled and its map is still
					// the current one.
					if(!isCancelled() && id == currentMapPos) {
						showMap();
						mImageMap.setImageBitmap(result);
						// Passes the map's id, not its list position.
						mImageMap.loadMap(maps.get(id).getId());
						mAttacher.update();
						
						mImageMap.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade));
						
						showDefaultLocation();
					}
				}
			}
		}
	}
	
	
	@Override
	public void onDestroy() {

		super.onDestroy();
		
		if(mAttacher != null) {
			// Releases the attacher once the fragment is destroyed.
			mAttacher.cleanup();
		}
	}
	
	/**
	 * Show pop up for all exhibitor location maps.
	 */
	private void initMapNumberPopUpWindow() {

		ArrayList<String> mapNames = new ArrayList<String>();

		// Names are added in list order so popup positions map straight onto maps.
		for (int i = 0; i < maps.size(); i++) {
			mapNames.add(maps.get(i).getName());
		}

		mapNumberPopup = new SortingPopup(baseActivity, mapNames);
		mapNumberPopup.getSortingListview().setOnItemClickListener(sortingPopupItemclick);
		
	}


	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.customButton:
			hideDetail();
			mapNumberPopup.showPopup(customButton, 0, 0, currentMapPos);
			break;
			
		case R.id.btnTryAgain:
			// Retries the current map; loadMap hides the button and starts the download again.
			loadMap(maps.get(currentMapPos));
			break;
		}
	}

	//handler message for map downloading.
	@Override
	public void onDownload(boolean success, int id, String url,	String localFilePath) {

		// id is the list position given when the download started.
		MapsVO vo = maps.get(id);
		if(vo!=null) { 
			// Clearing the flag lets a later loadMap decode the file or start a new download.
			vo.setSubmittedForDownload(false);
		}
		
		// DownloadFileToSD runs on its own thread started in loadMap, so both outcomes go through
		// imageHandler to reach the views.
		if(success) {
			
			if(vo!=null) {
				vo.setLoadFail(false);
			}
			
			Message message = new Message();
			message.what = MSG_MAP_DOWNLOADED;
			message.arg1 = id;
			imageHandler.sendMessage(message);
		}
		else {
			
			if(vo!=null) {
				vo.setLoadFail(true);
			}
			
			Message message = new Message();
			message.what = MSG_MAP_LOADING_FAIL;
			message.arg1 = id;
			imageHandler.sendMessage(message);
		}
	}


	//Handler message for map download progress
	@Override
	public void onProgress(int id, int progress) {

		// Forwards progress to imageHandler, which sets it on the bar only while this map is still
		// current.
		Message msg = new Message();
		msg.what = MSG_MAP_PROGRESS;
		msg.arg1 = id;
		msg.arg2 = progress;
		imageHandler.sendMessage(msg);
	}
}
