// Stand-in for the Maps SDK utility library's HeatmapTileProvider: keeps the points, radius and
// opacity it is given for a tile overlay of the stand-in GoogleMap; no tiles are drawn.
package com.google.maps.android.heatmaps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HeatmapTileProvider implements TileProvider {
    private final List<LatLng> data;
    private final int radius;
    private double opacity = 0.7;

    private HeatmapTileProvider(Builder builder) {
        data = builder.data;
        radius = builder.radius;
    }

    public void setOpacity(double opacity) {
        this.opacity = opacity;
    }

    public static class Builder {
        private List<LatLng> data;
        private int radius = 20;

        public Builder data(Collection<LatLng> latLngs) {
            data = new ArrayList<>(latLngs);
            return this;
        }

        public Builder radius(int radius) {
            // No range check here; the library throws outside 10 to 50.
            this.radius = radius;
            return this;
        }

        public HeatmapTileProvider build() {
            if (data == null) {
                throw new IllegalStateException("No input data: you must use .data before building");
            }
            return new HeatmapTileProvider(this);
        }
    }
}
