/*
 * Shows the locally stored restaurants as map markers and opens a restaurant's detail screen when
 * its marker is tapped. onCreate builds a location client and asks for the map asynchronously;
 * onMapReady then sets the info window layout, adds the markers and only then connects the client,
 * so onConnected and onConnectionFailed move the camera on a map that already exists. On
 * connection the camera zooms to the last known location when permission allows, on failure it
 * zooms to a fixed point, and the client is disconnected when the screen pauses. restaurantList is
 * filled alongside the markers and turns a tapped marker back into a restaurant.
 */
package com.welsafen.zambia.customer.restaurantweek.restaurants;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welsafen.zambia.customer.BaseActionBarActivity;
import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.R;
import com.welsafen.zambia.customer.dao.Restaurant;
import com.welsafen.zambia.customer.database.Restaurants;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class RestaurantMap extends BaseActionBarActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Null until onMapReady runs; showMarkers and the camera moves all need it set.
     */
    private GoogleMap mMapView;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Holds one entry per marker, in the order the markers were added by showMarkers.
     */
    private List<Restaurant> restaurantList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_map);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The client is connected only from onMapReady, so this check skips the disconnect when
        // that never ran or the client is already disconnected.
        if (mGoogleApiClient.isConnected()) { mGoogleApiClient.disconnect(); }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMapView = googleMap;
        // The my-location layer and the last location are only used when a location permission
        // is granted.
        if (locationAllowed()) {
            mMapView.setMyLocationEnabled(true);
        }

        mMapView.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) { return null; }

            @Override
            public View getInfoContents(Marker marker) {
                View v = getLayoutInflater().inflate(R.layout.info_window, null);

                TextView title = (TextView) v.findViewById(R.id.title);
                title.setText(marker.getTitle());

                TextView snippet = (TextView) v.findViewById(R.id.snippet);
                String bodyText = marker.getSnippet();
                // Marker snippets hold the restaurant address, so each comma starts a new line;
                // "12 Main Road, Lusaka" shows as two lines.
                bodyText = bodyText.replaceAll(",", "\r\n");
                snippet.setText(bodyText);

                return v;
            }
        });

        // Markers are placed before the client connects, so they are already on the map when
        // onConnected moves the camera.
        showMarkers();

        mGoogleApiClient.connect();
    }


    private void showMarkers() {
        // Rebuilt from scratch on each call so list positions start at 0 and line up with the
        // marker ids handed out in the same pass.
        restaurantList = new ArrayList<>();

        RealmResults<Restaurants> localRestaurants = MyApplication.realm.where(Restaurants.class).findAll();
        for (int e = 0; e < localRestaurants.size(); e++) {
            // A restaurant is skipped if either coordinate is exactly 0.0, e.g. latitude -15.4
            // with longitude 0.0; it gets neither a marker nor a list entry, which keeps list and
            // markers aligned.
            if (localRestaurants.get(e).getLatitude() != 0.0 && localRestaurants.get(e).getLongitude() != 0.0) {

                // Copies each Realm record field by field into a plain Restaurant that the list
                // keeps and the click listener reads.
                Restaurant restaurant = new Restaurant();

                restaurant.id = localRestaurants.get(e).getId();
                restaurant.title = localRestaurants.get(e).getTitle();
                restaurant.description = localRestaurants.get(e).getDescription();
                restaurant.photo = localRestaurants.get(e).getPhoto();
                restaurant.latitude = localRestaurants.get(e).getLatitude();
                restaurant.longitude = localRestaurants.get(e).getLongitude();
                restaurant.address = localRestaurants.get(e).getAddress();
                restaurant.telephone = localRestaurants.get(e).getTelephone();
                restaurant.email = localRestaurants.get(e).getEmail();
                restaurant.lastUpated = localRestaurants.get(e).getLastUpated();
                restaurant.menu = localRestaurants.get(e).getMenu();
                restaurant.openingHours = localRestaurants.get(e).getOpeningHours();
                restaurant.averageRating = localRestaurants.get(e).getAverageRating();
                restaurant.live = localRestaurants.get(e).getLive();
                restaurant.reviewCount = localRestaurants.get(e).getReviewCount();

                restaurantList.add(restaurant);

                MarkerOptions marker = new MarkerOptions().position(new LatLng(restaurant.latitude, restaurant.longitude))
                        .title(restaurant.title).snippet(restaurant.address);

                mMapView.addMarker(marker);
            }
        }

        mMapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Marker ids look like "m0", "m1", ... and follow the order of restaurantList
                String markerIndex = marker.getId();
                markerIndex = markerIndex.replace("m", "");

                // Parsing "m3" gives 3 and picks the fourth restaurant that had coordinates; this
                // holds only while markers are added here alone and in list order.
                Restaurant restaurant = restaurantList.get(Integer.parseInt(markerIndex));

                // Passes every field as an extra so Detail can show the restaurant without reading
                // the database.
                Intent intent = new Intent(RestaurantMap.this, Detail.class);

                intent.putExtra(KEY_ID, restaurant.id);
                intent.putExtra(KEY_TITLE, restaurant.title);
                intent.putExtra(KEY_DESCRIPTION, restaurant.description);
                intent.putExtra(KEY_PHOTO, restaurant.photo);
                intent.putExtra(KEY_LATITUDE, restaurant.latitude);
                intent.putExtra(KEY_LONGITUDE, restaurant.longitude);
                intent.putExtra(KEY_ADDRESS, restaurant.address);
                intent.putExtra(KEY_TELEPHONE, restaurant.telephone);
                intent.putExtra(KEY_EMAIL, restaurant.email);
                intent.putExtra(KEY_LAST_UPDATED, restaurant.lastUpated);
                intent.putExtra(KEY_MENU, restaurant.menu);
                intent.putExtra(KEY_OPENING_HOURS, restaurant.openingHours);
                intent.putExtra(KEY_AVERAGE_RATING, restaurant.averageRating);
                intent.putExtra(KEY_REVIEW_COUNT, restaurant.reviewCount);
                intent.putExtra(KEY_LIVE, restaurant.live);

                startActivity(intent);

                // Returning true consumes the tap, so the map neither centres on the marker nor
                // opens its info window before the detail screen starts.
                return true;
            }
        });
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Without permission the last location is not requested and the camera stays put; with
        // permission it can still be null when no fix is known.
        Location mLastLocation = locationAllowed() ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;

        if (mLastLocation != null) {
            // Zoom level 15 frames the streets around the device's position.
            CameraUpdate point = CameraUpdateFactory.newLatLngZoom (
                    new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), 15
            );

            mMapView.animateCamera(point);
        }
    }

    private boolean locationAllowed() {
        // Either fine or coarse location permission is enough.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Used when the location service can't be reached, so the map still moves to a set point
        // at the same zoom as onConnected.
        CameraUpdate point = CameraUpdateFactory.newLatLngZoom (
                new LatLng(-17.758870, 31.088430), 15
        );

        mMapView.animateCamera(point);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
