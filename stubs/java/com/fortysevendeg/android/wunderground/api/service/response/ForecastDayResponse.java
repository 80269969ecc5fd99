/*
 * Replacement of the Wunderground weather API client, written from the app's callers alone.
 */
package com.fortysevendeg.android.wunderground.api.service.response;

import it.restrung.rest.marshalling.response.AbstractJSONResponse;

/**
 * One day's forecast: its conditions, their icon, and the day's high and low.
 */
public class ForecastDayResponse extends AbstractJSONResponse {

    private String conditions;
    private String iconUrl;
    private TemperatureResponse high;
    private TemperatureResponse low;

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public TemperatureResponse getHigh() {
        return high;
    }

    public void setHigh(TemperatureResponse high) {
        this.high = high;
    }

    public TemperatureResponse getLow() {
        return low;
    }

    public void setLow(TemperatureResponse low) {
        this.low = low;
    }
}
