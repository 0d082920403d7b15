/*
 * Full-screen viewer that pages through a JSON array of photos passed in the launching intent and
 * starts at a given index. For the current page it shows the caption, like icon and like count,
 * and it offers download, share and like actions. handleIntentExtras must run before the view
 * setup, because findAllViews and setValues read imageList and current_page_number. The photo
 * JSONObjects are shared with the pager adapter, and LikeTask updates them in place. Each
 * successfully liked photo is also returned to the caller as an activity result, keyed by page
 * index. isCaptionVisible tracks whether the overlay bars are shown and is saved across
 * recreation.
 */
package com.ralnevel.android.eventedge.photostream;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.stream.SocialStreamNewPostActivity;
import com.ralnevel.android.eventedge.twitter.TweetListAdapter;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.ui.CustomImageButton;
import com.ralnevel.android.ui.CustomTextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoStreamDetailActivity extends BaseActivity {

	/** Array containing image urls */
	private JSONArray imageList = null;

    /** Download and share buttons */
    private CustomImageButton btnDownload, btnSahre;
	
	/** Key for saving caption visibility state */
	private static final String CAPTIONVISIBLE = "captionvisible";

	/** Define view as pager id */
	private ViewPager viewPager;

	/** Shared width value */
	public static int width;

	/** Define animation duration to it */
	private final int ANIMATION_DURATION = 300;

	/** Define view as txt caption */
	private TextView caption;

	/** Define boolean for caption visible or not */
	private Boolean isCaptionVisible = false;

	/** Define view as main view */
	private View view;

	/** Define caption layout */
	private RelativeLayout captionLayout;

	/** Define top layout */
	private RelativeLayout topLayout;

	/** holds current position */
	private int current_page_number;

	/** Custom imagebutton */
	private CustomImageButton leftActionBtn1;

    /** Define photo stream pager adapter */
    private PhotoStreamPagerAdapter mediaAdapter;

    /** Define check for show and hide */
    private boolean isShow = true;

    /**
     * At most one like request is tracked; any previous one is cancelled before a new one starts.
     */
    private LikeTask likeTask;

    /**
     * Maps page index to the photo's JSON text after a successful like. It is created lazily and
     * sent back in the result extra "likedJsonMap".
     */
    private HashMap<Integer, String> likedJSONMap;

    /**
     * Replaced by the "extra_feature_id" extra when present. It decides share button visibility
     * and the sharing text.
     */
    private int featureId = 32;

    private CustomTextView txtLike;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the overlay state saved by onSaveInstanceState.
		if (savedInstanceState == null) {
			isCaptionVisible = false;
		} else {
			isCaptionVisible = savedInstanceState.getBoolean(CAPTIONVISIBLE);
		}

        GraphicsUtil.setStatusBarColor(this, Color.BLACK);

        handleIntentExtras();
        init();
		findAllViews();
		setListeners();
		setValues();
	}

    private void handleIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // The start index defaults to 0, and "photoArray" holds the JSON array text of all
                // photos.
                current_page_number = extras.getInt("currentIndex", 0);
                imageList = new JSONArray(extras.getString("photoArray"));

                // Defaults to true; false hides the like control in findAllViews.
                isShow = extras.getBoolean(TweetListAdapter.FLAG_SHOW_BTN, true);


                if (extras.containsKey("extra_feature_id"))
                    featureId = extras.getInt("extra_feature_id",
                            32);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
	 * Method to initialize data
	 */
	private void init() {
		view = inflater.inflate(R.layout.photostream_detail, getMiddleContent());
		// Hides the base activity's top bar, because this layout has its own top bar (include1)
		// with a back button.
		topBar.setVisibility(View.GONE);

		// Setting back button
		setBackButton();
	}

	/**
	 * Method to initialize UI
	 */
	private void findAllViews() {
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		caption = (TextView) view.findViewById(R.id.txt_caption);
        caption.setMovementMethod(new ScrollingMovementMethod());
        leftActionBtn1 = (CustomImageButton) view.findViewById(R.id.img_left_1);
        btnSahre = (CustomImageButton) view.findViewById(R.id.btnSahre);
        btnDownload = (CustomImageButton) view.findViewById(R.id.btnDownload);
		captionLayout = (RelativeLayout) view.findViewById(R.id.captionLayout);
		captionLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.photstream_gray));
		topLayout = (RelativeLayout) view.findViewById(R.id.include1);
		topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.photstream_gray));
        txtLike = (CustomTextView)view.findViewById(R.id.txtLike);
        // Hide like button if not allowed
        if (!isShow)
            txtLike.setVisibility(View.GONE);

        // The share button is shown only when the current feature has sharing configured.
        if (CommonsDAO.isHasSharing(featureId)) {
            btnSahre.setVisibility(View.VISIBLE);
        } else {
            btnSahre.setVisibility(View.GONE);
        }

        // optJSONObject returns null for an index outside the array, so the check also covers a
        // bad start index; an empty caption leaves the text untouched.
        JSONObject obj = imageList.optJSONObject(current_page_number);
        if (obj != null && ! TextUtils.isEmpty(obj.optString("caption")))
            caption.setText(obj.optString("caption"));
	}

	/**
	 * Method to set listener
	 */
	private void setListeners() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// On each page change, the caption, like icon and count are reread from that
				// page's JSON object, which may hold values already updated by LikeTask.
				caption.setText(imageList.optJSONObject(position).optString(
						"caption"));
                setLikeIcon(CommonUtil.toBoolean(imageList.optJSONObject(
                        position).optString("is_like")));
                setLikeCount(imageList.optJSONObject(
                        position).optInt("likes"));
				// Each page change flips the caption bar. If it is hidden, it fades in and slides
				// back to 0. If it is shown, it fades out and slides down by its own height. For
				// example, a visible caption hides on the next swipe, and the flag becomes false.
				if (isCaptionVisible == false) {
					ViewPropertyAnimator.animate(captionLayout).alpha(1).translationY(0).setDuration(300);
					ViewPropertyAnimator.animate(captionLayout).alpha(1).translationY(0).setDuration(300);
					isCaptionVisible = (isCaptionVisible) ? false : true;
				} else {
					ViewPropertyAnimator.animate(captionLayout).alpha(0).translationY(captionLayout.getHeight()).setDuration(300);
					isCaptionVisible = (isCaptionVisible) ? false : true;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		leftActionBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

        btnSahre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sharePhoto();
            }
        });

        txtLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // like() reads the current page's object itself, so the argument here does not
                // change which photo is liked.
                like(imageList.optJSONObject(viewPager.getCurrentItem()));
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds the image URL: a value starting with "http" is used as is, otherwise it
                // is appended to EE_BASE_URL plus the photostream path. For example, "a.jpg"
                // becomes base + path + "a.jpg". Volley returns a container whose bitmap is set
                // only if the image is already cached.
                PhotoStreamImageFragment fragment = mediaAdapter.getFragment(viewPager.getCurrentItem());
                ImageLoader.ImageContainer ic = null;
                if (fragment != null && !TextUtils.isEmpty(imageList.optJSONObject(viewPager.getCurrentItem()).optString("image"))) {
                    String imageString = imageList.optJSONObject(viewPager.getCurrentItem()).optString("image");
                    if (imageString.startsWith("http")) {
                        ic = EventEdgeApplication.mImageLoader.get(
                                imageString,
                                ((PhotoStreamImageFragment)fragment).getImageView());
                    } else {
                        ic = EventEdgeApplication.mImageLoader.get(UrlUtil.EE_BASE_URL
                                        + getString(R.string.url_photostream)
                                        + imageString,
                                ((PhotoStreamImageFragment)fragment).getImageView());
                    }
                }
                if (fragment != null) {
                    if (ic != null && ic.getBitmap() != null) {
                        // Saves the bitmap using the raw "image" value for naming; an empty
                        // returned file name is treated as a failed save.
                        String fileName = CommonUtil.downloadImageInSdCard(ic.getBitmap(), imageList.optJSONObject(viewPager.getCurrentItem()).optString("image"));
                        if(!TextUtils.isEmpty(fileName)){
                            showMessage(PhotoStreamDetailActivity.this, getString(
                                    R.string.phot_downloaded,EventEdgeApplication.downloadFileUrl));
                            // set scan to make photos available in other apps
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                                    + Environment.getExternalStorageDirectory())));
                            // Scans the single saved file so it shows up in other apps; the
                            // completion callback does nothing.
                            MediaScannerConnection.scanFile(PhotoStreamDetailActivity.this,
                                    new String[] { fileName }, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });
                        } else {
                            showMessage(PhotoStreamDetailActivity.this,
                                    R.string.error_phot_downloaded);
                        }
                    } else {
                        showMessage(PhotoStreamDetailActivity.this,
                                R.string.error_phot_downloaded);
                    }
                }
            }
        });
	}

    public void like(JSONObject obj){
        // Offline users get a message and no request is sent.
        if (!NetworkUtil.isOnline(this)) {
            showMessage(this, R.string.err_msg_internet_required);
        } else {
            // cancel(false) does not interrupt a running request, but AsyncTask then skips
            // onPostExecute for it, so only the newest task updates the screen.
            checkforNullforFavoriteTask();
            likeTask = new LikeTask(imageList.optJSONObject(viewPager.getCurrentItem()));
            likeTask.execute();
        }
    }

    private void checkforNullforFavoriteTask() {
        if (likeTask != null) {
            likeTask.cancel(false);
            likeTask = null;
        }
    }

	/**
	 * Method to set values
	 *
	 */
	private void setValues() {
		// Keeps three pages on each side of the current one alive, which lets
		// mediaAdapter.getFragment find neighbouring fragments.
		viewPager.setOffscreenPageLimit(3);
		mediaAdapter = new PhotoStreamPagerAdapter(
                getSupportFragmentManager(), imageList);
        // The adapter's page count is set explicitly from the array length.
        mediaAdapter.setCount(imageList.length());
		viewPager.setAdapter(mediaAdapter);
        viewPager.setCurrentItem(current_page_number);
        // Download is hidden unless the event setting allows it; it defaults to false.
        if (EventSettings.getBoolean(
                "allow_photo_download",
                EventEdgeApplication.EVENT_ID,
                false))
            btnDownload.setVisibility(View.VISIBLE);
        else
            btnDownload.setVisibility(View.GONE);

        JSONObject obj = imageList.optJSONObject(current_page_number);
        if (obj != null) {
            caption.setText(obj.optString("caption"));
            setLikeIcon(CommonUtil.toBoolean(obj.optString("is_like")));
            setLikeCount(obj.optInt("likes"));
        }
	}

    private void setLikeCount(int likes) {
        // Zero or negative counts show no text. Positive counts use the plural resource with the
        // count as argument, so 1 selects the singular form and 3 the plural.
        if(likes > 0){
            txtLike.setText(getResources().getQuantityString(
                    R.plurals.photo_like_plural, likes ,likes));
        } else{
            txtLike.setText("");
        }
    }

    private void setLikeIcon(boolean isLike) {
        if(isLike){
            // The like icon is drawn below the text (bottom compound drawable); passing 0 leaves
            // the other sides empty.
            txtLike.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    R.drawable.photo_like_icon_selected);
        } else {
            txtLike.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    R.drawable.photo_like_icon);
        }
    }


    /**
     * Toggles both overlay bars. They are made VISIBLE first so the animation can be seen. When
     * the bars are visible, the top bar slides up by its height and the caption bar slides down by
     * its height while both fade out; otherwise both fade back in at offset 0.
     */
    public void OnclickofImageview() {
		topLayout.setVisibility(View.VISIBLE);
		captionLayout.setVisibility(View.VISIBLE);
		if (isCaptionVisible) {
			ViewPropertyAnimator.animate(topLayout).alpha(0).translationY(
					-topLayout.getHeight()).setDuration(300);
			ViewPropertyAnimator.animate(captionLayout).alpha(0).translationY(
					captionLayout.getHeight()).setDuration(300);
		} else {
			ViewPropertyAnimator.animate(topLayout).alpha(1).translationY(0).setDuration(300);
			ViewPropertyAnimator.animate(captionLayout).alpha(1).translationY(0).setDuration(300);
		}
		isCaptionVisible = (isCaptionVisible) ? false : true;
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		// Saved so that onCreate can restore the overlay state after recreation.
		bundle.putBoolean(CAPTIONVISIBLE, isCaptionVisible);
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onLeftActionButton1Click() {
		
	}

	@Override
	public void onLeftActionButton2Click() {
		
	}

	@Override
	public void onRightActionButton1Click() {
		
	}

	@Override
	public void onRightActionButton2Click() {
        sharePhoto();
	}

    public void sharePhoto() {
        // Unless the sharing type is custom, the configured text is placed into a template
        // together with the current caption.
        String share = CommonsDAO.getSharingText(featureId, null);
        if (!CommonsDAO.isSharingTypeCustom()) {
            share = getString(R.string.social_share_photo,
                    imageList.optJSONObject(viewPager.getCurrentItem())
                            .optString("caption"),
                    share);
        }
        Bitmap bitmap = null;
        PhotoStreamImageFragment fragment = mediaAdapter.getFragment(viewPager.getCurrentItem());
        ImageLoader.ImageContainer ic = null;
        String imgUrl = imageList.optJSONObject(viewPager.getCurrentItem()).optString("image");
        if (fragment != null && !TextUtils.isEmpty(imgUrl)) {
            if (imgUrl.startsWith("http")) {
                ic = EventEdgeApplication.mImageLoader.get(
                        imgUrl,
                        ((PhotoStreamImageFragment)fragment).getImageView());
            } else {
                ic = EventEdgeApplication.mImageLoader.get(UrlUtil.EE_BASE_URL
                                + getString(R.string.url_photostream)
                                + imageList.optJSONObject(viewPager.getCurrentItem()).optString("image"),
                        ((PhotoStreamImageFragment)fragment).getImageView());
            }
        }
        // The bitmap stays null when no fragment is found or the image is not cached, and the
        // share intent then gets null.
        if (fragment != null && ic != null && ic.getBitmap() != null) {
            bitmap = ic.getBitmap();
        }
        startActivity(SocialStreamNewPostActivity.getSocialShareIntent(PhotoStreamDetailActivity.this, share, bitmap));
    }
    /**
     * Async task to like photo
     */
    private class LikeTask extends AsyncTask<Void, Void, JSONObject> {

        private JSONObject object;
        private String liked;

        LikeTask(JSONObject object) {
            this.object = object;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getString(R.string.please_wait));
            if (pd != null) {
                pd.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Requests the opposite of the current state: a photo already liked sends "0" to
            // unlike it, otherwise "1".
            boolean like = CommonUtil.toBoolean(object.optString("is_like"));
            if(like){
                liked = "0";
            } else {
                liked = "1";
            }
            // Runs the network call off the main thread, keyed by the photo's "photo_id".
            return PhotoStreamAPI.likePhoto(object.optString("photo_id"), liked);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                stopProgressDialog();
                // Only response code 200 applies the change. For example, a liked photo with 5
                // likes that is unliked gets likes 4 and is_like "0". Because this object is the
                // same instance held in imageList, later page changes show the updated values.
                if (jsonObject.optInt("code") == 200) {
                    int likes = this.object.optInt("likes");
                    if(liked.equals("0")){
                        likes--;
                    } else {
                        likes++;
                    }
                    this.object.put("likes", likes);
                    this.object.put("is_like", liked);
                    if(liked.equals("1")){
                        setLikeIcon(true);
                    } else {
                        setLikeIcon(false);
                    }
                    // Refreshes the pager so pages built from the changed object pick up the new
                    // state.
                    mediaAdapter.notifyDataSetChanged();
                    setLikeCount(this.object.optInt("likes"));
                    Intent intent = new Intent();
                    if(likedJSONMap == null){
                        likedJSONMap = new HashMap<>();
                    }
                    // Keyed by the page shown when the request finishes; a repeat like on the same
                    // page replaces the earlier entry.
                    likedJSONMap. put(viewPager.getCurrentItem(), this.object.toString());
                    intent.putExtra("likedJsonMap", likedJSONMap);
                    // Each success replaces the result with the whole accumulated map, so the
                    // caller receives every photo liked during this visit.
                    setResult(RESULT_OK, intent);
                } else {
                    // Generic error message
                    ErrorsDAO.showResponseError(PhotoStreamDetailActivity.this,
                            jsonObject, "");
                }

            } catch (Exception e) {
                // Failures here, such as a JSONException from put, are only printed, and the
                // progress dialog was already stopped first.
                e.printStackTrace();
            }
        }

    }
}
