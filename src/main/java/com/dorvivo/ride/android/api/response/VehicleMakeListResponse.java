/*
 * Holds a list of vehicle makes, exposed only as an Iterable, so callers can loop over it but get
 * no size or index through this type. It returns null when the list was never set.
 */
package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

import java.util.List;

public class VehicleMakeListResponse extends AbstractJSONResponse {
    private List<VehicleMakeResponse>   list;

    public Iterable<VehicleMakeResponse> getList() {
        return list;
    }

    public void setList(List<VehicleMakeResponse> list) {
        this.list = list;
    }
}
