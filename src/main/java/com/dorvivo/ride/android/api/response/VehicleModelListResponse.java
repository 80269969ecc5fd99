/*
 * Holds a list of vehicle model entries, exposed only as an Iterable, and returns null when the
 * list was never set.
 */
package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

import java.util.List;

public class VehicleModelListResponse extends AbstractJSONResponse {
    private List<VehicleModelsResponse> list;

    public Iterable<VehicleModelsResponse> getList() {
        return list;
    }

    public void setList(List<VehicleModelsResponse> list) {
        this.list = list;
    }
}
