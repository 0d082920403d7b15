// Stand-in for Google Maps' UiSettings: the map's built-in controls (none are drawn here).
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls = true, compass = true, mapToolbar = true, myLocationButton = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
