// Stand-in for Google Play services' Maps SDK (SupportMapFragment): an androidx Fragment whose view
// draws nothing. getMapAsync hands its one GoogleMap to each callback on the main looper once the
// fragment has its view. The view holds the two built-in buttons the app looks up by tag
// (my-location and zoom-in, the latter inside a zoom-controls container).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout root = new RelativeLayout(inflater.getContext());
        View myLocationButton = new View(inflater.getContext());
        myLocationButton.setTag("GoogleMapMyLocationButton");
        root.addView(myLocationButton, new RelativeLayout.LayoutParams(48, 48));
        LinearLayout zoomControls = new LinearLayout(inflater.getContext());
        zoomControls.setId(View.generateViewId());
        View zoomIn = new View(inflater.getContext());
        zoomIn.setTag("GoogleMapZoomInButton");
        zoomControls.addView(zoomIn, new LinearLayout.LayoutParams(48, 48));
        root.addView(zoomControls, new RelativeLayout.LayoutParams(48, 48));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callbacks.add(callback);
        deliver();
    }

    private void deliver() {
        if (getView() == null || callbacks.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                boolean first = map == null;
                if (first) {
                    map = new GoogleMap(requireContext(), getView());
                }
                List<OnMapReadyCallback> ready = new ArrayList<>(callbacks);
                callbacks.clear();
                for (OnMapReadyCallback callback : ready) {
                    callback.onMapReady(map);
                }
                if (first) {
                    map.load();
                }
            }
        });
    }
}
