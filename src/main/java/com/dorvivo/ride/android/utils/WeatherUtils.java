/*
 * Fetches current conditions and forecast for a coordinate from the Weather Underground API, and
 * maps a condition icon URL to one of the app's drawables. getWeatherForLocation runs the query
 * asynchronously through the restrung client and hands the parsed WundergroundResponse to an
 * OnWeatherObtainedListener. The two mapping methods are pure lookups, one for the regular icon
 * set and one for the light set, and they apply the same ordered list of substring tests.
 */
package com.dorvivo.ride.android.utils;

import android.content.Context;

import com.dorvivo.ride.android.R;
import com.fortysevendeg.android.wunderground.api.service.WundergroundApiProvider;
import com.fortysevendeg.android.wunderground.api.service.request.Feature;
import com.fortysevendeg.android.wunderground.api.service.request.Query;
import com.fortysevendeg.android.wunderground.api.service.response.WundergroundResponse;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

public class WeatherUtils
{
    private WundergroundResponse weather;

    /**
     * Starts an asynchronous query and returns at once, so the response arrives later through the
     * listener. The API key is read from the weather_underground_key string resource, and one
     * request asks for both the conditions and the forecast features.
     */
    public static void getWeatherForLocation(Context context, double latitude,
                                             double longitude, final OnWeatherObtainedListener listener)
    {
        WundergroundApiProvider.getClient()
                .query(new ContextAwareAPIDelegate<WundergroundResponse>(context, WundergroundResponse
                        .class, RequestCache.LoadPolicy.NEVER)
                {
                    @Override
                    public void onResults(WundergroundResponse weather)
                    {
                        // The listener may be null, in which case the response is simply dropped.
                        if(listener != null)
                            listener.onWeatherObtained(weather);
                    }

                    // Nothing is called back here, so callers only ever receive successful
                    // responses.
                    @Override
                    public void onError(Throwable error)
                    {
                    }
                }, context.getString(R.string.weather_underground_key), Query.latLng(latitude, longitude), Feature.conditions, Feature.forecast);
    }



    /**
     * Returns the drawable of the first substring that occurs in the URL, and the generic cloud
     * icon when none do. Matching is case-sensitive and can hit anywhere in the URL, not just in
     * the file name.
     */
    public static int getWeatherResourceFromURL(String url)
    {
        int resourceIcon = R.drawable.common_icon_cloud;

        // The order matters where one name contains another and the icons differ. For example, a
        // URL ending in partlycloudy.gif stops at the partlycloudy test and gets the mostly-sunny
        // icon, but with the plain cloudy test first it would get the cloudy icon. Likewise
        // partlysunny.gif must be tested before sunny.
        if(url.indexOf("chanceflurries.gif") > -1)
            resourceIcon = R.drawable.weather_icon_flurries;
        else if(url.indexOf("chancerain.gif") > -1)
            resourceIcon = R.drawable.weather_icon_rain;
        else if(url.indexOf("chancesleet.gif") > -1)
            resourceIcon = R.drawable.weather_icon_sleet;
        else if(url.indexOf("chancesnow.gif") > -1)
            resourceIcon = R.drawable.weather_icon_snow;
        else if(url.indexOf("chancetstorms.gif") > -1)
            resourceIcon = R.drawable.weather_icon_chance_thunderstorm;
        else if(url.indexOf("clear") > -1)
            resourceIcon = R.drawable.weather_icon_sunny;
        else if(url.indexOf("flurries.gif") > -1)
            resourceIcon = R.drawable.weather_icon_flurries;
        else if(url.indexOf("fog") > -1)
            resourceIcon = R.drawable.weather_icon_drizzle_mist;
        else if(url.indexOf("hazy") > -1)
            resourceIcon = R.drawable.weather_icon_drizzle_mist;
        else if(url.indexOf("mostlycloudy.gif") > -1)
            resourceIcon = R.drawable.weather_icon_cloudy;
        else if(url.indexOf("mostlysunny.gif") > -1)
            resourceIcon = R.drawable.weather_icon_mostly_sunny;
        else if(url.indexOf("partlycloudy.gif") > -1)
            resourceIcon = R.drawable.weather_icon_mostly_sunny;
        else if(url.indexOf("partlysunny.gif") > -1)
            resourceIcon = R.drawable.weather_icon_mostly_sunny;
        else if(url.indexOf("sleet") > -1)
            resourceIcon = R.drawable.weather_icon_sleet;
        else if(url.indexOf("rain") > -1)
            resourceIcon = R.drawable.weather_icon_rain;
        else if(url.indexOf("snow") > -1)
            resourceIcon = R.drawable.weather_icon_snow;
        else if(url.indexOf("sunny") > -1)
            resourceIcon = R.drawable.weather_icon_sunny;
        else if(url.indexOf("tstorms.gif") > -1)
            resourceIcon = R.drawable.weather_icon_chance_thunderstorm;
        else if(url.indexOf("cloudy") > -1)
            resourceIcon = R.drawable.weather_icon_cloudy;

        return resourceIcon;
    }

    /**
     * Uses the same ordered tests as getWeatherResourceFromURL but returns the light drawables.
     * The fallback for an unmatched URL is the light cloudy icon rather than the generic cloud
     * icon.
     */
    public static int getLightWeatherResourceFromURL(String url)
    {
        int resourceIcon = R.drawable.weather_icon_cloudy_light;

        if(url.indexOf("chanceflurries.gif") > -1)
            resourceIcon = R.drawable.weather_icon_flurries_light;
        else if(url.indexOf("chancerain.gif") > -1)
            resourceIcon = R.drawable.weather_icon_rain_light;
        else if(url.indexOf("chancesleet.gif") > -1)
            resourceIcon = R.drawable.weather_icon_sleet_light;
        else if(url.indexOf("chancesnow.gif") > -1)
            resourceIcon = R.drawable.weather_icon_snow_light;
        else if(url.indexOf("chancetstorms.gif") > -1)
            resourceIcon = R.drawable.weather_icon_chance_thunderstorm_light;
        else if(url.indexOf("clear") > -1)
            resourceIcon = R.drawable.weather_icon_sunny_light;
        else if(url.indexOf("flurries.gif") > -1)
            resourceIcon = R.drawable.weather_icon_flurries_light;
        else if(url.indexOf("fog") > -1)
            resourceIcon = R.drawable.weather_icon_drizzle_mist_light;
        else if(url.indexOf("hazy") > -1)
            resourceIcon = R.drawable.weather_icon_drizzle_mist_light;
        else if(url.indexOf("mostlycloudy.gif") > -1)
            resourceIcon = R.drawable.weather_icon_cloudy_light;
        else if(url.indexOf("mostlysunny.gif") > -1)
            resourceIcon = R.drawable.weather_icon_mostly_sunny_light;
        else if(url.indexOf("partlycloudy.gif") > -1)
            resourceIcon = R.drawable.weather_icon_mostly_sunny_light;
        else if(url.indexOf("partlysunny.gif") > -1)
            resourceIcon = R.drawable.weather_icon_mostly_sunny_light;
        else if(url.indexOf("sleet") > -1)
            resourceIcon = R.drawable.weather_icon_sleet_light;
        else if(url.indexOf("rain") > -1)
            resourceIcon = R.drawable.weather_icon_rain_light;
        else if(url.indexOf("snow") > -1)
            resourceIcon = R.drawable.weather_icon_snow_light;
        else if(url.indexOf("sunny") > -1)
            resourceIcon = R.drawable.weather_icon_sunny_light;
        else if(url.indexOf("tstorms.gif") > -1)
            resourceIcon = R.drawable.weather_icon_chance_thunderstorm_light;
        else if(url.indexOf("cloudy") > -1)
            resourceIcon = R.drawable.weather_icon_cloudy_light;

        return resourceIcon;
    }

    /**
     * Receiver for getWeatherForLocation; it is invoked only when the query succeeds.
     */
    public interface OnWeatherObtainedListener
    {
        void onWeatherObtained(WundergroundResponse weather);
    }
}
