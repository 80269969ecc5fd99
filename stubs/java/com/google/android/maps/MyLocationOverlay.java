// Plain stand-in for the Google Maps v1 add-on (com.google.android.maps): an overlay that listens
// to the device's location providers and runs the first-fix tasks once a fix arrives.
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {

    private final LocationManager mLocationManager;
    private final MapView mMapView;
    private final List<Runnable> mFirstFixTasks = new ArrayList<Runnable>();
    private Location mLastFix;

    public MyLocationOverlay(Context context, MapView mapView) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mMapView = mapView;
    }

    public void enableMyLocation() {
        for (String provider : mLocationManager.getProviders(true)) {
            mLocationManager.requestLocationUpdates(provider, 1000, 0, this);
        }
    }

    public void disableMyLocation() {
        mLocationManager.removeUpdates(this);
    }

    /**
     * The stand-in has no compass to show.
     */
    public void enableCompass() {
    }

    public void disableCompass() {
    }

    /**
     * Runs now when a fix is already known; otherwise on the first fix.
     */
    public void runOnFirstFix(Runnable runnable) {
        if (mLastFix != null) {
            runnable.run();
        } else {
            mFirstFixTasks.add(runnable);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastFix = location;
        for (Runnable task : new ArrayList<Runnable>(mFirstFixTasks)) {
            task.run();
        }
        mFirstFixTasks.clear();
        mMapView.invalidate();
    }
}
