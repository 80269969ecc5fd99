/*
 * Wraps a list of vehicle events. The getter returns the stored list itself, or null when it was
 * never set, so callers should check for null and any change they make shows through here.
 */
package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

import java.util.List;

public class VehicleEventListResponse extends AbstractJSONResponse {
    private List<VehicleEventResponse>  vehicleEvents;

    public List<VehicleEventResponse> getVehicleEvents() {
        return vehicleEvents;
    }

    public void setVehicleEvents(List<VehicleEventResponse> vehicleEvents) {
        this.vehicleEvents = vehicleEvents;
    }
}
