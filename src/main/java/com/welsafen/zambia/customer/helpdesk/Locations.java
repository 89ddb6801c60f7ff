/*
 * Shows office locations on a map. onCreate asks the map fragment for its map asynchronously. When
 * the map arrives, onMapReady stores it, turns on the my-location layer if a location permission
 * is held, installs a custom info window, adds five fixed markers and animates the camera. The map
 * field is set only in onMapReady, so addMarker works only after that callback has run.
 */
package com.welsafen.zambia.customer.helpdesk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welsafen.zambia.customer.BaseActivity;
import com.welsafen.zambia.customer.R;

public class Locations extends BaseActivity implements OnMapReadyCallback {

	/**
	 * Null until onMapReady runs; addMarker reads it directly.
	 */
	private GoogleMap map;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Office Locations", R.layout.activity_map);
		titlebar_title.setText("Office Locations");
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		// The my-location layer is only turned on when a location permission is granted.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			map.setMyLocationEnabled(true);
		}

		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoContents(Marker marker) {
				// Inflates info_window and fills its title and snippet views from the marker, so
				// the snippet's newlines split the address over several lines.
				View v = getLayoutInflater().inflate(R.layout.info_window, null);
				TextView tv = (TextView) v.findViewById(R.id.title);
				tv.setText(marker.getTitle());
				tv = (TextView) v.findViewById(R.id.snippet);
				tv.setText(marker.getSnippet());
				return v;
			}

			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null keeps the default window frame, so the map calls getInfoContents
				// for the inner view.
				return null;
			}

		});

		// Each call passes latitude then longitude in degrees, a title, and a snippet whose
		// newline characters split the address into lines.
		addMarker(-17.831579, 31.052309, "Headquarters", "1st Floor\nExample House,\nExample City");
		addMarker(-17.758982, 31.088549, "Example Shop", "Suite A, Sample Arcade\nSample Village\nExample City");
		addMarker(-17.763518, 30.977884, "Example Shop", "Unit 2\nSample Shopping Centre\nExample City");
		addMarker(-20.157556, 28.582554, "Example Shop", "Shop 1, Sample Building\nCnr First Street & Second Avenue\nSample Town");
		addMarker(-18.973903, 32.670379, "Example Shop", "Shop 2, Sample Chambers\nMain Avenue,\nOther Town");

		// Show all of Zimbabwe
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(-19.0158364,29.152802),6);
		// Moves the camera to the given centre at zoom level 6 with an animation rather than an
		// instant jump.
		map.animateCamera(cu);
	}

	private void addMarker(double lat, double lng, String title, String snippet) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(new LatLng(lat, lng)).title(title).snippet(snippet);
		map.addMarker(markerOptions);
	}

}
