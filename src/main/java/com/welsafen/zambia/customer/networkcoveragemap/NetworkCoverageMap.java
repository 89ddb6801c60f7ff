/*
 * Shows cell towers stored in Realm on a Google Map, as red circles when zoomed in past 8.2 and as
 * markers when zoomed out. onCreate either calls initMap directly or asks for location
 * permissions, whose answer in onRequestPermissionsResult calls initMap or closes the screen.
 * onMapReady stores the map, moves the my-location button and calls loadFromCache, which rebuilds
 * locationsList, markerList and circleList, drops towers that are not live, and installs the zoom
 * listener. When aWeekPassed reports the last update as stale, refresh calls the gettowerupdates
 * API, and fetchResponse replaces the stored towers, saves the time and runs loadFromCache again
 * 500 ms later.
 */
package com.welsafen.zambia.customer.networkcoveragemap;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.heatmaps.Gradient;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.c2.android.RemoteImageManager;
import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Tower;
import com.welsafen.zambia.customer.database.Towers;

import io.realm.RealmResults;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkCoverageMap extends BaseActivity implements OnMapReadyCallback {
    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to
     * askForLocationPermissions.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private GoogleMap map;
    private GoogleApiClient mGoogleApiClient;
    private View _mapView;
    /**
     * Live towers currently loaded; null until loadFromCache first runs, and refresh and taskError
     * read its size to tell an empty screen from one already showing towers.
     */
    ArrayList<Tower> locationsList;
    /**
     * Circles now on the map, kept so hideCircles can remove exactly these.
     */
    private ArrayList<Circle> circleList;
    /**
     * Markers now on the map, read by hideMarkers and by zoomOutToShowAllMapMarkers to fit the
     * camera.
     */
    List<Marker> markerList;
    private HeatmapTileProvider mProvider;
    private TileOverlay mOverlay;
    ImageViewTouch imageView;
    /**
     * Last coordinates passed to showLocation, overwritten on every marker added.
     */
    Double latitude, longitude;
    /**
     * True while the marker view is drawn, so the camera listener swaps views only when the zoom
     * crosses 8.2.
     */
    boolean showingMarkers;
    private boolean activityloadedFirstTime = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Network Coverage Map", R.layout.activity_network_coverage_map);
        titlebar_title.setText("Network Coverage Map");
        // The disclaimer starts visible and is hidden here once the user has closed it before.
        if (!MyApplication.show_network_coverage_disclaimer.booleanValue()) {
            findViewById(R.id.disclaimer_layout).setVisibility(View.GONE);
        }
        findViewById(R.id.close_disclaimer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("CLOSE CLICK", "COVERAGE");
                NetworkCoverageMap.this.findViewById(R.id.disclaimer_layout).setVisibility(View.GONE);
                MyApplication.show_network_coverage_disclaimer = false;
                // commit writes the preference synchronously, so the closed state is saved before
                // the click handler returns.
                SharedPreferences.Editor editor = MyApplication.prefs.edit();
                editor.putBoolean("show_network_coverage_disclaimer", MyApplication.show_network_coverage_disclaimer);
                editor.commit();
                return;
            }
        });

        // Both coarse and fine location must be granted; if either is missing both are requested
        // and the map waits for the answer.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            askForLocationPermissions();
        } else {
            initMap();
        }
    }


    /**
     * Rechecks the permissions so a call while both are granted does nothing; the answer arrives
     * in onRequestPermissionsResult.
     */
    public void askForLocationPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(NetworkCoverageMap.this,
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }


    public void initMap() {
        // The loader stays up until loadFromCache hides it once the map is ready.
        showLoader("Initiating Map", "Please Wait");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(NetworkCoverageMap.this);
        // The fragment's view is kept because onMapReady looks up the built-in map buttons inside
        // it by tag.
        _mapView = mapFragment.getView();
    }


    /**
     * Needs map to be set, so it is reached only from onMapReady or after a refresh; it starts
     * from a blank map and fresh lists, so nothing from an earlier load stays drawn.
     */
    public void loadFromCache() {
        map.clear();
        locationsList = new ArrayList<>();
        markerList = new ArrayList<>();
        circleList = new ArrayList<>();
        hideLoader();
        RealmResults<Towers> realmResults = MyApplication.realm.where(Towers.class).findAll();
        final ArrayList<LatLng> locations = new ArrayList<>();
        int count = realmResults.size();
        if (count > 0) {
            //parse towers from realm object
            for (int i = count - 1; i >= 0; i--) {
                Tower tower = new Tower(realmResults.get(i));
                if (!tower.live) {
                    tower.deleteRecord();
                } else {
                    locationsList.add(tower);
                    // locations holds the same live towers as LatLng points, the form showMakers
                    // takes.
                    locations.add(new LatLng(tower.latitude, tower.longitude));
                }

            }
            //set camera listener on camera idle state
            GoogleMap.OnCameraIdleListener cameraIdleListener = new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    float zoomLevel = map.getCameraPosition().zoom;
                    Log("Zoom is : " + zoomLevel);
                    // The 8.2 threshold swaps between two views: circles when zoomed in, markers
                    // when zoomed out. The showingMarkers flag makes each swap happen once per
                    // crossing rather than on every camera idle. At exactly 8.2 neither branch
                    // runs.
                    if (zoomLevel > 8.2f && showingMarkers) {
                        showingMarkers = false;
                        //show circles here
                        showCircles(locationsList);
                        hideMarkers();
                    } else if (zoomLevel < 8.2f && !showingMarkers) {
                        showingMarkers = true;
                        //show markers here
                        showMakers(locations);
                        hideCircles();
                    }

                }
            };
            map.setOnCameraIdleListener(cameraIdleListener);
            // The map was cleared above, so the flag is set to the view that is not drawn and the
            // listener draws the towers for the current zoom at once.
            showingMarkers = map.getCameraPosition().zoom > 8.2f;
            cameraIdleListener.onCameraIdle();

            // Cached towers are drawn first; a stale cache then fetches in the background and the
            // map is redrawn when the reply arrives.
            if (aWeekPassed(MyApplication.last_towers_update)) {
                refresh();
            }

        } else {
            // With nothing cached, a stale cache fetches at once; otherwise the empty state is
            // shown with a retry button wired to refresh.
            if (aWeekPassed(MyApplication.last_towers_update)) {
                refresh();
            } else {
                showFeedbackWithButton(R.drawable.icon_empty, "Empty", "No towers available at the moment");
                setRefreshButton();
            }
        }
    }

    /**
     * Draws one marker at the first tower, so the list needs at least one entry, and a blue
     * polygon over a fixed box with a hole cut out for each tower's outline.
     */
    private void showEXP(ArrayList<Tower> rawTowers) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(rawTowers.get(0).latitude, rawTowers.get(0).longitude));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_point));
        map.addMarker(markerOptions);

        PolygonOptions polygonOptions = new PolygonOptions().add(new LatLng(0, 0),
                new LatLng(0, 60),
                new LatLng(-40, 60),
                new LatLng(-40, 0),
                new LatLng(0, 0))
                .strokeWidth(0).fillColor(Color.BLUE);

        for (Tower tower : rawTowers) {
            ArrayList<LatLng> path = drawCircle(new LatLng(tower.latitude, tower.longitude), tower.radius, 1);
            polygonOptions.addHole(path);

        }

        map.addPolygon(polygonOptions);
    }

    /**
     * 57.29577951308232 equals 180/π, so radius/3963 is treated as an angle in radians and turned
     * into degrees; for radius 39.63 that is 0.01 rad, about 0.573 degrees of latitude, and at
     * latitude -15 dividing by cos(-15°) ≈ 0.966 gives about 0.593 degrees of longitude.
     */
    private ArrayList<LatLng> drawCircle(LatLng location, double radius, int direction) {
        double radiousInMterInDegree = 57.29577951308232;

        double d2r = Math.PI / 180;

        // Longitude degrees shrink toward the poles, which is why the next line widens the
        // east-west radius by 1/cos(latitude).
        double calculetedRadiusLat = (radius / 3963) * radiousInMterInDegree;

        double calculetedRadiusLng = calculetedRadiusLat / Math.cos(location.latitude * d2r);


        ArrayList<LatLng> points = new ArrayList<>();
        int firstNumber = 0;
        int lastNumber = 33;
        // Direction 1 walks i from 0 to 32, giving 33 points; any other direction starts at 33 and
        // steps by direction while i stays above 0, so -1 gives the same ring in reverse order, as
        // polygon holes may need.
        if (direction != 1) {
            firstNumber = 33;
            lastNumber = 0;
        }
        for (double i = firstNumber; direction == 1 ? i < lastNumber : i > lastNumber; i += direction) {
            // Each step is π/16, 11.25 degrees, so i = 32 reaches 2π and repeats the first point,
            // closing the ring.
            double theta = Math.PI * (i / 16);
            double Xj = location.longitude + (calculetedRadiusLng * Math.cos(theta));
            double Yj = location.latitude + (calculetedRadiusLat * Math.sin(theta));
            points.add(new LatLng(Yj, Xj));
        }

        for (LatLng p : points)
            Log("Path : " + p.latitude + "   ----  " + p.longitude);
        Log("Draw done");
        return points;
    }

    private void showHeatMap(ArrayList<LatLng> locations) {
        int[] colors = {
                0x30ff0000,
                0x30ff0000,
        };

        float[] startPoints = {
                0.2f, 1f
        };

        Gradient gradient = new Gradient(colors, startPoints);

        // Builds a heatmap over the given points with a radius of 50 and adds it as a tile
        // overlay; mOverlay is kept so hideHeatMap can take it off.
        mProvider = new HeatmapTileProvider.Builder().data(locations)
                .radius(50)
                .build();
        mOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(mProvider));
        mProvider.setOpacity(1);
    }

    private void hideHeatMap() {
        if (mOverlay != null) {
            mOverlay.remove();
        }
    }

    /**
     * Adds one marker per point, then fits the camera so every marker is in view.
     */
    private void showMakers(ArrayList<LatLng> locations) {
        for (LatLng point : locations) {
            showLocation(point.latitude, point.longitude);
        }
        zoomOutToShowAllMapMarkers();
    }

    private void hideMarkers() {
        // Removes each marker from the map and empties the list, so the next swap to markers
        // starts clean.
        for (Marker marker : markerList) {
            marker.remove();
        }
        markerList.clear();
    }

    /**
     * Delegates to the two-argument drawCircle, which records each Circle in circleList for
     * hideCircles.
     */
    private void showCircles(ArrayList<Tower> towers) {
        for (Tower tower : towers) {
            drawCircle(new LatLng(tower.latitude, tower.longitude), tower.radius);
        }
    }

    private void hideCircles() {
        for (Circle circle : circleList) {
            circle.remove();
        }
        circleList.clear();
    }


    /**
     * Turns on the my-location layer on each call, remembers the point, and adds a tracked marker
     * using the map_point icon.
     */
    public void showLocation(Double latitude, Double longitude) {
        map.setMyLocationEnabled(true);
        this.latitude = latitude;
        this.longitude = longitude;
        Log.d("Coordinates", this.latitude + " " + this.longitude);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(this.latitude, this.longitude));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_point));
        Marker marker = map.addMarker(markerOptions);
        markerList.add(marker);
        marker.showInfoWindow();
    }

    public void zoomOutToShowAllMapMarkers() {
        // LatLngBounds.Builder.build throws when no point was included, so an empty list returns
        // before building.
        if (markerList.isEmpty()) return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker mMarker : markerList) {
            builder.include(mMarker.getPosition());
        }
        // Bounds of all markers, padded by 64 dp converted to pixels; the move waits for the
        // map-loaded callback because newLatLngBounds needs the map laid out.
        final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), Utils.convertDPtoPx(64, NetworkCoverageMap.this));
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                map.animateCamera(cu);
            }
        });
    }

    /**
     * tower.radius is multiplied by 1000 to get metres, so it is read as kilometres; alpha 0x30 is
     * 48/255, about 19% opaque, for both edge and fill.
     */
    private void drawCircle(LatLng location, double radius) {
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(location);
        circleOptions.radius(radius * 1000); // In meters
        int color = 0x30ff0000;  //0xAARRGGBB
        circleOptions.strokeColor(color);
        circleOptions.fillColor(color);
        circleOptions.strokeWidth(2);
        circleList.add(map.addCircle(circleOptions));  //In the map
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d("PERMISSIONS", "");
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSION GRANTED", "");
                    initMap();
                } else {
                    Log.d("PERMISSION GRANTED", "NOT");
                    finish();
                }
                return;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Only reached after both location permissions were granted, which the my-location layer
        // requires.
        map.setMyLocationEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        View myLocationButton = _mapView.findViewWithTag("GoogleMapMyLocationButton");
        View zoomIn = _mapView.findViewWithTag("GoogleMapZoomInButton");
        View zoomControls = (View) zoomIn.getParent();

        // Move the my-location button above the zoom controls
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) myLocationButton.getLayoutParams();
        // Passing 0 removes the top alignment so the button can be placed above the zoom controls'
        // container.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlp.addRule(RelativeLayout.ABOVE, zoomControls.getId());
        // Loading starts here because the cache and every drawing method use map.
        loadFromCache();
    }


    @Override
    protected void onResume() {
        super.onResume();


    }


    private void refresh() {
        // An empty screen gets a blocking loader; towers already shown stay visible behind a
        // toast.
        if (locationsList.size() == 0) {
            showLoader("Fetching towers", "Please wait...");
        } else {
            popToast("Refreshing towers");
        }
        HashMap<String, String> params = new HashMap<>();
        // Sends MyApplication.default_date under the key date with the request.
        params.put("date", MyApplication.default_date);
        API("gettowerupdates", params, fetchResponse);
    }

    AsyncResponse fetchResponse = new AsyncResponse() {
        @Override
        public void taskSuccess(JSONObject response) {
            // Old records are cleared only when the reply holds at least one tower, so an empty
            // reply keeps the cached set.
            JSONArray towersJSONArray = response.optJSONArray("towers");
            int towerCount = towersJSONArray.length();
            if (towerCount > 0) {
                RealmResults<Towers> towersRealmResults = MyApplication.realm.where(Towers.class).findAll();
                // Clearing the results changes Realm, so it is wrapped in a write transaction.
                MyApplication.realm.beginTransaction();
                towersRealmResults.clear();
                MyApplication.realm.commitTransaction();
                for (int i = 0; i < towerCount; i++) {
                    JSONObject object = towersJSONArray.optJSONObject(i);
                    Tower tower = new Tower(object);
                }
            }
            // The update time is saved even when no towers came back, which resets the weekly
            // staleness check either way.
            MyApplication.last_towers_update = Utils.getDateTimeNowAsString(NetworkCoverageMap.this);
            SharedPreferences.Editor editor = MyApplication.prefs.edit();
            editor.putString("last_towers_update", MyApplication.last_towers_update);
            editor.commit();
            // The Handler belongs to the thread running taskSuccess, so loadFromCache is posted
            // back there instead of running on the Timer's thread.
            final Handler handler = new Handler();
            final Timer timer = new Timer();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer runs this task once, so its thread is ended here.
                    timer.cancel();
                    handler.post(new Runnable() {
                        public void run() {
                            loadFromCache();
                        }
                    });
                }
            };
            timer.schedule(doAsynchronousTask, 500);
        }

        @Override
        public void taskError(String error) {
            // Errors are shown only over an empty map; with towers drawn the old data stays and
            // the error is dropped.
            if (locationsList.size() == 0) {
                showFeedbackWithButton(R.drawable.icon_empty, "Whoops", error);
                setRefreshButton();
            }
        }

        @Override
        public void taskProgress(int progress) {
        }
    };

    /**
     * Wires the feedback screen's retry button to start another fetch.
     */
    public void setRefreshButton() {
        findViewById(R.id.feedback_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
    }

    /**
     * An empty URL shows the fallback when it is default_image and hides the view otherwise; a new
     * URL cancels the request stored in the view's tag and starts one, while the same URL does
     * nothing.
     */
    private void setImage(ImageViewTouch imageView, String imageURL, Integer fallbackImage) {
        if (imageURL.equalsIgnoreCase("") && fallbackImage == R.drawable.default_image) {
            imageView.setImageResource(fallbackImage);
        } else if (imageURL.equalsIgnoreCase("") && fallbackImage != R.drawable.default_image) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            RemoteImageManager.RemoteImageObject prevImageObj = (RemoteImageManager.RemoteImageObject) imageView.getTag();
            if (prevImageObj == null || !prevImageObj.filepath.equals(imageURL)) {
                if (prevImageObj != null)
                    prevImageObj.cancel();
                prevImageObj = RemoteImageManager.getInstance().addImage(imageView, imageURL);
                imageView.setTag(prevImageObj);
            }
        }
    }


}
