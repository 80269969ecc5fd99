/*
 * Runs WeatherUtils.getWeatherForLocation against a local WeatherServer, whose address is set on
 * the Wunderground client before each test and cleared after. The helper keeps the main looper
 * running until the listener has added a response or ten seconds pass. The test then checks the
 * current observation and forecast days that reached the listener.
 */
package com.dorvivo.ride.android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dorvivo.ride.android.server.WeatherServer;
import com.fortysevendeg.android.wunderground.api.service.WundergroundApiProvider;
import com.fortysevendeg.android.wunderground.api.service.response.ForecastDayResponse;
import com.fortysevendeg.android.wunderground.api.service.response.WundergroundResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * WeatherUtils' query through the weather client against the weather stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a bare application: none of RideApplication's start-up
public class WeatherUtilsTest {

    private WeatherServer server;
    /**
     * Responses passed to the listener, in arrival order; the test expects exactly one.
     */
    private final List<WundergroundResponse> obtained = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new WeatherServer().start();
        // Points the weather client at the local server for this test.
        WundergroundApiProvider.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        // Clears the static base URL set in startServer, so the stopped server's address does not
        // remain set after the test.
        WundergroundApiProvider.setBaseUrl(null);
        server.stop();
    }

    /** Asks for the weather at the place and runs the main looper until an answer came or the time is up. */
    private void getWeather(double latitude, double longitude) throws InterruptedException {
        WeatherUtils.getWeatherForLocation(RuntimeEnvironment.getApplication(), latitude, longitude, obtained::add);
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline && obtained.isEmpty()) {
            // Idling the main looper runs anything posted to it, including the listener; the short
            // sleep gives the request time to progress between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void conditionsAndForecastOfThePlaceReachTheListener() throws Exception {
        server.weatherAnywhere().conditions("http://icons/k/rain.gif", 50, 10);
        // Weather set for this exact place wins over the any-place weather; the rain values would
        // show if the query fell back to it.
        server.weatherAt(40.4168, -3.7038).conditions("http://icons/k/partlycloudy.gif", 68.5, 20.3)
                .forecastDay("Chance of Rain", "http://icons/k/chancerain.gif", 71, 21.7, 52, 11.1)
                .forecastDay("Clear", "http://icons/k/clear.gif", 75, 23.9, 55, 12.8);

        getWeather(40.4168, -3.7038);

        assertEquals(1, obtained.size());
        WundergroundResponse weather = obtained.get(0);
        assertEquals("http://icons/k/partlycloudy.gif", weather.getCurrentObservation().getIconUrl());
        assertEquals(68.5, weather.getCurrentObservation().getTempF(), 0);
        assertEquals(20.3, weather.getCurrentObservation().getTempC(), 0);
        List<ForecastDayResponse> days = weather.getForecast().getSimpleForecast().getForecastDay();
        assertEquals(2, days.size());
        ForecastDayResponse today = days.get(0);
        assertEquals("Chance of Rain", today.getConditions());
        assertEquals(71, today.getHigh().getFahrenheit(), 0);
        assertEquals(21.7, today.getHigh().getCelsius(), 0);
        assertEquals(52, today.getLow().getFahrenheit(), 0);
        assertEquals(11.1, today.getLow().getCelsius(), 0);
    }
}
