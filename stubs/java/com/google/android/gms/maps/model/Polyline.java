// Plain stand-in for the Google Maps Android API v2 (Play services): a line that a GoogleMap keeps,
// by its colour.
package com.google.android.gms.maps.model;

public final class Polyline {

    private final int mColor;

    public Polyline(PolylineOptions options) {
        mColor = options.getColor();
    }

    public int getColor() {
        return mColor;
    }
}
