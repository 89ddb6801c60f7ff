// Stand-in for Google Play services' Maps SDK (GoogleMap): no map is drawn; it keeps what the app
// adds (markers, circles, polygons, tile overlays, camera, listeners) so that a run can read it
// back through the getters marked "read-back", and fire a marker tap with clickMarker.
// The map "loads" once, just after the first onMapReady: the camera-idle listener and the
// map-loaded callback then fire. Every camera move fires camera-idle again, posted to the main
// looper. As the real SDK, it asks for a location permission before the my-location layer is
// turned on, and rejects a marker without a position.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Context context;
    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private int nextMarkerId;
    private boolean myLocationEnabled;
    private boolean loaded;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private LatLngBounds cameraBounds;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private OnMarkerClickListener markerClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    /** Called by SupportMapFragment once, after the first onMapReady. */
    void load() {
        loaded = true;
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
        if (mapLoadedCallback != null) {
            OnMapLoadedCallback callback = mapLoadedCallback;
            mapLoadedCallback = null;
            callback.onMapLoaded();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextMarkerId, options);
        if (marker.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        nextMarkerId++;
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    /**
     * The options are not kept, so no tile provider is ever asked for tiles, unlike the Maps SDK.
     */
    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(this);
        tileOverlays.add(overlay);
        return overlay;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        polygons.clear();
        tileOverlays.clear();
        infoWindowMarker = null;
        infoWindowView = null;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Called at once (posted) when the map has already loaded, as the real one. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (!loaded) {
            mapLoadedCallback = callback;
        } else if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The camera takes its end position at once; camera-idle follows on the main looper. */
    public void animateCamera(CameraUpdate update) {
        if (update.bounds == null) {
            cameraBounds = null;
            cameraPosition = new CameraPosition(update.target, update.zoom);
        } else {
            cameraBounds = update.bounds;
            cameraPosition = fit(update.bounds, update.padding);
        }
        postCameraIdle();
    }

    /** Centres the bounds and takes the highest zoom (256dp tiles, Mercator) at which they fit the view. */
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A view with no size yet falls back to the display's size, unlike the Maps SDK, which
        // throws when a bounds update is applied before the map is laid out.
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        double worldAtZoom0 = 256 * metrics.density;
        double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude + 360.0) % 360.0;
        double north = mercatorY(bounds.northeast.latitude);
        double south = mercatorY(bounds.southwest.latitude);
        double zoomX = log2(Math.max(1, width - 2 * padding) / worldAtZoom0 * 360.0 / lngSpan);
        double zoomY = log2(Math.max(1, height - 2 * padding) / worldAtZoom0 * 2 * Math.PI / (north - south));
        float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        double centreLat = Math.toDegrees(Math.atan(Math.sinh((north + south) / 2)));
        return new CameraPosition(new LatLng(centreLat, bounds.southwest.longitude + lngSpan / 2), zoom);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private void postCameraIdle() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    /** What Marker.showInfoWindow() does: one window open at a time, its view made by the adapter. */
    public void openInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        infoWindowView = null;
        if (infoWindowAdapter != null) {
            infoWindowView = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindowView == null) {
                infoWindowView = infoWindowAdapter.getInfoContents(marker);
            }
        }
    }

    /**
     * Read-back: a tap on the marker. The click listener runs; unless it returns true, the
     * marker's info window opens and the camera centres on the marker, as on the real map.
     */
    public void clickMarker(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            openInfoWindow(marker);
            cameraBounds = null;
            cameraPosition = new CameraPosition(marker.getPosition(), cameraPosition.zoom);
            postCameraIdle();
        }
    }

    /** Read-back: the markers on the map, in the order added (Marker.remove() takes one out). */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** Read-back: the circles on the map. */
    public List<Circle> getCircles() {
        return circles;
    }

    /** Read-back: the polygons on the map. */
    public List<Polygon> getPolygons() {
        return polygons;
    }

    /** Read-back: the tile overlays on the map. */
    public List<TileOverlay> getTileOverlays() {
        return tileOverlays;
    }

    /** Read-back: whether the my-location layer is on. */
    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Read-back: the bounds of the last camera move, or null when it was a target and zoom. */
    public LatLngBounds getCameraBounds() {
        return cameraBounds;
    }

    /** Read-back: the marker whose info window is open, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** Read-back: the open info window's view from the InfoWindowAdapter, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }
}
