/*
 * Replacement of the Wunderground weather API client, written from the app's callers alone.
 */
package com.fortysevendeg.android.wunderground.api.service.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

/**
 * The weather now: an icon of the conditions and the temperature in both scales.
 */
public class CurrentObservationResponse extends AbstractJSONResponse {

    private String iconUrl;
    private Double tempF;
    private Double tempC;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Double getTempF() {
        return tempF;
    }

    public void setTempF(Double tempF) {
        this.tempF = tempF;
    }

    public Double getTempC() {
        return tempC;
    }

    public void setTempC(Double tempC) {
        this.tempC = tempC;
    }
}
