/*
 * loadMap rebuilds the areas from the pin query, adding one area per row and asking the shared
 * image loader for each pin's icon. When an icon arrives it is stored on its area and the view is
 * redrawn. drawArea then paints either that icon or a red dot at each area's center. onMissed
 * passes taps that hit no pin on to handlers that implement this class's own handler interface.
 */
package com.ralnevel.android.eventedge.maps;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.exhibitormap.ImageMap;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.storage.DatabaseUtil;

/**
 * Floor-plan map whose areas are the map's pins, keyed by pin id; each pin is drawn with its icon
 * (or a dot until the icon has loaded) in the middle of its area.
 */
public class InteractiveImageMap extends ImageMap {

    public interface OnImageMapClickedHandler extends ImageMap.OnImageMapClickedHandler {
        /**
         * A tap that hit no pin.
         */
        void onMissedClicked();
    }

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int pinSize;

    public InteractiveImageMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.parseColor("#E53935"));
        pinSize = getResources().getDimensionPixelSize(R.dimen.map_pin_size);
    }

    /**
     * Replaces the pins with those of the bundle's map ("mapId", "extra_feature_id", "catIds"
     * as MapDAO.getMapPinsWithCoordinates reads them).
     */
    public void loadMap(Bundle bundle) {
        // Old areas and any open bubble are cleared first, so a map with no pins shows none.
        areas.clear();
        hideBubble();
        Cursor cursor = MapDAO.getMapPinsWithCoordinates(bundle);
        try {
            while (cursor != null && cursor.moveToNext()) {
                // Column 0 is the area key, and columns 2 and 1 are passed to addArea in that
                // order; a null area gets no icon.
                final Area area = addArea(cursor.getInt(0), cursor.getString(2), cursor.getString(1));
                String icon = cursor.getString(3);
                if (area != null && !TextUtils.isEmpty(icon)) {
                    EventEdgeApplication.mImageLoader.get(UrlUtil.EE_BASE_URL + getContext().getString(R.string.url_map_pin_icon) + icon,
                            new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    // Volley may first answer with no bitmap while the request is
                                    // still pending, so only a real bitmap is stored.
                                    if (response.getBitmap() != null) {
                                        area.icon = response.getBitmap();
                                        invalidate();
                                    }
                                }

                                // If the icon fails to load, the area keeps its dot.
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            });
                }
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            DatabaseUtil.closeResource(null, cursor);
        }
    }

    public void clearBubble() {
        hideBubble();
    }

    @Override
    protected void onMissed() {
        super.onMissed();
        // Only handlers of the extended interface hear about misses; plain ImageMap handlers are
        // skipped.
        for (ImageMap.OnImageMapClickedHandler h : handlers) {
            if (h instanceof OnImageMapClickedHandler) {
                ((OnImageMapClickedHandler) h).onMissedClicked();
            }
        }
    }

    @Override
    protected void drawArea(Canvas canvas, Area area, RectF inView) {
        float cx = inView.centerX(), cy = inView.centerY();
        if (area.icon != null) {
            // The icon's bottom edge sits on the area's center so its tip marks the spot. For
            // example, with pinSize 48 and center (100, 200), the icon fills (76, 152) to (124,
            // 200).
            canvas.drawBitmap(area.icon, null, new RectF(cx - pinSize / 2f, cy - pinSize, cx + pinSize / 2f, cy), null);
        } else {
            // Until an icon arrives, the pin is a dot of radius 5 scaled by the screen density,
            // for example 10 px at density 2.
            canvas.drawCircle(cx, cy, 5 * density, dotPaint);
        }
    }
}
