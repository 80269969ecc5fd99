package com.dorvivo.ride.android.api.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

import java.util.List;

/**
 * Wraps the list of alerts sent by the server.
 */
public class AlertListResponse extends AbstractJSONResponse {

    private List<AlertResponse> alerts;

    public List<AlertResponse> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<AlertResponse> alerts) {
        this.alerts = alerts;
    }
}
