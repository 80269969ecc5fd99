package com.dorvivo.ride.android.api.response;

/**
 * A position reported during a ride, and the segment of the ride it belongs to.
 */
public class RideEventResponse extends VehicleEventResponse {

    private String segmentId;

    public String getSegmentId() {
        return segmentId;
    }

    public void setSegmentId(String segmentId) {
        this.segmentId = segmentId;
    }
}
