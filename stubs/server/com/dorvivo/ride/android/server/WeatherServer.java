// Plain stand-in for the weather service: an in-memory HTTP server on a free 127.0.0.1 port that
// answers the weather client's queries (GET <base><key>/<feature>/.../q/<lat>,<lng>.json) from the
// weather that a test or the start puts in, for a place or for anywhere. A place with no weather
// gets a 404.
package com.dorvivo.ride.android.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WeatherServer {

    /**
     * The weather of one place: the current conditions and the forecast days, today first.
     */
    public static class Weather {
        private JSONObject currentObservation;
        private final JSONArray forecastDay = new JSONArray();

        public synchronized Weather conditions(String iconUrl, double tempF, double tempC) throws JSONException {
            currentObservation = new JSONObject().put("iconUrl", iconUrl).put("tempF", tempF).put("tempC", tempC);
            return this;
        }

        public synchronized Weather forecastDay(String conditions, String iconUrl, double highF, double highC,
                                                double lowF, double lowC) throws JSONException {
            forecastDay.put(new JSONObject().put("conditions", conditions).put("iconUrl", iconUrl)
                    .put("high", new JSONObject().put("fahrenheit", highF).put("celsius", highC))
                    .put("low", new JSONObject().put("fahrenheit", lowF).put("celsius", lowC)));
            return this;
        }

        private synchronized JSONObject answer(boolean conditions, boolean forecast) throws JSONException {
            JSONObject answer = new JSONObject();
            if (conditions) {
                answer.put("currentObservation", currentObservation);
            }
            if (forecast) {
                answer.put("forecast", new JSONObject().put("simpleForecast", new JSONObject().put("forecastDay", forecastDay)));
            }
            return answer;
        }
    }

    private static final String ANYWHERE = "";

    private final Map<String, Weather> places = new ConcurrentHashMap<>();
    private HttpServer server;

    public WeatherServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * What to give the weather client: WundergroundApiProvider.setBaseUrl(getBaseUrl()).
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The weather at this place, made empty on first use; it wins over weatherAnywhere().
     */
    public Weather weatherAt(double latitude, double longitude) {
        return place(latitude + "," + longitude);
    }

    /**
     * The weather of every place that has none of its own.
     */
    public Weather weatherAnywhere() {
        return place(ANYWHERE);
    }

    private Weather place(String key) {
        return places.computeIfAbsent(key, k -> new Weather());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            // "/<key>/<feature>/.../q/<lat>,<lng>.json"
            String path = exchange.getRequestURI().getPath();
            int q = path.indexOf("/q/");
            List<String> features = Arrays.asList(path.substring(1, q).split("/"));
            String[] latLng = path.substring(q + 3, path.length() - ".json".length()).split(",");
            String place = Double.parseDouble(latLng[0]) + "," + Double.parseDouble(latLng[1]);
            Weather weather = places.containsKey(place) ? places.get(place) : places.get(ANYWHERE);
            if (weather == null) {
                status = 404;
                body = new JSONObject().put("error", "no weather for " + place).toString();
            } else {
                body = weather.answer(features.contains("conditions"), features.contains("forecast")).toString();
            }
        } catch (Exception e) {
            status = 400;
            body = "{\"error\":" + JSONObject.quote(e.toString()) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
