// Stand-in for Google Play services' Maps SDK (TileOverlayOptions): what GoogleMap.addTileOverlay
// makes a TileOverlay from.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }
}
