// Stand-in for Google Play services' Maps SDK (BitmapDescriptor): names a marker image; nothing
// is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
