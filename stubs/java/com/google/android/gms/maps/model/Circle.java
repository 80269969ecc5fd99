// Plain stand-in for the Google Maps Android API v2 (Play services): a circle that a GoogleMap keeps.
package com.google.android.gms.maps.model;

public final class Circle {

    private final LatLng mCenter;
    private final double mRadius;

    public Circle(CircleOptions options) {
        mCenter = options.getCenter();
        mRadius = options.getRadius();
    }

    public LatLng getCenter() {
        return mCenter;
    }

    /**
     * In metres.
     */
    public double getRadius() {
        return mRadius;
    }
}
