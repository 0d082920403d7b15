// Stand-in for Google Maps' GoogleMap: no map is rendered here, so overlays, camera moves, map type and
// my-location are accepted and dropped. It lists each marker as a row of its SupportMapFragment's view;
// tapping a row calls the marker click listener and opens the info window from the InfoWindowAdapter, and
// tapping that window calls the info window click listener, as the real map does.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final ViewGroup board;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<View> markerRows = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap(ViewGroup board) {
        this.board = board;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        TextView row = new TextView(board.getContext());
        row.setText(String.format(Locale.US, "%.5f, %.5f", marker.getPosition().latitude, marker.getPosition().longitude));
        row.setPadding(16, 16, 16, 16);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    marker.showInfoWindow();
                }
            }
        });
        markers.add(marker);
        markerRows.add(row);
        board.addView(row);
        return marker;
    }

    public void addGroundOverlay(GroundOverlayOptions options) {
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** The callback finishes afterwards on the main thread. */
    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        if (callback != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
    }

    /** A picture of this map's view, delivered on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, board.getWidth()), Math.max(1, board.getHeight()), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    public void clear() {
        markers.clear();
        markerRows.clear();
        infoWindowMarker = null;
        infoWindow = null;
        board.removeAllViews();
    }

    /**
     * Shows the info window of the given marker under its row (null closes it). The adapter's window is
     * asked for first, then its contents; a marker with neither shows none, as an untitled marker does.
     */
    public void showInfoWindow(final Marker marker) {
        if (infoWindow != null)
            board.removeView(infoWindow);
        infoWindowMarker = null;
        infoWindow = null;
        int index = markers.indexOf(marker);
        if (index < 0 || infoWindowAdapter == null)
            return;
        View view = infoWindowAdapter.getInfoWindow(marker);
        if (view == null)
            view = infoWindowAdapter.getInfoContents(marker);
        if (view == null)
            return;
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null)
                    infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        board.addView(view, board.indexOfChild(markerRows.get(index)) + 1);
        infoWindowMarker = marker;
        infoWindow = view;
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }
}
