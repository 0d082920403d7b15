package com.ralnevel.android.eventedge.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * One ground overlay of a map, from event_map_overlay_images; bounds and centre stay null when their text
 * does not parse.
 */
public class OverlayMapVO {
    private int overlayId;
    private String image;
    private LatLngBounds newarkBounds;
    private LatLng latLngCenter;

    public void setOverlayId(int overlayId) {
        this.overlayId = overlayId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public LatLngBounds getNewarkBounds() {
        return newarkBounds;
    }

    public void setNewarkBounds(LatLngBounds newarkBounds) {
        this.newarkBounds = newarkBounds;
    }

    public LatLng getLatLngCenter() {
        return latLngCenter;
    }

    public void setLatLngCenter(LatLng latLngCenter) {
        this.latLngCenter = latLngCenter;
    }
}
