// Stand-in for Google Play services' Maps SDK (TileOverlay): an overlay kept on the stand-in
// GoogleMap and listed in its getTileOverlays(); no tiles are drawn.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {
    private final GoogleMap map;

    public TileOverlay(GoogleMap map) {
        this.map = map;
    }

    public void remove() {
        map.getTileOverlays().remove(this);
    }
}
