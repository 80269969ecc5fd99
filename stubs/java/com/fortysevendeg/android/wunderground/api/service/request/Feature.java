/*
 * Replacement of the Wunderground weather API client, written from the app's callers alone.
 */
package com.fortysevendeg.android.wunderground.api.service.request;

/**
 * The parts of the weather that a query asks for; each travels in the URL by name().
 */
public enum Feature {
    conditions, forecast
}
