/*
 * Builds the custom popup that Google Maps shows when a map pin is tapped. One view is inflated
 * once and reused for every marker; each call to getInfoWindow refills it from the pin record
 * looked up by the marker's tag. The record's feature id decides what the action line says or
 * whether it is hidden. The record's outline colour tints the popup's background. Its icon is then
 * loaded asynchronously, and the window is reopened once the image arrives.
 */
package com.ralnevel.android.eventedge.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.util.ModuleUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.ui.CustomTextView;
import com.ralnevel.android.ui.RoundedImageView;

class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{

    /**
     * Shared by all markers, so render must reset every field it touches.
     */
    private View mContents;
    private final Context context;
    private String imageUrl;

    CustomInfoWindowAdapter(Context context, LayoutInflater layoutInflater) {
        this.context = context;
        mContents = layoutInflater.inflate(R.layout.map_info_window, null);
        // Each pin's icon name is appended to this prefix when the image is requested.
        imageUrl = UrlUtil.EE_BASE_URL + context.getString(R.string.url_map_popup_icon);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        render(marker);
        return mContents;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returns null because getInfoWindow already supplies the whole window, frame included.
        return null;
    }

    private void render(final Marker marker) {
        final RoundedImageView ivPopup = (RoundedImageView) mContents.findViewById(R.id.ivPopup);
        final CustomTextView txtTitle = (CustomTextView)mContents.findViewById(R.id.txtTitle);
        final CustomTextView txtDesc = (CustomTextView)mContents.findViewById(R.id.txtDesc);
        final View mainContent = mContents.findViewById(R.id.mainContent);
        final TextView txtSeeDetail = (TextView)mContents.findViewById(R.id.txtSeeDetail);

        // The marker's tag must hold a numeric pin id. A null tag or a non-numeric tag throws
        // here.
        final MapPinDetailVO vo = MapDAO.getMapPinDetail(Integer.parseInt(marker.getTag().toString()));

        txtTitle.setText(vo.getTitle());

        if (!TextUtils.isEmpty(vo.getDescription())) {
            txtDesc.setText(vo.getDescription());
            txtDesc.setVisibility(View.VISIBLE);
        } else
            txtDesc.setVisibility(View.GONE);


        txtSeeDetail.setVisibility(View.VISIBLE);
        txtSeeDetail.setText(R.string.see_details);

        // Feature -1 offers directions. Feature 1 shows a session count instead of the
        // description, or hides both lines when there are none. Feature 8 keeps the link only if
        // the exhibitor row exists. Any other feature hides the link.
        if (vo.getFeatureId() == -1)
            txtSeeDetail.setText(R.string.map_get_directions);

        else if (vo.getFeatureId() == 1) {
            // Schedule pin: show the number of sessions at this location
            int count = ScheduleDAO.getAgendaCountByLocId(vo.getRowId());
            if (count > 0) {
                txtDesc.setText(context.getString(R.string.sessions_count, count));
                txtDesc.setVisibility(View.VISIBLE);
            } else {
                txtSeeDetail.setVisibility(View.GONE);
                txtDesc.setVisibility(View.GONE);
            }

        } else if (vo.getFeatureId() == 8) {
            // Exhibitor pin: only offer details if the exhibitor exists
            if (!ModuleUtil.checkDetailExist("event_exhibitors", "exhibitor_id", vo.getRowId(), 8))
                txtSeeDetail.setVisibility(View.GONE);

        } else {
            txtSeeDetail.setVisibility(View.GONE);
        }

        // Used when the outline colour is null or cannot be parsed.
        int color = Color.LTGRAY;

        try {
            color = Color.parseColor(vo.getOutlineColor());
        }catch (Exception e){
            e.printStackTrace();
        }

        Drawable d = mainContent.getBackground();
        DrawableCompat.setTint(d, color);

        // Resets to the default image so a previous marker's icon does not linger while the new
        // one loads.
        ivPopup.setImageResource(R.drawable.map_popup_img_default);

        EventEdgeApplication.mImageLoader.get(imageUrl + vo.getIcon(), new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {}

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The loader can call this immediately with a null bitmap when the image is not
                // cached. That case leaves the default image in place.
                final Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    ivPopup.setImageBitmap(bitmap);

                    // Re-show the info window so the loaded image is rendered
                    if (marker != null && marker.isInfoWindowShown()) {
                        // Maps draws the window once as a static image. Hiding and showing it
                        // calls getInfoWindow again, so the new bitmap appears.
                        marker.hideInfoWindow();
                        marker.showInfoWindow();
                    }
                }
            }
        });
    }

}
