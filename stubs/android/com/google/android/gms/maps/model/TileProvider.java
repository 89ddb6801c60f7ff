// Stand-in for Google Play services' Maps SDK (TileProvider): the type a tile overlay takes; the
// stand-in draws no tiles, so it asks for none.
package com.google.android.gms.maps.model;

public interface TileProvider {
}
