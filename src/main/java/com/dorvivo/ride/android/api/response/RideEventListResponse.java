/*
 * Response wrapper around a list of ride events. getSegmentEvents returns the stored list itself,
 * which is null until set.
 */
package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

import java.util.List;

public class RideEventListResponse extends AbstractJSONResponse {
    private List<RideEventResponse> segmentEvents;

    public List<RideEventResponse> getSegmentEvents() {
        return segmentEvents;
    }

    public void setSegmentEvents(List<RideEventResponse> segmentEvents) {
        this.segmentEvents = segmentEvents;
    }
}
