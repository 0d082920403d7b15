// Stand-in for Google Maps' GroundOverlayOptions: an image laid over the map within bounds.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    private BitmapDescriptor image;
    private LatLngBounds bounds;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }
}
