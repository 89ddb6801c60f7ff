/*
 * Shows cached stores as markers on a Google Map and refreshes that cache from the server. Once
 * both location permissions are held, initMap requests the map asynchronously, and onMapReady
 * keeps it and calls loadFromCache. loadFromCache reads every Stores row from Realm, drops rows
 * that are not live, adds one marker per remaining store and fits the camera around them. When the
 * cache is empty, or aWeekPassed reports true for the last update time, refresh calls the
 * getstoreupdates API. fetchResponse then replaces the Realm table, saves the update time and
 * reloads the cache after a short delay. Tapping a marker opens Detail for the store whose id is
 * held in the marker's title.
 */
package com.welsafen.zambia.customer.locations;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.c2.android.Utils;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Store;
import com.welsafen.zambia.customer.database.Stores;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Map extends BaseActivity implements OnMapReadyCallback {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    /**
     * Markers currently drawn, rebuilt on every loadFromCache; zoomOutToShowAllMapMarkers fits the
     * camera to exactly these.
     */
    java.util.List<Marker> markerList;
    /**
     * Live stores from the last cache load. refresh and taskError read its size, so loadFromCache
     * must have set it before either runs.
     */
    ArrayList<com.welsafen.zambia.customer.dao.Store> locationsList;
    private GoogleApiClient mGoogleApiClient;
    Double latitude;
    Double longitude;
    /**
     * Set only in onMapReady; every method that draws markers or moves the camera relies on it
     * being there.
     */
    private GoogleMap map;
    private boolean activityloadedFirstTime = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Stores Map",R.layout.activity_map);

        titlebar_title.setText("Stores");
        titlebar_right_button.setVisibility(View.VISIBLE);
        titlebar_right_button.setBackgroundResource(R.drawable.button_list);

        // Switches from the map to the List activity showing the same stores.
        titlebar_right_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getApplicationContext(), List.class);
                startActivity(myIntent);

            }
        });
        // Both permissions must already be granted to build the map now; otherwise the map is set
        // up from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            initMap();
        }else{
            askForLocationPermissions();
        }
    }

    public void askForLocationPermissions() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    public void initMap(){
        showLoader("Initiating Map", "Please Wait");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMapAsync calls onMapReady on this activity once the map exists; the loader shown
        // above is hidden in loadFromCache.
        mapFragment.getMapAsync(this);
    }

    public void loadFromCache(){
        // Clearing the map and both lists first means a reload after refresh replaces markers
        // instead of adding duplicates.
        map.clear();
        locationsList = new ArrayList<>();
        markerList = new ArrayList<>();
        hideLoader();
        RealmResults<com.welsafen.zambia.customer.database.Stores> query=MyApplication.realm.where(com.welsafen.zambia.customer.database.Stores.class).findAll();
        final int returned=query.size();
        if(returned>0) {
            // Rows are walked from last to first. Each becomes a Store, and one that is not live
            // is passed to deleteRecord instead of being shown.
            for (int i=returned-1;i>=0;i--) {
                com.welsafen.zambia.customer.dao.Store m = new com.welsafen.zambia.customer.dao.Store(query.get(i));
                if(!m.live){m.deleteRecord();}
                else {
                    locationsList.add(m);
                    showLocation(m.latitude, m.longitude, m.id);
                }
            }
            // Only reached when the cache had at least one record. If every record was not live,
            // markerList is empty and the camera stays where it is.
            zoomOutToShowAllMapMarkers();
            // The marker title holds the store id as text, so it is parsed back with Long.valueOf
            // to find the row. Returning true consumes the tap, so the map's default centering and
            // info window do not run.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {

                    RealmResults<com.welsafen.zambia.customer.database.Stores> query=MyApplication.realm.where(com.welsafen.zambia.customer.database.Stores.class).equalTo("id",Long.valueOf(marker.getTitle())).findAll();

                    int j=query.size();
                    if(j>0){
                        Intent myIntent = new Intent(Map.this, Detail.class);
                        myIntent.putExtra("store",new com.welsafen.zambia.customer.dao.Store(query.get(0)));
                        startActivity(myIntent);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold);
                    }
                    return true;
                }
            });

            // Cached markers are shown first; a background refresh follows only when aWeekPassed
            // reports true for the last update time.
            if(aWeekPassed(MyApplication.last_stores_update)){
                refresh();
            }

        }else{
           // With an empty cache, a stale update time triggers a fetch; otherwise the empty
           // message and a retry button are shown.
           if(aWeekPassed(MyApplication.last_stores_update)){
               refresh();
           }else{
               showFeedbackWithButton(R.drawable.icon_empty,"Empty","No locations available at the moment");
               setRefreshButton();
           }
        }
    }

    /**
     * Each call adds one marker and appends it to markerList; latitude and longitude end up
     * holding the last store shown.
     */
    public void showLocation(Double lat, Double lng, long id){
        map.setMyLocationEnabled(true);
        latitude=lat;
        longitude=lng;
        Log.d("Coordinates",latitude+" "+longitude);
        double lat2=latitude.doubleValue();
        double lng2=longitude.doubleValue();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(latitude, longitude));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_mag));
        Marker m=map.addMarker(markerOptions);
        // The click listener in loadFromCache reads this id back from the title.
        m.setTitle(String.valueOf(id));
        markerList.add(m);
    }

    public void zoomOutToShowAllMapMarkers(){
        if (markerList.isEmpty()) return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markerList) {
            builder.include(marker.getPosition());
        }
        final CameraUpdate cu;
        // Padding of 32 dp keeps markers on the edge of the bounds clear of the map border.
        final int padding = Utils.convertDPtoPx(32, Map.this);
        cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);

        // newLatLngBounds needs the map view to be laid out, so the animation waits for the
        // map-loaded callback.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                map.animateCamera(cu);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d("PERMISSIONS","");
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSION GRANTED", "");
                    initMap();
                } else {
                    Log.d("PERMISSION GRANTED", "NOT");
                    finish();
                }
                return;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // The my-location layer is enabled here because initMap only runs once both location
        // permissions are held.
        map.setMyLocationEnabled(true);
        loadFromCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    AsyncResponse fetchResponse = new AsyncResponse() {

        @Override
        public void taskProgress(int progress) {
        }

        @Override
        public void taskSuccess(JSONObject json) {

            Log.d("STORES SUCCESS", "" + json.toString());

            // A missing or empty "stores" array leaves the cache untouched; only the update time
            // below changes.
            JSONArray locations = json.optJSONArray("stores");
            int size = locations == null ? 0 : locations.length();
            if (size > 0) {

                final RealmResults<Stores> results = MyApplication.realm.where(Stores.class).findAll();
                MyApplication.realm.beginTransaction();
                // The whole Stores table is emptied in a single transaction before the new entries
                // are handled.
                results.clear();
                MyApplication.realm.commitTransaction();

                // Each array entry is passed to the Store constructor. The reload below reads the
                // Realm table again rather than these objects.
                for (int i = 0; i < size; i++) {
                    com.welsafen.zambia.customer.dao.Store dao=new com.welsafen.zambia.customer.dao.Store(locations.optJSONObject(i));
                }

            }

            // The time is saved both in memory and in preferences, so aWeekPassed still sees it
            // after a restart.
            MyApplication.last_stores_update = Utils.getDateTimeNowAsString(Map.this);
            SharedPreferences.Editor edit = MyApplication.prefs.edit();
            edit.putString("last_stores_update", MyApplication.last_stores_update);
            edit.commit();

            // The Handler belongs to the thread running taskSuccess. After 500 ms, loadFromCache
            // runs on that thread and not on the Timer's.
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
        public void taskError(String errorMsg) {
            // If markers are already shown, the error is not displayed and the existing map stays.
            if (locationsList.size() == 0) {
                showFeedbackWithButton(R.drawable.icon_empty, "Whoops", errorMsg);
                setRefreshButton();
            }
        }
    };

    private void refresh() {
        // An empty list gets a blocking loader; otherwise a toast appears while the old markers
        // stay visible.
        if (locationsList.size() == 0) {
            showLoader("Fetching stores", "Please wait...");
        } else {popToast("Refreshing stores");}

        HashMap<String,String> params=new HashMap();
        // Every request sends MyApplication.default_date as "date".
        params.put("date",MyApplication.default_date);
        API("getstoreupdates",params,fetchResponse);
    }

    public void setRefreshButton(){
        // Connects the retry button in the empty or error feedback view to refresh.
        findViewById(R.id.feedback_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }
}
