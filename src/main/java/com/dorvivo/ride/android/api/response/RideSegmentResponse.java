/*
 * Holds one segment of a ride as a start point and an end point, each a latitude and longitude
 * pair that reads 0.0 until set. The accessors pass values straight through, with no range checks.
 */
package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

/**
 * A straight stretch of a ride, drawn on the ride's map.
 */
public class RideSegmentResponse extends AbstractJSONResponse {

    /**
     * The from and to pairs give the segment's direction; as primitives, a missing value cannot be
     * told from 0.0.
     */
    private double fromLatitude;
    private double fromLongitude;
    private double toLatitude;
    private double toLongitude;

    public double getFromLatitude() {
        return fromLatitude;
    }

    public void setFromLatitude(double fromLatitude) {
        this.fromLatitude = fromLatitude;
    }

    public double getFromLongitude() {
        return fromLongitude;
    }

    public void setFromLongitude(double fromLongitude) {
        this.fromLongitude = fromLongitude;
    }

    public double getToLatitude() {
        return toLatitude;
    }

    public void setToLatitude(double toLatitude) {
        this.toLatitude = toLatitude;
    }

    public double getToLongitude() {
        return toLongitude;
    }

    public void setToLongitude(double toLongitude) {
        this.toLongitude = toLongitude;
    }
}
