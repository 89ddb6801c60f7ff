// Stand-in for the Maps SDK utility library's heat-map Gradient: keeps the colours and their
// start points; nothing is drawn.
package com.google.maps.android.heatmaps;

public class Gradient {
    private final int[] colors;
    private final float[] startPoints;

    public Gradient(int[] colors, float[] startPoints) {
        // Unlike the library, mismatched array lengths don't throw here.
        this.colors = colors;
        this.startPoints = startPoints;
    }
}
