// Plain stand-in for the Google Maps Android API v2 (Play services): a map that draws nothing
// keeps only a line's colour.
package com.google.android.gms.maps.model;

public final class PolylineOptions {

    private int mColor;

    public PolylineOptions add(LatLng... points) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public int getColor() {
        return mColor;
    }
}
