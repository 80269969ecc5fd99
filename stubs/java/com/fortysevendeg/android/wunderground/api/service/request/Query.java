/*
 * Replacement of the Wunderground weather API client, written from the app's callers alone.
 */
package com.fortysevendeg.android.wunderground.api.service.request;

/**
 * The place a query asks about, written in the URL as toString() gives it: "lat,lng".
 */
public class Query {

    private final String query;

    private Query(String query) {
        this.query = query;
    }

    public static Query latLng(double latitude, double longitude) {
        return new Query(latitude + "," + longitude);
    }

    @Override
    public String toString() {
        return query;
    }
}
