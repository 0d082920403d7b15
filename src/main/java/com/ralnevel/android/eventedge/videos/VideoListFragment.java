/*
 * Lists videos from the cursor VideosDAO.getVideoList builds for the load bundle, using a
 * SimpleCursorAdapter that maps four columns onto thumb_list_item views. A custom ViewBinder
 * decides each view's content: the thumbnail through NetworkImageView under a base URL, the
 * category line only when sortFlag is 2, and the created stamp reformatted for display. Any text
 * that ends up empty hides its view. load records the sort flag before starting the loader, so the
 * binding matches the query. A tap hands the row id and feature id to
 * VideoListActivity.onPlayVideo.
 */
package com.ralnevel.android.eventedge.videos;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;
import com.ralnevel.android.eventedge.BaseCustomListFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.DateUtil2;
import com.ralnevel.android.eventedge.util.UrlUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The video list under VideoListActivity's featured pager: search text and sort (title, date,
 * category) come in the load bundle. Sorted by category, each row names its category. A tap plays
 * the video.
 */
public class VideoListFragment extends BaseCustomListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

   public static final String TAG = VideoListFragment.class.getSimpleName();
   private static final int LOADER_ID = 1;

   private SimpleCursorAdapter adapter;
   /**
    * Stays 6 when the arguments lack extra_feature_id. It also chooses the empty-list text and is
    * passed on when a video plays.
    */
   private int featureId = 6;
   /**
    * Last sort mode given to load. The binder reads it, so it has to be set before rows bind.
    */
   private int sortFlag;
   private String imageUrl;
   private SimpleDateFormat dbDateFormat, displayDateFormat;

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      if (getArguments() != null) {
         featureId = getArguments().getInt("extra_feature_id", 6);
      }
      // Thumbnail base; each row's video_screen value is appended to it.
      imageUrl = UrlUtil.EE_BASE_URL + getString(R.string.video_image_url);
      dbDateFormat = DateUtil2.getDbDateParserForServerTime();
      displayDateFormat = DateUtil2.getDisplayDateFormat();
      // The from and to arrays pair by index: video_screen goes to the image, video_title to the
      // title, group_by to the subtitle and created to the description. As a CursorAdapter it also
      // needs an _id column in the cursor.
      adapter = new SimpleCursorAdapter(getActivity(), R.layout.thumb_list_item, null,
               new String[]{"video_screen", "video_title", "group_by", "created"},
               new int[]{R.id.iv_otherPic, R.id.txtTitle, R.id.txtSubTitle, R.id.txtDescription}, 0);
      adapter.setViewBinder(viewBinder);
      setListAdapter(adapter);
      setEmptyViewToListFragment(CommonsDAO.getModuleEmptyText(featureId, getString(R.string.no_entries)),
               R.drawable.video_icon);
      // The fragment's arguments double as the bundle for the first load.
      load(false, getArguments());
   }

   /**
    * Loads the list for the bundle (searchtext, sortFlag, extra_feature_id); reload restarts a
    * running load with the new bundle.
    */
   public void load(boolean reload, Bundle bundle) {
      // A bundle without the key keeps the previous sortFlag, so a reload that only changes the
      // search text keeps the current sort.
      if (bundle != null && bundle.containsKey(VideosDAO.Videos.KEY_SORTTFLAG)) {
         sortFlag = bundle.getInt(VideosDAO.Videos.KEY_SORTTFLAG);
      }
      // restartLoader only when a loader exists; otherwise initLoader creates one from this
      // bundle.
      if (reload && getLoaderManager().getLoader(LOADER_ID) != null) {
         getLoaderManager().restartLoader(LOADER_ID, bundle, this);
      } else {
         getLoaderManager().initLoader(LOADER_ID, bundle, this);
      }
   }

   @Override
   public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      return VideosDAO.getVideoList(getActivity(), args);
   }

   @Override
   public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
      // swapCursor hands back the old cursor without closing it; the loader owns its cursors.
      adapter.swapCursor(cursor);
   }

   @Override
   public void onLoaderReset(Loader<Cursor> loader) {
      adapter.swapCursor(null);
   }

   @Override
   public void onListItemClick(ListView l, View v, int position, long id) {
      // id is the row's _id value from the cursor.
      VideoListActivity.onPlayVideo(getActivity(), id, featureId);
   }

   private final SimpleCursorAdapter.ViewBinder viewBinder = new SimpleCursorAdapter.ViewBinder() {
      @Override
      public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
         // Every bound column is read as a string, the image and date columns included.
         String value = cursor.getString(columnIndex);
         if (view.getId() == R.id.iv_otherPic) {
            NetworkImageView image = (NetworkImageView) view;
            image.setDefaultImageResId(R.drawable.video_icon);
            // An empty screen name clears the URL so the default video icon shows instead of a
            // reused row's old image.
            image.setImageUrl(TextUtils.isEmpty(value) ? null : imageUrl + value, EventEdgeApplication.mImageLoader);
            // Returning true tells the adapter this view is bound, so it skips its own image
            // handling.
            return true;
         }
         // Example: with sortFlag 2, a row whose group_by equals EMPTY_CATEGORY shows
         // EMPTY_CATEGORY_LABLE and any other row shows its category; with any other sort the line
         // is hidden.
         if (view.getId() == R.id.txtSubTitle) {
            // group_by is the category only in category order
            value = sortFlag != 2 ? null : VideosDAO.EMPTY_CATEGORY.equals(value) ? VideosDAO.EMPTY_CATEGORY_LABLE : value;
         } else if (view.getId() == R.id.txtDescription && !TextUtils.isEmpty(value)) {
            try {
               // Parses the stored server-time stamp and re-formats it into the addedon text; a
               // stamp that fails to parse hides the line.
               value = getString(R.string.addedon, displayDateFormat.format(dbDateFormat.parse(value)));
            } catch (ParseException e) {
               value = null;
            }
         }
         ((TextView) view).setText(value);
         // Visibility is reset on every bind because rows are reused: a view hidden for one row
         // has to show again for the next.
         view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
         return true;
      }
   };
}
