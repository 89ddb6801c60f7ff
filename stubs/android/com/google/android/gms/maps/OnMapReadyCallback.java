// Stand-in for Google Play services' Maps SDK (OnMapReadyCallback): what
// SupportMapFragment.getMapAsync calls back with the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
