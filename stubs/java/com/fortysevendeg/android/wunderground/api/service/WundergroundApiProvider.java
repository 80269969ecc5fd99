/*
 * Replacement of the Wunderground weather API client, written from the app's callers alone.
 */
package com.fortysevendeg.android.wunderground.api.service;

/**
 * Gives the one client, and keeps the service's base URL: the string resource weather_base_url
 * until setBaseUrl replaces it (tests and the start point it at a local server).
 */
public class WundergroundApiProvider {

    private static final WundergroundApiClient client = new WundergroundApiClient();

    private static String baseUrl;

    public static WundergroundApiClient getClient() {
        return client;
    }

    /**
     * A URL ending in '/', or null for the string resource's.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    static String getBaseUrl() {
        return baseUrl;
    }
}
