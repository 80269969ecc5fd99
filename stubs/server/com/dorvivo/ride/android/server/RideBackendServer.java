/*
 * A plain stand-in for the app's backend, which can't be had here (it commands the tracking device
 * on the bike): an in-memory HTTP server on a free 127.0.0.1 port that answers the paths the app
 * calls through api.impl.RideBackendAPIImpl from what it was sent, and plays the device. What only the device
 * produces (locations, readings, events, ride segments and their events) is put in through the
 * public methods below.
 */
package com.dorvivo.ride.android.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Start it with {@code new RideBackendServer()}, point the app at {@link #getUrl()} with
 * APIService.get().setEndpoint, and {@link #stop()} it after. Riders, vehicles, alerts and rides
 * carry the id of their rider under "riderId" and are only shown to that rider.
 */
public class RideBackendServer {

    /** How many of the latest locations a vehicle shows as its recent locations. */
    private static final int RECENT_LOCATIONS = 10;

    private final HttpServer server;
    private final String url;
    private int lastId;

    private final Map<String, List<String>> models = new TreeMap<>();
    private final Map<String, JSONObject> riders = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JSONObject> vehicles = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> vehicleEvents = new HashMap<>();
    private final Map<String, List<JSONObject>> locations = new HashMap<>();
    private final Map<String, JSONObject> alerts = new LinkedHashMap<>();
    private final Map<String, JSONObject> rides = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> rideEvents = new HashMap<>();
    private final Map<String, JSONObject> pushRegistrations = new HashMap<>();
    private final List<JSONObject> shares = new ArrayList<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final List<String> planCodes = new ArrayList<>();
    private final List<String> devicesWithPlan = new ArrayList<>();
    private final Map<String, String> photoTypes = new HashMap<>();
    /** The kilometres each vehicle's ride segments added, unrounded. */
    private final Map<String, Double> distances = new HashMap<>();

    /**
     * Loads the makes and models beside this class and starts serving.
     */
    public RideBackendServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("makes.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#") && line.contains(":")) {
                    models.put(line.substring(0, line.indexOf(':')).trim(), Arrays.asList(line.substring(line.indexOf(':') + 1).trim().split("\\s*,\\s*")));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The base URL, ending in "/".
     */
    public String getUrl() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    // What a test or the start puts in

    /**
     * A signed-up rider who can sign in with the user name (an e-mail address) and password.
     * Returns the rider's id.
     */
    public synchronized String addRider(String username, String password, String name) {
        String id = id("u");
        riders.put(id, obj("id", id, "username", username, "name", name, "thirdPartyAccounts", new JSONArray(),
                "smsRecipients", new JSONArray(), "emailRecipients", new JSONArray()));
        passwords.put(id, password);
        return id;
    }

    /**
     * A vehicle of the rider; with an IMEI, also its device, with an active subscription. Returns
     * the vehicle's id.
     */
    public synchronized String addVehicle(String riderId, String make, String model, String imei) {
        String id = id("v");
        JSONObject vehicle = obj("id", id, "riderId", riderId, "make", make, "model", model, "vehicleType", "motorcycle",
                "currentMileage", 0, "maintenanceReminderMilesInterval", 0, "lastMaintenanceMiles", 0, "distanceLogged", 0);
        vehicles.put(id, vehicle);
        if (imei != null) {
            put(vehicle, "deviceStatus", put(deviceStatus(imei, "motorcycle"), "activeSubscription", true));
        }
        return id;
    }

    /**
     * A third-party account (network "facebook" or "twitter") linked to the rider, as signing up
     * with it links it. Returns the account.
     */
    public synchronized JSONObject linkAccount(String riderId, String network, String thirdPartyId) {
        JSONObject account = obj("network", network, "thirdPartyId", thirdPartyId, "active", true);
        riders.get(riderId).optJSONArray("thirdPartyAccounts").put(account);
        return account;
    }

    /**
     * A data plan code as sold: validating it gives a device its subscription. Codes not put in
     * here are refused.
     */
    public synchronized void addPlanCode(String code) {
        planCodes.add(code);
    }

    /**
     * A device sold with its data plan: once registered, it has an active subscription.
     */
    public synchronized void addDeviceWithPlan(String imei) {
        devicesWithPlan.add(imei);
    }

    /**
     * A location the device reports: the vehicle's last known location and one of its recent ones.
     * heading is a LocationHeading name (N, NE, ...).
     */
    public synchronized void addLocation(String vehicleId, double latitude, double longitude, double kph, String heading) {
        events(locations, vehicleId).add(obj("id", id("l"), "eventType", "Location_Report", "eventTime", now(), "vehicleId", vehicleId,
                "latitude", latitude, "longitude", longitude, "kph", kph, "heading", heading));
        setReading(vehicleId, "lastCommunicationDate", now());
    }

    /**
     * An event the device raises, of a VehicleEventType name such as "Tilt_Alert"; it waits to be
     * acknowledged. Returns its id, which is also its ackId.
     */
    public synchronized String addVehicleEvent(String vehicleId, String eventType) {
        List<JSONObject> known = events(locations, vehicleId);
        JSONObject where = known.isEmpty() ? new JSONObject() : known.get(known.size() - 1);
        String id = id("e");
        events(vehicleEvents, vehicleId).add(obj("id", id, "ackId", id, "eventType", eventType, "eventTime", now(), "acknowledged", false,
                "vehicleId", vehicleId, "latitude", where.optDouble("latitude", 0), "longitude", where.optDouble("longitude", 0)));
        return id;
    }

    /**
     * A reading of the device: any DeviceStatusResponse property, such as "onlineStatus" "online",
     * "ignitionStatus" "on", "frontTirePressure" 2.1 or "externalBatteryLevel" 60.
     */
    public synchronized void setReading(String vehicleId, String property, Object value) {
        put(vehicles.get(vehicleId).optJSONObject("deviceStatus"), property, value);
    }

    /**
     * A segment of a ride, as the device logged it; its length is added to the ride's and the
     * vehicle's distance. Returns its id.
     */
    public synchronized String addRideSegment(String rideId, double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        JSONObject ride = rides.get(rideId);
        String id = id("s");
        ride.optJSONArray("segments").put(obj("id", id, "fromLatitude", fromLatitude, "fromLongitude", fromLongitude,
                "toLatitude", toLatitude, "toLongitude", toLongitude));
        double km = kilometres(fromLatitude, fromLongitude, toLatitude, toLongitude);
        put(ride, "totalDistance", ride.optDouble("totalDistance") + km);
        JSONObject vehicle = vehicles.get(ride.optString("vehicleId"));
        if (vehicle != null) {
            put(vehicle, "distanceLogged", Math.round(distances.merge(vehicle.optString("id"), km, Double::sum)));
            if (vehicle.has("deviceStatus")) {
                setReading(vehicle.optString("id"), "totalDistanceLogged", vehicle.optJSONObject("deviceStatus").optDouble("totalDistanceLogged") + km);
            }
        }
        return id;
    }

    /**
     * An event of a ride's segment (a position with speed and heading); the ride's top speed
     * follows it. Returns its id.
     */
    public synchronized String addRideEvent(String rideId, String segmentId, double latitude, double longitude, double kph, String heading) {
        JSONObject ride = rides.get(rideId);
        String id = id("re");
        events(rideEvents, rideId).add(obj("id", id, "segmentId", segmentId, "eventType", "Location_Report", "eventTime", now(),
                "vehicleId", ride.optString("vehicleId"), "latitude", latitude, "longitude", longitude, "kph", kph, "heading", heading));
        put(ride, "topSpeed", Math.max(ride.optDouble("topSpeed"), kph));
        return id;
    }

    /**
     * The profile of the rider with this user name, as the app gets it, or null.
     */
    public synchronized JSONObject profileOf(String username) {
        String riderId = riderNamed(username);
        return riderId == null ? null : profile(riderId);
    }

    /**
     * What the riders shared (ShareRequest's properties, with the rider's id), in order.
     */
    public synchronized List<JSONObject> getShares() {
        return new ArrayList<>(shares);
    }

    // HTTP

    /** An answer other than 200, with its reason. */
    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** What was sent: the path's segments, the query, the rider whose token came, and the body. */
    private static class Call {
        String method;
        String[] path;
        Map<String, String> query = new HashMap<>();
        String riderId;
        JSONObject body = new JSONObject();
        byte[] file;
        String fileType;
        List<String> ids = new ArrayList<>();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            Call call = read(exchange);
            synchronized (this) {
                answer = answer(call);
            }
        } catch (Refusal e) {
            status = e.status;
            answer = obj("error", e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = obj("error", String.valueOf(e));
        }
        byte[] bytes = answer == null ? new byte[0] : answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? photoTypes.get(exchange.getRequestURI().getPath().substring(8)) : "application/json");
        exchange.sendResponseHeaders(answer == null ? 204 : status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Call read(HttpExchange exchange) throws IOException, JSONException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            call.query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Bearer ")) {
            synchronized (this) {
                call.riderId = tokens.get(authorization.substring(7));
            }
        }
        byte[] bytes = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            // the parts are split on the boundary in a one-byte-per-char string, which keeps the file's bytes
            String boundary = type.substring(type.indexOf("boundary=") + 9);
            for (String part : new String(bytes, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                if (headersEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headersEnd);
                byte[] content = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (headers.contains("name=\"data\"")) {
                    call.body = new JSONObject(new String(content, StandardCharsets.UTF_8));
                } else if (headers.contains("name=\"file\"")) {
                    call.file = content;
                    call.fileType = headers.replaceAll("(?s).*Content-Type: *([^\r\n]*).*", "$1");
                }
            }
        } else if (type.startsWith("application/json")) {
            call.body = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        }
        return call;
    }

    /**
     * Whether the call is the method on the path, "*" standing for any one segment; the segments
     * that "*" stood for are kept in call.ids.
     */
    private static boolean is(Call call, String method, String path) {
        String[] pattern = path.split("/");
        if (!call.method.equals(method) || pattern.length != call.path.length) {
            return false;
        }
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].equals("*")) {
                ids.add(call.path[i]);
            } else if (!pattern[i].equals(call.path[i])) {
                return false;
            }
        }
        call.ids = ids;
        return true;
    }

    /**
     * The answer: a JSON object, a photo's bytes, or null for an empty answer.
     */
    private Object answer(Call call) {
        JSONObject body = call.body;
        if (is(call, "POST", "users")) {
            return signUp(body);
        } else if (is(call, "POST", "auth")) {
            return signIn(call);
        } else if (is(call, "GET", "photos/*")) {
            byte[] photo = photos.get(call.ids.get(0));
            if (photo == null) {
                throw new Refusal(404, "No such photo");
            }
            return photo;
        }
        if (call.riderId == null) {
            throw new Refusal(401, "Sign in first");
        }
        JSONObject rider = riders.get(call.riderId);

        // the rider
        if (is(call, "GET", "profile")) {
            return profile(call.riderId);
        } else if (is(call, "PUT", "profile")) {
            setProfile(rider, body);
            return profile(call.riderId);
        } else if (is(call, "POST", "profile/photo")) {
            put(rider, "photo", photo(call));
            return profile(call.riderId);
        } else if (is(call, "DELETE", "profile/networks/*/*")) {
            JSONArray kept = new JSONArray();
            for (JSONObject account : list(rider.optJSONArray("thirdPartyAccounts"))) {
                if (!account.optString("network").equals(call.ids.get(0))
                        || !account.optString("thirdPartyId").equals(call.ids.get(1))) {
                    kept.put(account);
                }
            }
            put(rider, "thirdPartyAccounts", kept);
            return profile(call.riderId);
        } else if (is(call, "POST", "profile/events")) {
            put(rider, "lastAppEvent", body.optString("event"));
            return profile(call.riderId);
        }

        // alerts, of the rider or of a ride
        if (is(call, "GET", "alerts") || is(call, "GET", "rides/*/alerts")) {
            String rideId = call.ids.isEmpty() ? "" : ride(call, 0).optString("id");
            JSONArray list = new JSONArray();
            for (JSONObject alert : alerts.values()) {
                if (alert.optString("riderId").equals(call.riderId) && alert.optString("rideId").equals(rideId)) {
                    list.put(alert);
                }
            }
            return obj("alerts", list);
        } else if (is(call, "POST", "alerts")) {
            JSONObject alert = put(copy(body), "id", id("a"), "riderId", call.riderId);
            if (!alert.has("recipients")) {
                put(alert, "recipients", new JSONArray());
            }
            alerts.put(alert.optString("id"), alert);
            return alert;
        } else if (is(call, "PUT", "alerts/*")) {
            return merge(owned(alerts, call, 0), body);
        } else if (is(call, "DELETE", "alerts/*")) {
            return alerts.remove(owned(alerts, call, 0).optString("id"));
        }

        // makes, vehicles and their devices
        if (is(call, "GET", "makes")) {
            JSONArray list = new JSONArray();
            for (String make : models.keySet()) {
                list.put(obj("make", make));
            }
            return obj("list", list);
        } else if (is(call, "GET", "makes/*/models")) {
            JSONArray list = new JSONArray();
            for (String model : models.containsKey(call.ids.get(0)) ? models.get(call.ids.get(0)) : Collections.<String>emptyList()) {
                list.put(obj("model", model, "make", call.ids.get(0)));
            }
            return obj("list", list);
        } else if (is(call, "POST", "vehicles")) {
            JSONObject vehicle = put(copy(body), "id", id("v"), "riderId", call.riderId, "distanceLogged", 0);
            vehicles.put(vehicle.optString("id"), vehicle);
            return vehicle(vehicle);
        } else if (is(call, "POST", "devices")) {
            JSONObject vehicle = owned(vehicles, body.optString("vehicleId"), call.riderId);
            String imei = body.optString("imei").trim();
            if (imei.isEmpty()) {
                throw new Refusal(400, "No IMEI");
            }
            for (JSONObject other : vehicles.values()) {
                if (other.has("deviceStatus") && other.optJSONObject("deviceStatus").optString("imei").equals(imei) && other != vehicle) {
                    throw new Refusal(409, "The device is registered on another vehicle");
                }
            }
            put(vehicle, "deviceStatus", put(deviceStatus(imei, body.optString("type")), "activeSubscription", devicesWithPlan.contains(imei)));
            return vehicle(vehicle);
        } else if (is(call, "GET", "vehicles/*")) {
            return vehicle(owned(vehicles, call, 0));
        } else if (is(call, "PUT", "vehicles/*")) {
            return vehicle(merge(owned(vehicles, call, 0), body));
        } else if (is(call, "POST", "vehicles/*/photo")) {
            return vehicle(put(owned(vehicles, call, 0), "photo", photo(call)));
        } else if (is(call, "PUT", "vehicles/*/tpms")) {
            JSONObject vehicle = owned(vehicles, call, 0);
            merge(device(vehicle), body);
            return vehicle(vehicle);
        } else if (is(call, "POST", "vehicles/*/commands")) {
            JSONObject vehicle = owned(vehicles, call, 0);
            command(device(vehicle), body.optString("command"), body.optJSONObject("payload"));
            return vehicle(vehicle);
        } else if (is(call, "POST", "vehicles/*/subscription")) {
            JSONObject vehicle = owned(vehicles, call, 0);
            if (!planCodes.contains(body.optString("bxiSubscriptionId").trim())) {
                throw new Refusal(404, "No such plan code");
            }
            put(device(vehicle), "activeSubscription", true, "billable", true, "subscriptionId", body.optString("bxiSubscriptionId").trim());
            return vehicle(vehicle);
        } else if (is(call, "POST", "vehicles/*/test-notification")) {
            String vehicleId = owned(vehicles, call, 0).optString("id");
            String eventId = addVehicleEvent(vehicleId, "Test_Event");
            return event(vehicleId, eventId);
        } else if (is(call, "GET", "vehicles/*/events")) {
            List<JSONObject> events = since(events(vehicleEvents, owned(vehicles, call, 0).optString("id")), call);
            return obj("vehicleEvents", new JSONArray(events));
        } else if (is(call, "GET", "vehicles/*/events/unacknowledged")) {
            List<JSONObject> unacknowledged = new ArrayList<>();
            for (JSONObject event : since(events(vehicleEvents, owned(vehicles, call, 0).optString("id")), call)) {
                if (!event.optBoolean("acknowledged")) {
                    unacknowledged.add(event);
                }
            }
            return obj("event", unacknowledged.isEmpty() ? null : unacknowledged.get(0), "count", unacknowledged.size());
        } else if (is(call, "POST", "vehicles/*/events/*/ack")) {
            return put(event(owned(vehicles, call, 0).optString("id"), call.ids.get(1)), "acknowledged", true);
        }

        // rides
        if (is(call, "POST", "rides")) {
            String id = id("r");
            long now = now();
            JSONObject ride = put(copy(body), "id", id, "riderId", call.riderId, "title", body.optString("title"),
                    "startDate", body.optLong("startDate", now), "currentState", body.optString("currentState", "IN_PROGRESS"),
                    "stateLastChanged", now, "lastElapsedTimeCalculated", 0, "lastElapsedTimeCalculatedDate", now,
                    "totalDistance", 0.0, "topSpeed", 0.0, "avgSpeed", 0.0, "photoCount", 0, "noteCount", 0, "systemGenerated", false,
                    "shareProgressToFacebook", false, "notes", new JSONArray(), "photos", new JSONArray(), "segments", new JSONArray(),
                    "link", url + "ridedetail/" + id, "linkLong", url + "ridedetail/" + id);
            rides.put(id, ride);
            return ride;
        } else if (is(call, "GET", "rides")) {
            return obj("rides", new JSONArray(rides(call)));
        } else if (is(call, "GET", "rides/active")) {
            JSONObject active = null;
            for (JSONObject ride : rides.values()) {
                if (ride.optString("riderId").equals(call.riderId) && !ride.optString("currentState").equals("STOPPED")
                        && (active == null || ride.optLong("startDate") >= active.optLong("startDate"))) {
                    active = ride;
                }
            }
            return active;
        } else if (is(call, "POST", "rides/merge")) {
            return merge(call);
        } else if (is(call, "GET", "rides/*")) {
            return ride(call, 0);
        } else if (is(call, "DELETE", "rides/*")) {
            rideEvents.remove(ride(call, 0).optString("id"));
            return rides.remove(ride(call, 0).optString("id"));
        } else if (is(call, "PUT", "rides/*/state")) {
            JSONObject ride = ride(call, 0);
            String state = body.optString("currentState");
            if (!Arrays.asList("IN_PROGRESS", "PAUSED", "STOPPED").contains(state)) {
                throw new Refusal(400, "No such state: " + state);
            }
            long now = now();
            if (ride.optString("currentState").equals("IN_PROGRESS")) {
                put(ride, "lastElapsedTimeCalculated", ride.optLong("lastElapsedTimeCalculated") + now - ride.optLong("lastElapsedTimeCalculatedDate"));
            }
            put(ride, "currentState", state, "lastElapsedTimeCalculatedDate", now, "stateLastChanged", now);
            if (state.equals("STOPPED")) {
                put(ride, "endDate", now);
            }
            return ride;
        } else if (is(call, "POST", "rides/*/notes")) {
            JSONObject ride = ride(call, 0);
            ride.optJSONArray("notes").put(put(copy(body), "id", id("n"), "created", now()));
            return put(ride, "noteCount", ride.optJSONArray("notes").length());
        } else if (is(call, "POST", "rides/*/photos")) {
            JSONObject ride = ride(call, 0);
            ride.optJSONArray("photos").put(photo(call));
            return put(ride, "photoCount", ride.optJSONArray("photos").length());
        } else if (is(call, "GET", "rides/*/events")) {
            return obj("segmentEvents", new JSONArray(events(rideEvents, ride(call, 0).optString("id"))));
        }

        // push registrations and shares
        if (is(call, "POST", "push")) {
            JSONObject registration = put(copy(body), "riderId", call.riderId);
            pushRegistrations.put(body.optString("deviceId"), registration);
            return registration;
        } else if (is(call, "DELETE", "push/*")) {
            JSONObject registration = pushRegistrations.get(call.ids.get(0));
            if (registration == null || !registration.optString("riderId").equals(call.riderId)) {
                throw new Refusal(404, "No such push registration");
            }
            return pushRegistrations.remove(call.ids.get(0));
        } else if (is(call, "POST", "shares")) {
            JSONObject share = put(copy(body), "id", id("sh"), "riderId", call.riderId);
            shares.add(share);
            return share;
        }
        throw new Refusal(404, "No such path: " + call.method + " " + String.join("/", call.path));
    }

    // riders

    private JSONObject signUp(JSONObject body) {
        String username = body.optString("emailAddress").trim();
        if (username.isEmpty() || (body.optString("password").isEmpty() && body.optString("thirdPartyId").isEmpty())) {
            throw new Refusal(400, "An e-mail address and a password or a third-party account are needed");
        }
        if (riderNamed(username) != null) {
            throw new Refusal(409, "The e-mail address is taken");
        }
        String riderId = addRider(username, body.optString("password"), null);
        setProfile(riders.get(riderId), body);
        if (!body.optString("thirdPartyId").isEmpty()) {
            put(linkAccount(riderId, body.optString("platform").toLowerCase(), body.optString("thirdPartyId")),
                    "thirdPartyToken", body.optString("thirdPartyToken"));
        }
        return signedIn(riderId);
    }

    /**
     * With a password, the rider of that user name. With a third-party account, the rider who has
     * it linked; else, when the rider signed in has the user name, the account is linked to them.
     */
    private JSONObject signIn(Call call) {
        JSONObject body = call.body;
        String riderId = riderNamed(body.optString("userName"));
        if (body.optString("platform").isEmpty()) {
            if (riderId == null || passwords.get(riderId).isEmpty() || !passwords.get(riderId).equals(body.optString("password"))) {
                throw new Refusal(401, "Wrong user name or password");
            }
            return signedIn(riderId);
        }
        String network = body.optString("platform").toLowerCase();
        JSONObject account = null;
        for (JSONObject rider : riders.values()) {
            for (JSONObject linked : list(rider.optJSONArray("thirdPartyAccounts"))) {
                if (linked.optString("network").equals(network) && linked.optString("thirdPartyId").equals(body.optString("thirdPartyId"))) {
                    account = linked;
                    riderId = rider.optString("id");
                }
            }
        }
        if (account == null) {
            if (riderId == null || !riderId.equals(call.riderId)) {
                throw new Refusal(404, "No rider has this account");
            }
            account = linkAccount(riderId, network, body.optString("thirdPartyId"));
        }
        put(account, "thirdPartyName", body.opt("thirdPartyName"), "thirdPartyToken", body.opt("token"), "expires", body.opt("expires"));
        return signedIn(riderId);
    }

    private JSONObject signedIn(String riderId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, riderId);
        return put(profile(riderId), "authentication", obj("apiToken", token, "apiTokenCreated", now()));
    }

    private String riderNamed(String username) {
        for (JSONObject rider : riders.values()) {
            if (rider.optString("username").equalsIgnoreCase(username)) {
                return rider.optString("id");
            }
        }
        return null;
    }

    /**
     * Takes what a ProfileRequest sends.
     */
    private static void setProfile(JSONObject rider, JSONObject body) {
        String[][] names = {{"name", "name"}, {"emailAddress", "username"}, {"phoneNumber", "phone"}, {"country", "country"},
                {"metric", "metric"}, {"smsRecipients", "smsRecipients"}, {"emailRecipients", "emailRecipients"}};
        for (String[] name : names) {
            if (body.has(name[0])) {
                put(rider, name[1], body.opt(name[0]));
            }
        }
    }

    private JSONObject profile(String riderId) {
        JSONObject profile = copy(riders.get(riderId));
        JSONArray list = new JSONArray();
        for (JSONObject vehicle : vehicles.values()) {
            if (vehicle.optString("riderId").equals(riderId)) {
                list.put(vehicle(vehicle));
            }
        }
        int rideCount = 0;
        for (JSONObject ride : rides.values()) {
            rideCount += ride.optString("riderId").equals(riderId) ? 1 : 0;
        }
        return put(profile, "vehicles", list, "rideCount", rideCount);
    }

    // vehicles and devices

    /**
     * The vehicle as it is sent: with its next service, last known and recent locations.
     */
    private JSONObject vehicle(JSONObject vehicle) {
        JSONObject sent = copy(vehicle);
        put(sent, "nextServiceCalculation", vehicle.optLong("lastMaintenanceMiles") + vehicle.optLong("maintenanceReminderMilesInterval")
                - vehicle.optLong("currentMileage"));
        List<JSONObject> known = events(locations, vehicle.optString("id"));
        if (!known.isEmpty()) {
            put(sent, "lastKnownLocationEvent", known.get(known.size() - 1),
                    "recentLocations", obj("vehicleEvents", new JSONArray(known.subList(Math.max(0, known.size() - RECENT_LOCATIONS), known.size()))));
        }
        if (sent.has("deviceStatus")) {
            put(sent.optJSONObject("deviceStatus"), "currentMileage", vehicle.optDouble("currentMileage", 0));
        }
        return sent;
    }

    private JSONObject deviceStatus(String imei, String type) {
        JSONArray modules = new JSONArray();
        modules.put(obj("moduleType", "PerimeterSensor", "moduleState", "disabled"));
        modules.put(obj("moduleType", "TPMS", "moduleState", "enabled"));
        modules.put(obj("moduleType", "Siren", "moduleState", "enabled"));
        return obj("imei", imei, "serial", imei, "type", type, "onlineStatus", "online", "ignitionStatus", "off", "armStatus", "disarmed",
                "supportedModules", new JSONArray(Arrays.asList("PerimeterSensor", "TPMS", "Siren")), "modules", modules,
                "activeSubscription", false, "billable", false, "signal", 4.0, "coverageSignal", 4.0, "hasGpsLock", true,
                "lastCommunicationDate", now(), "externalBatteryLevel", 100, "internalBatteryLevel", 100,
                "externalBatteryStatus", "ok", "internalBatteryStatus", "ok", "totalDistanceLogged", 0.0,
                "currentFirmwareVersion", 1.0, "latestProductionFirmwareVersion", 1.1, "perimeterSensorDisabled", true,
                "frontTirePressure", 2.5, "rearTirePressure", 2.9, "frontTireTemperature", 25.0, "rearTireTemperature", 25.0,
                "frontTirePressureLowAlertLevel", 2.0, "rearTirePressureLowAlertLevel", 2.3,
                "frontTirePressureHighAlertLevel", 3.0, "rearTirePressureHighAlertLevel", 3.4,
                "frontTireTemperatureHighAlertLevel", 80.0, "rearTireTemperatureHighAlertLevel", 80.0,
                "shockTiltSensitivity", 3, "shockTiltStatus", "supported", "overspeedThresholdKph", 120,
                "transportModeSupported", true, "lightsSupported", true, "sirenSupported", true);
    }

    private static JSONObject device(JSONObject vehicle) {
        if (!vehicle.has("deviceStatus")) {
            throw new Refusal(409, "The vehicle has no device");
        }
        return vehicle.optJSONObject("deviceStatus");
    }

    /**
     * The device does what the BXICommand says.
     */
    private void command(JSONObject status, String command, JSONObject payload) {
        switch (command) {
            case "arm":
            case "disarm":
                put(status, "armStatus", command + "ed");
                break;
            case "enable_transport_mode":
                put(status, "armStatus", "transport_mode");
                break;
            case "activate_emergency":
            case "deactivate_emergency":
                put(status, "emergencyIsActive", command.startsWith("a"), "theftMode", command.startsWith("a"),
                        "emergencyPin", command.startsWith("a") ? String.format("%04d", new Random().nextInt(10000)) : null);
                break;
            case "perimeter_sensor_enable":
            case "perimeter_sensor_disable":
                for (JSONObject module : list(status.optJSONArray("modules"))) {
                    if (module.optString("moduleType").equals("PerimeterSensor")) {
                        put(module, "moduleState", command.endsWith("enable") ? "enabled" : "disabled");
                    }
                }
                put(status, "perimeterSensorDisabled", command.endsWith("disable"));
                break;
            case "activate_starter_disable":
            case "deactivate_starter_disable":
                put(status, "starterDisabled", command.startsWith("a"));
                break;
            case "normal_activate_lights_siren":
            case "emergency_activate_lights_siren":
                put(status, "pendingSirenOnRequest", true, "pendingLightsOnRequest", true);
                break;
            case "normal_activate_lights_only":
            case "emergency_activate_lights":
                put(status, "pendingLightsOnRequest", true);
                break;
            case "normal_cancel_lights_siren":
                put(status, "pendingSirenOnRequest", false, "pendingLightsOnRequest", false);
                break;
            case "emergency_location_request":
                put(status, "pendingLocationRequest", true);
                break;
            case "set_tilt_shock_sensitivity":
            case "set_tpms_levels":
                merge(status, payload == null ? new JSONObject() : payload);
                break;
            case "update_to_latest_production_firmware":
                put(status, "currentFirmwareVersion", status.optDouble("latestProductionFirmwareVersion"));
                break;
            case "reset_device_to_factory_settings":
                merge(status, put(deviceStatus(status.optString("imei"), status.optString("type")), "activeSubscription", status.optBoolean("activeSubscription")));
                break;
            default:
                throw new Refusal(400, "No such command: " + command);
        }
    }

    private JSONObject event(String vehicleId, String ackId) {
        for (JSONObject event : events(vehicleEvents, vehicleId)) {
            if (event.optString("ackId").equals(ackId)) {
                return event;
            }
        }
        throw new Refusal(404, "No such event");
    }

    /**
     * The events since the call's "since" date, newest first.
     */
    private static List<JSONObject> since(List<JSONObject> events, Call call) {
        long since = call.query.containsKey("since") ? Long.parseLong(call.query.get("since")) : Long.MIN_VALUE;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject event : events) {
            if (event.optLong("eventTime") >= since) {
                list.add(0, event);
            }
        }
        return list;
    }

    // rides

    private JSONObject ride(Call call, int id) {
        return owned(rides, call, id);
    }

    /**
     * The rider's rides from the call's start date to before its end date, by start date
     * (descending if asked), from offset on, size of them.
     */
    private List<JSONObject> rides(Call call) {
        long start = call.query.containsKey("start") ? Long.parseLong(call.query.get("start")) : Long.MIN_VALUE;
        long end = call.query.containsKey("end") ? Long.parseLong(call.query.get("end")) : Long.MAX_VALUE;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject ride : rides.values()) {
            if (ride.optString("riderId").equals(call.riderId) && ride.optLong("startDate") >= start && ride.optLong("startDate") < end) {
                list.add(ride);
            }
        }
        final int order = "true".equals(call.query.get("descending")) ? -1 : 1;
        Collections.sort(list, (a, b) -> order * Long.compare(a.optLong("startDate"), b.optLong("startDate")));
        int offset = Math.min(list.size(), call.query.containsKey("offset") ? Integer.parseInt(call.query.get("offset")) : 0);
        int size = call.query.containsKey("size") ? Integer.parseInt(call.query.get("size")) : list.size();
        return list.subList(offset, Math.min(list.size(), offset + size));
    }

    /**
     * The earliest of the rides takes the others' notes, photos, segments, events, alerts, distance
     * and time; the others are deleted.
     */
    private JSONObject merge(Call call) {
        List<JSONObject> merged = new ArrayList<>();
        for (Object id : list(call.body.optJSONArray("rides"), Object.class)) {
            merged.add(owned(rides, String.valueOf(id), call.riderId));
        }
        if (merged.size() < 2) {
            throw new Refusal(400, "Two rides or more are merged");
        }
        Collections.sort(merged, (a, b) -> Long.compare(a.optLong("startDate"), b.optLong("startDate")));
        JSONObject ride = merged.get(0);
        for (JSONObject other : merged.subList(1, merged.size())) {
            for (String key : new String[]{"notes", "photos", "segments"}) {
                for (Object item : list(other.optJSONArray(key), Object.class)) {
                    ride.optJSONArray(key).put(item);
                }
            }
            events(rideEvents, ride.optString("id")).addAll(events(rideEvents, other.optString("id")));
            rideEvents.remove(other.optString("id"));
            for (JSONObject alert : alerts.values()) {
                if (alert.optString("rideId").equals(other.optString("id"))) {
                    put(alert, "rideId", ride.optString("id"));
                }
            }
            put(ride, "totalDistance", ride.optDouble("totalDistance") + other.optDouble("totalDistance"),
                    "topSpeed", Math.max(ride.optDouble("topSpeed"), other.optDouble("topSpeed")),
                    "lastElapsedTimeCalculated", ride.optLong("lastElapsedTimeCalculated") + other.optLong("lastElapsedTimeCalculated"),
                    "endDate", Math.max(ride.optLong("endDate"), other.optLong("endDate")));
            rides.remove(other.optString("id"));
        }
        return put(ride, "noteCount", ride.optJSONArray("notes").length(), "photoCount", ride.optJSONArray("photos").length());
    }

    // helpers

    /**
     * A photo from the call's file and data; it is served at photos/{id}.
     */
    private JSONObject photo(Call call) {
        if (call.file == null) {
            throw new Refusal(400, "No photo");
        }
        String id = id("p");
        photos.put(id, call.file);
        photoTypes.put(id, call.fileType);
        return put(copy(call.body), "id", id, "url", url + "photos/" + id, "created", now());
    }

    /**
     * The object of the call's id-th "*", if it belongs to the rider.
     */
    private static JSONObject owned(Map<String, JSONObject> objects, Call call, int id) {
        return owned(objects, call.ids.get(id), call.riderId);
    }

    private static JSONObject owned(Map<String, JSONObject> objects, String id, String riderId) {
        JSONObject object = objects.get(id);
        if (object == null || !object.optString("riderId").equals(riderId)) {
            throw new Refusal(404, "No such object: " + id);
        }
        return object;
    }

    private static List<JSONObject> events(Map<String, List<JSONObject>> events, String id) {
        if (!events.containsKey(id)) {
            events.put(id, new ArrayList<JSONObject>());
        }
        return events.get(id);
    }

    private synchronized String id(String prefix) {
        return prefix + (++lastId);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static double kilometres(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        double dLatitude = Math.toRadians(toLatitude - fromLatitude);
        double dLongitude = Math.toRadians(toLongitude - fromLongitude);
        double a = Math.pow(Math.sin(dLatitude / 2), 2)
                + Math.cos(Math.toRadians(fromLatitude)) * Math.cos(Math.toRadians(toLatitude)) * Math.pow(Math.sin(dLongitude / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JSONObject obj(Object... keysAndValues) {
        return put(new JSONObject(), keysAndValues);
    }

    /**
     * Puts the keys and values; a null value removes the key.
     */
    private static JSONObject put(JSONObject object, Object... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return object;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Puts every key of the changes, but the ids.
     */
    private static JSONObject merge(JSONObject object, JSONObject changes) {
        for (String key : list(changes.names(), String.class)) {
            if (!key.equals("id") && !key.equals("riderId")) {
                put(object, key, changes.opt(key));
            }
        }
        return object;
    }

    private static JSONObject copy(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static List<JSONObject> list(JSONArray array) {
        return list(array, JSONObject.class);
    }

    private static <T> List<T> list(JSONArray array, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(type.cast(array.opt(i)));
        }
        return list;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
