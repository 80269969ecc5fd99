// Plain stand-in for the Google Maps Android API v2 (Play services). Camera moves are worked out on
// a Web Mercator world of 256 pixels at zoom 0, doubling with each zoom level.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private static final double TILE_SIZE = 256;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(map -> map.setCamera(latLng, map.getCameraZoom()));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(map -> map.setCamera(latLng, zoom));
    }

    /**
     * Fits the bounds into the map's view; like the real map, this throws IllegalStateException
     * while that view has no size yet.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(map -> {
            View view = map.getView();
            if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
            }
            fit(map, bounds, view.getWidth(), view.getHeight(), padding);
        });
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate(map -> fit(map, bounds, width, height, padding));
    }

    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate(map -> {
            double worldSize = TILE_SIZE * Math.pow(2, map.getCameraZoom());
            LatLng target = map.getCameraTarget();
            map.setCamera(new LatLng(latitude(y(target.latitude) + yPixel / worldSize),
                    target.longitude + 360 * xPixel / worldSize), map.getCameraZoom());
        });
    }

    private static void fit(GoogleMap map, LatLngBounds bounds, int width, int height, int padding) {
        double top = y(bounds.northeast.latitude);
        double bottom = y(bounds.southwest.latitude);
        double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double zoomX = Math.log((width - 2 * padding) / (TILE_SIZE * spanX)) / Math.log(2);
        double zoomY = Math.log((height - 2 * padding) / (TILE_SIZE * (bottom - top))) / Math.log(2);
        float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        map.setCamera(new LatLng(latitude((top + bottom) / 2),
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2), zoom);
    }

    /**
     * The Mercator y of a latitude, 0 at the top of the world and 1 at the bottom.
     */
    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double y) {
        return 90 - Math.toDegrees(2 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)));
    }
}
