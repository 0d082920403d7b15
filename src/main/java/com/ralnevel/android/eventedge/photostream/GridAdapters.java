/*
 * Turns a JSONArray of photo objects into grid cells. Each cell's thumbnail is loaded from the
 * thumbnail base URL followed by the photo's "image" value, with a grey placeholder while loading
 * or when there is no image. AllPhotosFragment creates the adapter with an empty list and replaces
 * it through setList after each load. For type 1, each cell also shows a remove icon whose click
 * passes the photo's "photo_id" to the fragment's removePhoto.
 */
package com.ralnevel.android.eventedge.photostream;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.UrlUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridAdapters extends BaseAdapter {
    private JSONArray list;
    private AllPhotosFragment callback;
    private LayoutInflater inflater;
    private String image;
    private int width;
    private Drawable placeHolder;
    private String imageUrl;
    private int type;

    public GridAdapters(Context context, JSONArray list, int type, AllPhotosFragment callback) {
        this.callback = callback;
        this.list = list;
        this.type = type;
        inflater = LayoutInflater.from(context);
        // Thumbnail URL prefix; each cell appends its photo's "image" string to it.
        imageUrl = UrlUtil.EE_BASE_URL + context.getString(R.string.url_photostream_thumbs);
        placeHolder = context.getResources().getDrawable(R.drawable.shape_flat_gray_light);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        // Screen width is read once here. getView sizes each image to a third of it, for example
        // 1080 px wide gives 360 px high.
        width = displaymetrics.widthPixels;
    }

    public JSONArray getList() {
        return list;
    }

    public void setList(JSONArray array) {
        list = array;
        // Notifies at once, so the grid redraws as soon as a new list is set.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.length();
    }

    @Override
    public Object getItem(int i) {
        return list.opt(i);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from "photo_id", and optLong gives 0 when the field is missing.
        return ((JSONObject) list.opt(i)).optLong("photo_id");
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder holder;
        // Recycled cells reuse the views found once and stored in the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.photostream_grid_item, null);
            holder.imageView = (ImageView) view.findViewById(R.id.imageView);
            holder.imgCancel = (ImageView) view.findViewById(R.id.imageCancel);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();
        holder.imageView.getLayoutParams().height = width / 3;
        // type 1 lists the user's own photos, which can be removed
        if (type == 1) {
            holder.imgCancel.setVisibility(View.VISIBLE);
            // The position is written on every bind because a recycled cell can show a different
            // photo; the shared clickListener reads it back.
            holder.imgCancel.setTag(i);
            holder.imgCancel.setOnClickListener(clickListener);
        } else
            holder.imgCancel.setVisibility(View.GONE);
        // An empty or missing "image" leaves the cell showing the placeholder without a network
        // request.
        image = ((JSONObject) list.opt(i)).optString("image");
        if (!TextUtils.isEmpty(image))
            EventEdgeApplication.mImageLoader.get(new StringBuilder(imageUrl).append(image).toString(), holder.imageView, placeHolder);
        else
            holder.imageView.setImageDrawable(placeHolder);
        return view;
    }

    class ViewHolder {
        private ImageView imageView, imgCancel;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position stored in getView picks the photo whose "photo_id" is sent for removal.
            int position = (int) v.getTag();
            callback.removePhoto(list.optJSONObject(position).optString("photo_id"));

        }
    };
}
