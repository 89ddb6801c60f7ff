// Stand-in for Google Play services' Maps SDK (Marker): a marker kept on the stand-in GoogleMap,
// which makes it (ids "m0", "m1", ... in the order added) and lists it in getMarkers().
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final String id;
    private final LatLng position;
    private String title;
    private final String snippet;

    public Marker(GoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        map.openInfoWindow(this);
    }

    public void remove() {
        map.getMarkers().remove(this);
    }
}
