/*
 * Replacement of the Wunderground weather API client, written from the app's callers alone.
 */
package com.fortysevendeg.android.wunderground.api.service.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

/**
 * The forecast feature's answer.
 */
public class ForecastResponse extends AbstractJSONResponse {

    private SimpleForecastResponse simpleForecast;

    public SimpleForecastResponse getSimpleForecast() {
        return simpleForecast;
    }

    public void setSimpleForecast(SimpleForecastResponse simpleForecast) {
        this.simpleForecast = simpleForecast;
    }
}
