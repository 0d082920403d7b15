package com.ralnevel.android.eventedge.videos;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.eventedge.util.SocialSettings;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;
import com.ralnevel.android.remotebitmap.RemoteBitmapCallback;
import com.ralnevel.android.remotebitmap.RemoteBitmapDescriptor;
import com.ralnevel.android.ui.CustomSearchView;
import com.ralnevel.android.ui.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a paged carousel of featured videos above a searchable, sortable VideoListFragment, and
 * provides the static methods that play a video. onCreate reads the feature id, inflates the
 * layout, builds the carousel from VideosDAO and adds the fragment. Search and sort events reload
 * the fragment with the current text, sort position and feature id. The carousel collapses while
 * the search box has focus or text is typed, and expands when focus leaves, the text is cleared or
 * back is pressed. Carousel buttons whose images are not ready are kept by page position and
 * filled in when a download is reported.
 */
public class VideoListActivity extends BaseActivity implements RemoteBitmapCallback, CustomSearchView.SearchViewListener {

   /**
    * Message code for a finished image download; handleMessage ignores any other code.
    */
   private static final int MSG_IMAGE_DOWNLOAD = 1;
   public CustomTextView title;
   public ArrayList<VideosVO> videoList;
   public String imageUrl = "";
   public VideosVO videosVO;
   private CustomSearchView searchView;
   private LayoutInflater inflater;
   private View view;
   private LinearLayout featuredLayout;
   /**
    * Maps a carousel page position to the button still waiting for its image; onDestroy clears it
    * and sets it to null, after which handler ignores downloads.
    */
   private HashMap<Integer, ImageButton> imageList;
   private RemoteBitmapDescriptor imageDescriptor;
   private ViewPager viewPager;
   private int screenWidth;
   private ImagePagerAdapter adapter;
   private long videoId;
   public int featureId = 6;
   /**
    * Height of featuredLayout recorded before it collapses and used as the target when it expands
    * again; it stays 0 until the first collapse.
    */
   private int height;
   /**
    * Set when a typed search starts a collapse and cleared when that animation ends, so further
    * keystrokes do not start another collapse.
    */
   private boolean isAnimationInProgress;

   /**
    * play a particular video based on video id
    *
    * @param context
    * @param videoID
    */
   public static void onPlayVideo(FragmentActivity context, long videoID, int featureId) {

      // The event is logged to both analytics services before the parts are looked up, so it is
      // logged even when nothing can be played.
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("video_id", String.valueOf(videoID));
      FlurryAgent.logEvent("ViewVideo", params);
      AnalyticsUtil.logEvent("ViewVideo", params);

      ArrayList<VideoPartVO> partList = VideosDAO.getParts(videoID);
      // With no parts an error message is shown, with exactly one part it plays directly, and with
      // more than one a dialog lets the user pick a part.
      if (partList.size() == 0) {
         showMessage(context, R.string.unable_to_play_video);
      } else if (partList.size() == 1) {
         playVideo(context, partList.get(0).getPartName(), partList.get(0).getVideoURL(), featureId);
      } else {
         VideoPartsFragmentDialog.show(context, partList, featureId);
      }
   }

   /**
    * Plays video.
    *
    * @param context that make this call
    * @param partName name of the part
    * @param videoURL url of video to stream
    */
   public static void playVideo(Context context, String partName, String videoURL, int featureId) {
      String strShareMessage;
      // The share text is either the custom sharing text or one built from part name, URL and a
      // Twitter term; the term is used only when feature 14 is present and becomes an empty string
      // if the setting is absent.
      if (CommonsDAO.isSharingTypeCustom())
         strShareMessage = CommonsDAO.getSharingText(-1, null);
      else {
         String twitterPostTerm = CommonsDAO.hasFeature(14)
                  ? SocialSettings.getString(Constants.TWITTER_POST_TERM, EventEdgeApplication.EVENT_ID)
                  : "";

         if (twitterPostTerm == null) {
            twitterPostTerm = "";
         }

         strShareMessage = context.getString(R.string.social_share_video, partName, videoURL, twitterPostTerm);
      }
      // Opens the video URL in the in-app web view, titled with the feature's module name, with
      // sharing set from the feature.
      context.startActivity(WebViewActivityNew.getIntent(context, videoURL, null,
               CommonsDAO.getModuleNameByFeature(featureId), true, CommonsDAO.isHasSharing(featureId),
               strShareMessage));
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Extras come first because init and later steps use featureId; init inflates the view that
      // findAllViews searches, and setValues and setListeners need those views.
      handleIntentExtras();
      init();
      findAllViews();
      setValues();
      setListeners();
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("feature_id", String.valueOf(featureId));
      AnalyticsUtil.logEvent("VideoNum", params);
      FlurryAgent.logEvent("VideoNum", params);
   }

   private void handleIntentExtras() {
      if (getIntent().getExtras() != null) {
         // Without extras videoId stays 0 and featureId keeps its default of 6.
         videoId = getIntent().getLongExtra("videoID", 0);
         if (getIntent().getExtras().containsKey("extra_feature_id")) {
            featureId = getIntent().getExtras().getInt("extra_feature_id", 6);
         }
      }
   }

   private void init() {
      inflater = LayoutInflater.from(this);
      // Inflated into the base activity's middle content area; the returned view is used for every
      // later view lookup.
      view = inflater.inflate(R.layout.videoactivity_new, getMiddleContent());
      imageDescriptor = new RemoteBitmapDescriptor(this, this, null, null, true, "videos");
      // Each carousel image URL is this base followed by a video's screen value, joined in
      // instantiateItem.
      imageUrl = UrlUtil.EE_BASE_URL + getString(R.string.video_image_url);
      screenWidth = DeviceUtil.getScreenWidth(this);
      setHomeButton();
      setModuleNameByFeature(featureId);
      startFlipping();
   }

   private void findAllViews() {

      viewPager = (ViewPager) view.findViewById(R.id.view_pager);
      title = (CustomTextView) view.findViewById(R.id.txt_title);
      searchView = (CustomSearchView) view.findViewById(R.id.customSearchView);
      featuredLayout = (LinearLayout) view.findViewById(R.id.featuredLayout);
   }

   private void setListeners() {
      searchView.setHint(getString(R.string.search_hint, CommonsDAO.getModuleNameByFeature(featureId)));
      searchView.setSortArray(R.array.video_sortby);
      searchView.setSearchListener(this);
      searchView.getSearchBox().setOnFocusChangeListener(focusChangeListener);
      searchView.setSortingPosition(0);

   }

   private void setValues() {
      initCoverFlow();
      initVideoListFragment();
   }

   private void initVideoListFragment() {
      // The fragment is added under VideoListFragment.TAG so reloadVideoFragment can find it again
      // by that tag.
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      VideoListFragment fragment = new VideoListFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("extra_feature_id", featureId);
      fragment.setArguments(bundle);
      ft.replace(R.id.content, fragment, VideoListFragment.TAG);
      ft.commit();
   }

   private void showFeaturedLayout() {
      // Expands only when not already visible, using the height remembered from the last collapse.
      if (featuredLayout.getVisibility() != View.VISIBLE) {
         ShowHideViewAnimation a = new ShowHideViewAnimation(featuredLayout, 250, ShowHideViewAnimation.EXPAND);
         a.setHeight(height);
         featuredLayout.startAnimation(a);
      }
   }

   private void hideFeaturedLayout() {
      if (featuredLayout.getVisibility() != View.GONE) {
         ShowHideViewAnimation a = new ShowHideViewAnimation(featuredLayout, 250, ShowHideViewAnimation.COLLAPSE);
         // The current height is saved before the collapse so the next expand can return to it.
         height = a.getHeight();
         a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
               isAnimationInProgress = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
         });
         featuredLayout.startAnimation(a);
      }
   }

   private void initCoverFlow() {
      videoList = VideosDAO.getFeaturedVideoList(featureId);
      // The pager is half the screen width tall, and a negative margin of a quarter width overlaps
      // neighbouring pages; on a 1080 px screen it is 540 px tall with 270 px of overlap.
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
               screenWidth / 2);
      viewPager.setLayoutParams(lp);
      viewPager.setPageMargin(-screenWidth / 4);
      // The pager's state is not saved, so it is not restored when the activity is recreated.
      viewPager.setSaveEnabled(false);
      adapter = new ImagePagerAdapter();
      viewPager.setAdapter(adapter);
      // The carousel is expanded only when there are featured videos and collapsed otherwise.
      if (videoList != null && videoList.size() > 0) {
         showFeaturedLayout();
      } else {
         hideFeaturedLayout();
      }
   }

   private void reloadVideoFragment() {
      Bundle bundle = new Bundle();
      // The reload carries the current search text, sort position and feature id in one bundle.
      bundle.putString("searchtext", searchView.getText().toString());
      bundle.putInt("sortFlag", searchView.getSortingPosition());
      bundle.putInt("extra_feature_id", featureId);

      ((VideoListFragment) getSupportFragmentManager().findFragmentByTag(VideoListFragment.TAG)).load(true, bundle);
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

   }

   @Override
   public void onBackPressed() {
      // Back first restores a hidden carousel when featured videos exist, drops search focus and
      // clears the text; it leaves the activity only when the carousel is visible or there are no
      // featured videos.
      if (featuredLayout.getVisibility() != View.VISIBLE && videoList != null && videoList.size() > 0) {
         showFeaturedLayout();
         removeFocusFromSearchBox();
         clearSearchbox();
      } else {
         super.onBackPressed();
      }
   }

   /**
    * Clears search box.
    */
   private void clearSearchbox() {
      searchView.setText("");
   }

   @Override
   public void onImageDownload(int fieldIndex) {
      super.onImageDownload(fieldIndex);
      // The index is passed through handler, so the button is updated in handleMessage on the
      // thread that owns the handler.
      Message message = new Message();
      message.what = MSG_IMAGE_DOWNLOAD;
      message.arg1 = fieldIndex;
      handler.sendMessage(message);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (imageList != null) {
         imageList.clear();
         imageList = null;
      }
   }

   private Handler handler = new Handler() {

      @Override
      public void handleMessage(android.os.Message msg) {
         switch (msg.what) {
            case MSG_IMAGE_DOWNLOAD:
               // arg1 is the page position given to getRemoteImage; the button's plain tag holds
               // its image URL, which is used to ask imageHandler for the bitmap again, and a null
               // result leaves the button unchanged.
               if (imageList != null && imageList.containsKey(msg.arg1)) {

                  ImageButton imageView = imageList.get(msg.arg1);
                  if (imageView != null) {
                     String imageUrl = imageView.getTag().toString();
                     if (!TextUtils.isEmpty(imageUrl)) {
                        Bitmap bitmap = EventEdgeApplication.imageHandler.getImage(imageUrl, imageDescriptor);
                        if (bitmap != null) {

                           imageView.setImageBitmap(bitmap);
                           imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        }
                     }
                  }
               }
               break;
            default:
               break;
         }
      }
   };

   private View.OnClickListener featuredVideoClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
         // Position comes from the keyed tag; the plain tag of the same button holds the image
         // URL.
         int position = (Integer) v.getTag(R.id.imageButton);

         videoId = Long.parseLong(videoList.get(position).getId());
         if (videoId != -1)
            onPlayVideo(VideoListActivity.this, videoId, featureId);
      }
   };

   private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
         // Focus on the search box collapses the carousel, and losing focus expands it again.
         if (hasFocus) {
            hideFeaturedLayout();
         } else {
            showFeaturedLayout();
         }

      }
   };

   /**
    * removes focus from the search box
    */
   private void removeFocusFromSearchBox() {
      // The listener is detached while focus is cleared, so clearing focus does not run
      // focusChangeListener; the caller handles the carousel itself.
      searchView.getSearchBox().setOnFocusChangeListener(null);// need to remove it first
      searchView.getSearchBox().clearFocus();
      searchView.getSearchBox().setOnFocusChangeListener(focusChangeListener);
   }

   private class ImagePagerAdapter extends PagerAdapter {
      @Override
      public int getCount() {
         // Depends on videoList, which initCoverFlow sets before it attaches this adapter.
         return videoList.size();
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
         // Each page is identified by its root view, which instantiateItem returns as the key.
         return view == ((View) object);
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {

         // Inflate a new layout from our resources
         View view = getLayoutInflater().inflate(R.layout.featured_video_layout, null);
         Context context = VideoListActivity.this;
         ImageButton imageView = (ImageButton) view.findViewById(R.id.imageButton);
         // Each image is two thirds of the screen wide and half of it tall, with one-sixth margins
         // on each side; on a 1080 px screen that is 720 by 540 px with 180 px margins, filling
         // the width.
         RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(((int) (screenWidth / 1.5)), screenWidth / 2);
         lp.setMargins(screenWidth / 6, 0, screenWidth / 6, 0);
         imageView.setLayoutParams(lp);
         int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_medium);
         imageView.setPadding(padding, padding, padding, padding);
         imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

         String imageUrl = VideoListActivity.this.imageUrl + videoList.get(position).getScreen();
         imageView.setTag(imageUrl);

         Bitmap bitmap = EventEdgeApplication.imageHandler.getRemoteImage(imageUrl, imageDescriptor, position);

         // When the bitmap is not yet available, the button is registered under its position so
         // handler can fill it when onImageDownload reports that position.
         if (bitmap == null) {
            if (imageList == null)
               imageList = new HashMap<Integer, ImageButton>();
            imageList.put(position, imageView);
         } else {
            imageView.setImageBitmap(bitmap);
         }
         // This keyed tag holds the position for the click listener and is separate from the URL
         // stored as the plain tag.
         imageView.setTag(R.id.imageButton, position);
         imageView.setOnClickListener(featuredVideoClickListener);
         TextView textView = (TextView) view.findViewById(R.id.text);
         textView.getLayoutParams().width = (int) (screenWidth / 1.5);
         textView.setText(videoList.get(position).getTitle());

         // Add the newly created View to the ViewPager
         ((ViewPager) container).addView(view, 0);
         // Return the View
         return view;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
         ((ViewPager) container).removeView((View) object);

      }
   }

   @Override
   public void onSearch(CharSequence s, int sortingPosition) {
      // Empty text expands the carousel again; non-empty text collapses it once and skips while a
      // collapse started here is still running.
      if (s.length() == 0) {
         if (videoList != null && videoList.size() > 0)
            showFeaturedLayout();
      } else if (!isAnimationInProgress) {
         if (featuredLayout.getVisibility() == View.VISIBLE) {
            isAnimationInProgress = true;
            hideFeaturedLayout();
         }
      }
      // Every search change reloads the list, whether or not the carousel changes.
      reloadVideoFragment();

   }

   @Override
   public void onSearchClear() {

   }

   @Override
   public void onSort(AdapterView<?> parent, View view, int position, long id) {
      // A sort change reloads the list with the current search text as well.
      reloadVideoFragment();

   }

   public CustomSearchView getSearchView() {
      return searchView;
   }
}
