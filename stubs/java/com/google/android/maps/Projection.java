// Plain stand-in for the Google Maps v1 add-on (com.google.android.maps): turns a pixel of a
// MapView into the point shown there.
package com.google.android.maps;

public class Projection {

    private final MapView mMapView;

    Projection(MapView mapView) {
        mMapView = mapView;
    }

    public GeoPoint fromPixels(int x, int y) {
        GeoPoint center = mMapView.getMapCenter();
        int scale = MapView.MICRODEGREES_PER_PIXEL;
        return new GeoPoint(center.getLatitudeE6() + (mMapView.getHeight() / 2 - y) * scale,
                center.getLongitudeE6() + (x - mMapView.getWidth() / 2) * scale);
    }
}
