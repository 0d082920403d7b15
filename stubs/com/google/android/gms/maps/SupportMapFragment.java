// Stand-in for Google Maps' SupportMapFragment (support-library Fragment): shows a plain scrolling list in
// place of map tiles and hands its GoogleMap stand-in to getMapAsync callbacks on the main thread.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView view = new ScrollView(inflater.getContext());
        LinearLayout board = new LinearLayout(inflater.getContext());
        board.setOrientation(LinearLayout.VERTICAL);
        view.addView(board, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        map = new GoogleMap(board);
        for (OnMapReadyCallback callback : pending)
            deliver(callback);
        pending.clear();
        return view;
    }

    /**
     * The calling thread is not checked, unlike Google Maps, which throws unless this is called on
     * the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null)
            pending.add(callback);
        else
            deliver(callback);
    }

    private void deliver(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
