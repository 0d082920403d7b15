package com.ralnevel.android.eventedge.videos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnevel.android.eventedge.BaseFragment;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.ui.CustomTextView;

import java.util.ArrayList;

/**
 * Lists the videos linked to one module item as tappable rows and starts playback when a row is
 * tapped. Arguments supply the item id and module type. Once the activity exists, the fragment
 * reads them, finds the container views and fills them from VideosDAO. Each row stores its list
 * index as a tag, and onClick uses that index to look up the video and pass its id to
 * VideoListActivity.onPlayVideo with feature 6.
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener {

   private View view;
   private LayoutInflater inflater;
   private CustomTextView txtTitle;
   private LinearLayout infoLayout;

   private long id;
   private int moduleType;
   private ArrayList<VideosVO> list;
   private ArrayList<VideoPartVO> partList;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.inflater = inflater;
      // Views are looked up later in onActivityCreated; the inflater is kept so setVideos can
      // build the rows.
      return inflater.inflate(R.layout.connected_media_content, container, false);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The order matters: id and module must be read before setVideos queries with them, and the
      // views must be found before they are filled.
      handleExtras();
      findAllViews();
      setValues();
   }

   private void handleExtras() {
      if (getArguments() != null) {
         // A missing key leaves id or moduleType at 0, and that value is passed to the query as it
         // is.
         if (getArguments().containsKey("id"))
            id = getArguments().getLong("id");

         if (getArguments().containsKey("module")) {
            this.moduleType = getArguments().getInt("module");
         }
      }
   }

   private void findAllViews() {
      view = getView();
      if (view != null) {
         infoLayout = (LinearLayout) view.findViewById(R.id.infolayout);
         txtTitle = (CustomTextView) view.findViewById(R.id.txt_title);
      }
   }

   private void setValues() {
      view = getView();
      if (view != null) {
         setVideos();
      }
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.mainLayout:
            // The tag is the row's index into list, set in setVideos, so list must still be the
            // list that built the rows.
            int position = (Integer) v.getTag();
            VideoListActivity.onPlayVideo(getActivity(), Long.parseLong(list.get(position).getId()),
                     6);
            break;
      }
   }

   private void setVideos() {

      list = VideosDAO.getVideoListForModule(id, moduleType);
      // A null or empty result hides the whole container, so no title appears without rows.
      if (list != null && list.size() > 0) {
         txtTitle.setVisibility(View.VISIBLE);
         txtTitle.setText(CommonsDAO.getModuleNameByFeature(6));
         LinearLayout mainLayout;
         ImageView icon;
         View view;
         CustomTextView txt_title;
         for (int i = 0, size = list.size(); i < size; i++) {
            // Each row is inflated without a parent and then appended to infoLayout, one per video
            // in list order.
            view = inflater.inflate(R.layout.info_iconable_item, null);
            txt_title = (CustomTextView) view.findViewById(R.id.txt_title);
            txt_title.setText(list.get(i).getTitle());
            icon = (ImageView) view.findViewById(R.id.icon);
            mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
            mainLayout.setTag(i);
            icon.setTag(i);
            icon.setImageResource(R.drawable.video_icon);
            // Only mainLayout gets the click listener, so onClick reads the index from
            // mainLayout's tag, not from the icon's tag.
            mainLayout.setOnClickListener(this);
            infoLayout.addView(view);
         }
      } else {
         infoLayout.setVisibility(View.GONE);
      }
   }
}
