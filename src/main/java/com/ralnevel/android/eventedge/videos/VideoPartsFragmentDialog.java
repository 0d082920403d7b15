/*
 * Shows a list dialog of video part names and plays the one chosen. show flattens the parts into
 * parallel name and URL arrays stored in the arguments bundle, so the dialog can be rebuilt from
 * its arguments after recreation. onCreateDialog reads them back and maps the tapped index to the
 * same position in both arrays.
 */
package com.ralnevel.android.eventedge.videos;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.ralnevel.android.eventedge.publicis_media2018.R;

import java.util.ArrayList;

/**
 * Lets the user pick one part of a video made of several; the chosen part is played.
 */
public class VideoPartsFragmentDialog extends DialogFragment {

   private static final String TAG = VideoPartsFragmentDialog.class.getSimpleName();

   public static void show(FragmentActivity context, ArrayList<VideoPartVO> partList, int featureId) {
      // Both arrays share partList's indices, so names[i] and urls[i] always describe the same
      // part.
      String[] names = new String[partList.size()];
      String[] urls = new String[partList.size()];
      for (int i = 0; i < names.length; i++) {
         names[i] = partList.get(i).getPartName();
         urls[i] = partList.get(i).getVideoURL();
      }
      Bundle args = new Bundle();
      args.putStringArray("names", names);
      args.putStringArray("urls", urls);
      args.putInt("extra_feature_id", featureId);
      VideoPartsFragmentDialog dialog = new VideoPartsFragmentDialog();
      dialog.setArguments(args);
      dialog.show(context.getSupportFragmentManager(), TAG);
   }

   @NonNull
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      final String[] names = getArguments().getStringArray("names");
      final String[] urls = getArguments().getStringArray("urls");
      return new AlertDialog.Builder(getActivity())
               .setTitle(R.string.lbl_play_video)
               .setItems(names, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     // which is the tapped row index into names, and it is valid for urls too
                     // since both arrays have the same length. The feature id is read from the
                     // arguments when the tap happens.
                     VideoListActivity.playVideo(getActivity(), names[which], urls[which],
                              getArguments().getInt("extra_feature_id"));
                  }
               })
               .setNegativeButton(R.string.alert_btn_cancel, null)
               .create();
   }
}
