/*
 * Replacement of the Wunderground weather API client, written from the app's callers alone.
 */
package com.fortysevendeg.android.wunderground.api.service;

import android.content.Context;

import com.dorvivo.ride.android.R;
import com.fortysevendeg.android.wunderground.api.service.request.Feature;
import com.fortysevendeg.android.wunderground.api.service.request.Query;
import com.fortysevendeg.android.wunderground.api.service.response.WundergroundResponse;

import it.restrung.rest.client.ContextAwareAPIDelegate;
import it.restrung.rest.client.RestClient;

/**
 * Runs a query as one GET of base + key/feature/feature.../q/query.json, e.g.
 * "https://host/api/KEY/conditions/forecast/q/40.4,-3.7.json"; the JSON answer fills a
 * WundergroundResponse, which reaches the delegate on the main thread.
 */
public class WundergroundApiClient {

    public void query(ContextAwareAPIDelegate<WundergroundResponse> delegate, String key, Query query, Feature... features) {
        Context context = delegate.getContextProvider().getContext();
        String baseUrl = WundergroundApiProvider.getBaseUrl();
        StringBuilder url = new StringBuilder(baseUrl != null ? baseUrl : context.getString(R.string.weather_base_url)).append(key);
        for (Feature feature : features) {
            url.append('/').append(feature.name());
        }
        url.append("/q/").append(query).append(".json");
        RestClient.get(context, url.toString(), null, null, delegate);
    }
}
