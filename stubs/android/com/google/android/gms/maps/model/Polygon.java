// Stand-in for Google Play services' Maps SDK (Polygon): a polygon kept on the stand-in GoogleMap
// and listed in its getPolygons().
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<LatLng> points;
    private final List<List<LatLng>> holes;

    public Polygon(PolygonOptions options) {
        this.points = options.points;
        this.holes = options.holes;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public List<List<LatLng>> getHoles() {
        return holes;
    }
}
