/*
 * Replacement of the Wunderground weather API client, written from the app's callers alone.
 */
package com.fortysevendeg.android.wunderground.api.service.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

import java.util.List;

/**
 * The forecast by day, today first.
 */
public class SimpleForecastResponse extends AbstractJSONResponse {

    private List<ForecastDayResponse> forecastDay;

    public List<ForecastDayResponse> getForecastDay() {
        return forecastDay;
    }

    public void setForecastDay(List<ForecastDayResponse> forecastDay) {
        this.forecastDay = forecastDay;
    }
}
