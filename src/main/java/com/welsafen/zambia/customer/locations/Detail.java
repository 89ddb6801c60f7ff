/*
 * Shows one store, passed in the launching Intent as the parcelable "store" extra, on a Google
 * map, with a button that calls the store. Location permission gates the map: onCreate either
 * calls initMap directly or requests both location permissions, and onRequestPermissionsResult
 * then calls initMap on a grant or closes the screen on refusal. initMap asks the map fragment for
 * its map asynchronously, and onMapReady sets the info window adapter, adds the store's marker and
 * moves the camera. The call button follows the same pattern with the phone permission and ends in
 * call().
 */
package com.welsafen.zambia.customer.locations;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Store;

public class Detail extends BaseActivity implements OnMapReadyCallback {

    /**
     * Set only in onMapReady, and showMarkers relies on it, so marker work must wait until the map
     * is ready.
     */
    private GoogleMap mMapView;

    Store store;
    /**
     * These are defaults; showMarkers overwrites them with the store's coordinates before the
     * camera moves.
     */
    double center_latitude = -17.75887;
    double center_longitude = 31.08843;

    /**
     * Request codes that let onRequestPermissionsResult tell the location request apart from the
     * call request.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private static final int MY_PERMISSIONS_REQUEST_CALL = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Store", R.layout.activity_store_detail);

        titlebar_title.setText("Store");

        store = getIntent().getParcelableExtra("store");
        getIntent().getExtras();

        Button call = (Button) findViewById(R.id.call);
        // A null or empty telephone hides the button, so call() runs only for stores that have a
        // number.
        if(TextUtils.isEmpty(store.telephone)){
            call.setVisibility(View.GONE);
        }
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the phone permission is already held, the call starts at once; otherwise the
                // result of the request comes back in onRequestPermissionsResult, which calls
                // call() when it is granted.
                int permissionCheck = ContextCompat.checkSelfPermission(Detail.this, android.Manifest.permission.CALL_PHONE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    call();
                } else {
                    askForCallPermissions();
                }
            }
        });

        int permissionCheck1 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionCheck2 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        // The map is set up only when both coarse and fine location are granted; if either is
        // missing, both are requested and a refusal ends the activity.
        if (permissionCheck1 == PackageManager.PERMISSION_GRANTED &&
                permissionCheck2 == PackageManager.PERMISSION_GRANTED) {
            initMap();
        } else {
            askForLocationPermissions();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        setBackButton();
    }

    public void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // This is asynchronous: onMapReady runs once the map exists, so no map work can happen
        // here.
        mapFragment.getMapAsync(this);
    }

    public void askForLocationPermissions() {
        int permissionCheck1 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionCheck2 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

        // Requests only if at least one of the two permissions is still missing, and does nothing
        // when both are held.
        if (permissionCheck1 != PackageManager.PERMISSION_GRANTED ||
                permissionCheck2 != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    public void call() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        String tele = store.telephone;
        // The telephone field may hold several numbers separated by commas; only the first,
        // trimmed, is dialled, e.g. "111, 222" dials "111".
        if(tele.contains(",")){
            tele = tele.split(",")[0].trim();
        }
        callIntent.setData(Uri.parse("tel:" + tele));
        // ACTION_CALL dials directly and needs CALL_PHONE, so the permission is checked again here
        // even though the button's listener checks it first.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            askForCallPermissions();
        } else {
            startActivity(callIntent);
        }
    }

    public void askForCallPermissions() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            android.Manifest.permission.CALL_PHONE
                    },
                    MY_PERMISSIONS_REQUEST_CALL);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMapView = googleMap;
        // The my-location layer needs at least one location permission; the permissions are
        // requested again only when both fine and coarse are missing.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            askForLocationPermissions();
        } else {
// Access to the location has been granted to the app.
            mMapView.setMyLocationEnabled(true);
        }

        mMapView.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default info window frame and fills it with the view
                // from getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Getting view from the layout file info_window
                View v = getLayoutInflater().inflate(R.layout.info_window, null);

                ((TextView)v.findViewById(R.id.title)).setText(marker.getTitle());
                ((TextView)v.findViewById(R.id.snippet)).setText(store.address+",\n"+store.suburb);
                ((TextView)v.findViewById(R.id.phone)).setText(store.telephone);

                return v;
            }
        });

        // The marker is added only after the map and its info window adapter are set, so the first
        // window shown already uses the custom layout.
        showMarkers();
    }

    private void showMarkers() {

        center_latitude = store.latitude;
        center_longitude = store.longitude;

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(store.latitude, store.longitude));
        markerOptions.title(store.title);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_orange_marker));
        markerOptions.snippet(store.description);

        Marker marker = mMapView.addMarker( markerOptions );
        // Opens the store's info window straight away instead of waiting for a tap on the marker.
        marker.showInfoWindow();

        // Animates the camera to the store's own coordinates at zoom level 15.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(
                center_latitude, center_longitude), 15);
        mMapView.animateCamera(cameraUpdate);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        Log.d("PERMISSIONS","");
        switch (requestCode) {

            // Both location permissions must be granted, checked in the order they were requested;
            // anything else, including a cancelled request with empty results, closes the screen.
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSION GRANTED","");
                    initMap();
                } else {
                    Log.d("PERMISSION GRANTED","NOT");
                    finish();
                }
                return;
            }

            // On a grant, call() builds the intent and dials; on refusal nothing else happens and
            // the screen stays open.
            case MY_PERMISSIONS_REQUEST_CALL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSION GRANTED","");
                    call();
                } else {
                    Log.d("PERMISSION GRANTED","NOT");
                }
                return;
            }
        }
    }
}
