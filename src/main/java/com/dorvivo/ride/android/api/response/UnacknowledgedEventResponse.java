/*
 * Pairs one vehicle event with a Long count, and has only accessors. Either field may be null when
 * the response leaves it out.
 */
package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

public class UnacknowledgedEventResponse extends AbstractJSONResponse {
    private VehicleEventResponse    event;
    private Long                    count;

    public VehicleEventResponse getEvent() {
        return event;
    }

    public void setEvent(VehicleEventResponse event) {
        this.event = event;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }
}
