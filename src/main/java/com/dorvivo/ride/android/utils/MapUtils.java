package com.dorvivo.ride.android.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapUtils {

    /**
     * Gives the four corners in drawing order, starting at center and ending at the corner that
     * closes the loop; the two points are opposite corners.
     */
    public static List<LatLng> getRectangle(LatLng center, LatLng end) {
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(center);

        points.add(new LatLng(center.latitude, end.longitude));
        points.add(end);

        points.add(new LatLng(end.latitude, center.longitude));
        return points;
    }
}
