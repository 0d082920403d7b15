/*
 * Binds a list of image records to square grid cells and loads each thumbnail through the
 * application's shared remote image handler, using the one descriptor built in the constructor.
 * getView asks the handler for the bitmap. When a bitmap comes back on API levels above 10, a load
 * animation plays only on its first display. First displays are tracked by a list of id hashes,
 * which clearAnimation empties so the next display animates again. setList swaps the backing list
 * without notifying, so callers need notifyDataSetChanged afterwards.
 */
package com.ralnevel.android.eventedge.instagram;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.remotebitmap.RemoteBitmapCallback;
import com.ralnevel.android.remotebitmap.RemoteBitmapDescriptor;

import java.util.ArrayList;

public class InstagramListAdapter extends BaseAdapter {
	private ArrayList<ImageVO> list;
	private LayoutInflater inflater;
	private RemoteBitmapDescriptor imageDescriptor;
	private ArrayList<Integer> animationDoneList = null;
    /**
     * Side length in pixels applied to both the width and the height of each cell, so every cell
     * is square.
     */
    private int widhtImage = 0;
	private Context context;
	public InstagramListAdapter(Context con, RemoteBitmapCallback callback, int width){
		animationDoneList = new ArrayList<>();
		inflater = LayoutInflater.from(con);
        imageDescriptor = new RemoteBitmapDescriptor(con, callback, null, null, false, "");
		list = new ArrayList<ImageVO>();
		context=con;
        widhtImage = width;
	}
	public void setList(ArrayList<ImageVO> list) {
		this.list = list;
	}
	public RemoteBitmapDescriptor getImageDescriptor() {
		return imageDescriptor;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids do not stay attached to the same record after setList.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This fresh holder is kept only for a newly inflated cell; a recycled cell's own holder
		// replaces it.
		ViewHolder holder = new ViewHolder();
		if(convertView == null){ 
			convertView = inflater.inflate(R.layout.instagram_image_item, null);
			convertView.setTag(holder);
			holder.image = (ImageView) convertView.findViewById(R.id.gal_image);
            convertView.setLayoutParams(new AbsListView.LayoutParams(widhtImage, widhtImage));
		}else holder = (ViewHolder) convertView.getTag();
		
		String imageId = list.get(position).getImagethumb();
		Bitmap image = null;
		if (!TextUtils.isEmpty(imageId)) {
			// This call can return null. setImageBitmap(null) below then blanks a recycled cell
			// instead of leaving its previous image visible.
			image = EventEdgeApplication.imageHandler.getRemoteImage(imageId, imageDescriptor, 0);
			if (image != null) {
				if (Build.VERSION.SDK_INT > 10) {
					// Animate each image only the first time it is shown
					int hash = imageId.hashCode();
					if (!animationDoneList.contains(hash)) {
						animationDoneList.add(hash);
						Animation animation = AnimationUtils.loadAnimation(context, R.anim.photo_load);
						holder.image.startAnimation(animation);
					}
				}
			}
		}
		holder.image.setImageBitmap(image);
		return convertView;
	}
	public void clearAnimation() {
		if (Build.VERSION.SDK_INT > 10 && animationDoneList != null) {
			animationDoneList.clear();
		}
	}
	private class ViewHolder{
		ImageView image;
	}
}
