/*
 * Replacement of the Wunderground weather API client, written from the app's callers alone.
 */
package com.fortysevendeg.android.wunderground.api.service.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

/**
 * The answer to a query: each part is there when its feature was asked for.
 */
public class WundergroundResponse extends AbstractJSONResponse {

    private CurrentObservationResponse currentObservation;
    private ForecastResponse forecast;

    public CurrentObservationResponse getCurrentObservation() {
        return currentObservation;
    }

    public void setCurrentObservation(CurrentObservationResponse currentObservation) {
        this.currentObservation = currentObservation;
    }

    public ForecastResponse getForecast() {
        return forecast;
    }

    public void setForecast(ForecastResponse forecast) {
        this.forecast = forecast;
    }
}
