package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one page of rides. The list is empty, never null, when the server sends none.
 */
public class RideListResponse extends AbstractJSONResponse {

    private List<RideResponse> rides = new ArrayList<>();

    public List<RideResponse> getRides() {
        return rides;
    }

    public void setRides(List<RideResponse> rides) {
        this.rides = rides;
    }
}
