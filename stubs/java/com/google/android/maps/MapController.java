// Plain stand-in for the Google Maps v1 add-on (com.google.android.maps): moves a MapView.
package com.google.android.maps;

public class MapController {

    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    /**
     * The stand-in has nothing to animate: the map is centred on the point at once.
     */
    public void animateTo(GeoPoint point) {
        mMapView.setMapCenter(point);
    }
}
