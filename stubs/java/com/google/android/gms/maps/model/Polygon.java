// Plain stand-in for the Google Maps Android API v2 (Play services): a shape that a GoogleMap
// keeps, by its points; a map that draws nothing keeps no colours.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private List<LatLng> mPoints;

    public Polygon(PolygonOptions options) {
        mPoints = new ArrayList<LatLng>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<LatLng>(points);
    }

    public void setFillColor(int color) {
    }

    public void setStrokeColor(int color) {
    }
}
