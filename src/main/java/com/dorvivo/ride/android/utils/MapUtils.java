package com.dorvivo.ride.android.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapUtils {

    /**
     * Gives the four corners in drawing order, beginning with start and ending at the corner that
     * closes the loop; the two points are opposite corners.
     */
    public static List<LatLng> getRectangle(LatLng start, LatLng end) {
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(start);

        points.add(new LatLng(start.latitude, end.longitude));
        points.add(end);

        points.add(new LatLng(end.latitude, start.longitude));
        return points;
    }
}
