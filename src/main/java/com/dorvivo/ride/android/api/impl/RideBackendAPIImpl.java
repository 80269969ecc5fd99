/*
 * Turns each API method into one HTTP request through the private get, post, put, delete and
 * postFile helpers, which read the stored token once and pick the credentials delegate for it.
 * Every call that answers a ProfileResponse goes through keepingProfile, which saves the returned
 * token and profile before the caller's delegate runs. A refused token reaches sessionGuard, which
 * clears the token and the profile as logout does but leaves the request cache. init must run
 * before any call, since the context that every request, the token lookup and the profile file use
 * comes only from it. Ids in paths go through segment, and small bodies are built by json.
 */
package com.dorvivo.ride.android.api.impl;

import android.content.Context;
import android.util.Log;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.RideBackendAPI;
import com.dorvivo.ride.android.api.request.AlertRequest;
import com.dorvivo.ride.android.api.request.AppEvent;
import com.dorvivo.ride.android.api.request.AuthenticationRequest;
import com.dorvivo.ride.android.api.request.BXICommand;
import com.dorvivo.ride.android.api.request.BXICommandSource;
import com.dorvivo.ride.android.api.request.DeviceRegistrationRequest;
import com.dorvivo.ride.android.api.request.NoteRequest;
import com.dorvivo.ride.android.api.request.PhotoRequest;
import com.dorvivo.ride.android.api.request.ProfileRequest;
import com.dorvivo.ride.android.api.request.PushRegistrationRequest;
import com.dorvivo.ride.android.api.request.RideRequest;
import com.dorvivo.ride.android.api.request.ShareRequest;
import com.dorvivo.ride.android.api.request.TPMSRequest;
import com.dorvivo.ride.android.api.request.VehicleRequest;
import com.dorvivo.ride.android.api.response.AlertListResponse;
import com.dorvivo.ride.android.api.response.AlertResponse;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.api.response.PushRegistrationResponse;
import com.dorvivo.ride.android.api.response.RideEventListResponse;
import com.dorvivo.ride.android.api.response.RideListResponse;
import com.dorvivo.ride.android.api.response.RideResponse;
import com.dorvivo.ride.android.api.response.ShareResponse;
import com.dorvivo.ride.android.api.response.UnacknowledgedEventResponse;
import com.dorvivo.ride.android.api.response.VehicleEventListResponse;
import com.dorvivo.ride.android.api.response.VehicleEventResponse;
import com.dorvivo.ride.android.api.response.VehicleMakeListResponse;
import com.dorvivo.ride.android.api.response.VehicleModelListResponse;
import com.dorvivo.ride.android.api.response.VehicleResponse;
import com.dorvivo.ride.android.api.response.VersionResponse;
import com.dorvivo.ride.android.utils.PreferencesManager;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.APICredentialsDelegate;
import it.restrung.rest.client.APIDelegate;
import it.restrung.rest.client.APIPostParams;
import it.restrung.rest.client.ContextAwareAPIDelegate;
import it.restrung.rest.client.RestClient;
import it.restrung.rest.exceptions.InvalidCredentialsException;
import it.restrung.rest.marshalling.request.AbstractJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The backend client over the restrung REST client. Paths are relative to the endpoint (the
 * api_base_url string until setEndpoint), bodies are the request beans' JSON, and each answer is a
 * JSON object read into the delegate's response class. The API token is kept by
 * PreferencesManager and read when a method is called; the rider's profile is kept in memory and,
 * by Java serialisation, in the app's files dir.
 */
public class RideBackendAPIImpl implements RideBackendAPI {

    private static final String TAG = "RideBackendAPIImpl";

    /**
     * Name of the profile file under the app's files dir; init reads it, and setProfile writes or
     * deletes it.
     */
    private static final String PROFILE_FILE = "profile.ser";

    /**
     * Application context, set by init; every request, the token lookup and the profile file use
     * it, so no call may come before init.
     */
    private Context context;

    /**
     * Null after destroy; sessionGuard checks for that before passing a refusal on.
     */
    private APICredentialsDelegate apiCredentialsDelegate;

    /**
     * Base URL with no trailing slash; every path starts with '/', so url joins them with exactly
     * one.
     */
    private String endpoint;

    /**
     * In-memory copy of the stored profile; null means signed out or unreadable, and
     * isAuthenticated then answers false even with a token.
     */
    private ProfileResponse profile;

    /**
     * Passed with each call made with the token: a refusal clears the session before the app's
     * credentials delegate hears of it.
     */
    private final APICredentialsDelegate sessionGuard = new APICredentialsDelegate() {
        @Override
        public void onInvalidCredentials(InvalidCredentialsException e) {
            PreferencesManager.getInstance(context).setAPIToken(null);
            setProfile(context, null);
            // Read when the refusal arrives, so a delegate swapped by setApiCredentialsDelegate or
            // cleared by destroy is honoured; the token and profile are cleared either way.
            if (apiCredentialsDelegate != null) {
                apiCredentialsDelegate.onInvalidCredentials(e);
            }
        }
    };

    /**
     * The restrung client keeps no handle on calls already sent, so they still finish.
     */
    @Override
    public void destroy() {
        // Context, endpoint and profile stay, so calls can still be made afterwards; their
        // refusals still clear the session but reach no app delegate.
        apiCredentialsDelegate = null;
    }

    /**
     * Keeps the application context and the delegate, and loads the stored profile. An endpoint
     * set before stays.
     */
    @Override
    public void init(Context context, APICredentialsDelegate apiCredentialsDelegate) {
        // The application context outlives any Activity passed in, and this object keeps it for
        // every later call.
        this.context = context.getApplicationContext();
        this.apiCredentialsDelegate = apiCredentialsDelegate;
        // Falls back to api_base_url only when no endpoint exists, going through setEndpoint so a
        // trailing slash in the resource is dropped too.
        if (endpoint == null) {
            setEndpoint(context.getString(R.string.api_base_url));
        }
        // Cleared first, so a missing or unreadable file leaves null rather than a profile from an
        // earlier init.
        profile = null;
        File file = profileFile();
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                // The file holds one serialised ProfileResponse; a changed class, a damaged file
                // or any other read error lands in the catch, is logged and leaves profile null,
                // which isAuthenticated then treats as signed out.
                profile = (ProfileResponse) in.readObject();
            } catch (Exception e) {
                Log.e(TAG, "Cannot read the stored profile", e);
            }
        }
    }

    @Override
    public void setApiCredentialsDelegate(APICredentialsDelegate apiCredentialsDelegate) {
        this.apiCredentialsDelegate = apiCredentialsDelegate;
    }

    @Override
    public APICredentialsDelegate getApiCredentialsDelegate() {
        return apiCredentialsDelegate;
    }

    @Override
    public void setEndpoint(String endpointPath) {
        // Drops one trailing slash so url never makes a double slash: 'base/' becomes 'base',
        // while 'base//' only becomes 'base/'. A null argument throws NullPointerException.
        endpoint = endpointPath.endsWith("/") ? endpointPath.substring(0, endpointPath.length() - 1) : endpointPath;
    }

    @Override
    public boolean isAuthenticated() {
        // Needs both: a token whose profile could not be read, or a profile whose token was
        // cleared, counts as signed out.
        return token() != null && profile != null;
    }

    @Override
    public ProfileResponse getProfile(Context context) {
        // Answers from memory only; the context argument is not used and nothing is fetched.
        return profile;
    }

    @Override
    public ProfileResponse getProfile(Context context, boolean forceFetch) {
        // The fetch is sent only when signed in and its answer arrives later; this call still
        // returns the profile held now, and keepingProfile replaces it once the answer comes.
        if (forceFetch && isAuthenticated()) {
            getAuthenticatedProfile(new ContextAwareAPIDelegate<ProfileResponse>(context, ProfileResponse.class) {
                // Empty because keepingProfile has already stored the token and profile before
                // this runs.
                @Override
                public void onResults(ProfileResponse results) {
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "Cannot fetch the profile", e);
                }
            });
        }
        return profile;
    }

    /**
     * Replaces the kept profile and stores it; null removes it.
     */
    @Override
    public void setProfile(Context context, ProfileResponse profile) {
        this.profile = profile;
        File file = profileFile();
        // A missing file is fine: delete then only reports false, which is ignored.
        if (profile == null) {
            file.delete();
            return;
        }
        // Writes on the caller's thread; a failed write is logged and leaves the new profile in
        // memory only, so the next init will not find it.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(profile);
        } catch (Exception e) {
            Log.e(TAG, "Cannot store the profile", e);
        }
    }

    @Override
    public void signUp(ProfileRequest profileRequest, APIDelegate<ProfileResponse> apiDelegate) {
        // Sent without a token or credentials delegate, since the rider has none yet; the token
        // comes back in the profile and keepingProfile stores it.
        RestClient.post(context, url("/users"), profileRequest.toJSON(), null, null, keepingProfile(apiDelegate));
    }

    /**
     * Sent with the token when there is one, so that a third-party account can be linked to the
     * rider signed in; a refusal only reaches onError.
     */
    @Override
    public void authenticate(AuthenticationRequest authenticationRequest, APIDelegate<ProfileResponse> apiDelegate) {
        RestClient.post(context, url("/auth"), authenticationRequest.toJSON(), token(), null, keepingProfile(apiDelegate));
    }

    /**
     * Sends the same request as getAuthenticatedProfile; both store the answer through
     * keepingProfile.
     */
    @Override
    public void getUserProfile(APIDelegate<ProfileResponse> apiDelegate) {
        get("/profile", keepingProfile(apiDelegate));
    }

    @Override
    public void getAuthenticatedProfile(APIDelegate<ProfileResponse> apiDelegate) {
        get("/profile", keepingProfile(apiDelegate));
    }

    @Override
    public void updateProfile(ProfileRequest profileRequest, APIDelegate<ProfileResponse> apiDelegate) {
        put("/profile", profileRequest.toJSON(), keepingProfile(apiDelegate));
    }

    @Override
    public void setProfilePhoto(File imageFile, PhotoRequest photoRequest, APIDelegate<ProfileResponse> apiDelegate, APIPostParams apiPostParams) {
        // The photo request's JSON goes along with the file, and the updated profile that comes
        // back is kept.
        postFile("/profile/photo", imageFile, photoRequest, apiPostParams, keepingProfile(apiDelegate));
    }

    /**
     * The only caller passes the account's third-party id as the token; the server matches it to the account.
     */
    @Override
    public void unlinkSocialNetwork(String socialNetworkType, String token, APIDelegate<ProfileResponse> delegate) {
        // Both parts are encoded, so a token holding '/' or '+' stays one path segment.
        delete("/profile/networks/" + segment(socialNetworkType) + "/" + segment(token), keepingProfile(delegate));
    }

    @Override
    public void getVersion(APIDelegate<VersionResponse> apiDelegate) {
        get("/version", apiDelegate);
    }

    @Override
    public void createAlert(AlertRequest alertRequest, APIDelegate<AlertResponse> apiDelegate) {
        post("/alerts", alertRequest.toJSON(), apiDelegate);
    }

    @Override
    public void deleteAlert(String alertId, APIDelegate<AlertResponse> apiDelegate) {
        delete("/alerts/" + segment(alertId), apiDelegate);
    }

    @Override
    public void getAlerts(APIDelegate<AlertListResponse> apiDelegate) {
        get("/alerts", apiDelegate);
    }

    @Override
    public void updateAlert(String alertId, AlertRequest alertRequest, APIDelegate<AlertResponse> apiDelegate) {
        put("/alerts/" + segment(alertId), alertRequest.toJSON(), apiDelegate);
    }

    @Override
    public void getVehicle(String vehicleId, APIDelegate<VehicleResponse> apiDelegate) {
        get("/vehicles/" + segment(vehicleId), apiDelegate);
    }

    @Override
    public void addVehicle(VehicleRequest vehicleRequest, APIDelegate<VehicleResponse> apiDelegate) {
        post("/vehicles", vehicleRequest.toJSON(), apiDelegate);
    }

    @Override
    public void setVehiclePhoto(File imageFile, String vehicleId, PhotoRequest photoRequest, APIDelegate<VehicleResponse> apiDelegate, APIPostParams apiPostParams) {
        postFile("/vehicles/" + segment(vehicleId) + "/photo", imageFile, photoRequest, apiPostParams, apiDelegate);
    }

    @Override
    public void updateVehicle(String vehicleId, VehicleRequest vehicleRequest, APIDelegate<VehicleResponse> apiDelegate) {
        put("/vehicles/" + segment(vehicleId), vehicleRequest.toJSON(), apiDelegate);
    }

    @Override
    public void getMakes(APIDelegate<VehicleMakeListResponse> apiDelegate) {
        get("/makes", apiDelegate);
    }

    @Override
    public void getModels(APIDelegate<VehicleModelListResponse> apiDelegate, String makeId) {
        get("/makes/" + segment(makeId) + "/models", apiDelegate);
    }

    @Override
    public void updateTPMSValues(String vehicleId, TPMSRequest tpmsRequest, APIDelegate<VehicleResponse> tpmsDelegate) {
        put("/vehicles/" + segment(vehicleId) + "/tpms", tpmsRequest.toJSON(), tpmsDelegate);
    }

    @Override
    public void registerDevice(DeviceRegistrationRequest deviceRegistrationRequest, APIDelegate<VehicleResponse> registerDeviceCallback) {
        post("/devices", deviceRegistrationRequest.toJSON(), registerDeviceCallback);
    }

    @Override
    public void validateSubscription(String bxiSubscriptionId, String vehicleId, APIDelegate<VehicleResponse> apiDelegate) {
        // A body with the single key bxiSubscriptionId; a null id leaves the key out and sends an
        // empty object.
        post("/vehicles/" + segment(vehicleId) + "/subscription", json("bxiSubscriptionId", bxiSubscriptionId), apiDelegate);
    }

    @Override
    public void mergeRides(List<String> rides, APIDelegate<RideResponse> rideResponseAPIDelegate) {
        // The whole list becomes the value of the rides key.
        post("/rides/merge", json("rides", rides), rideResponseAPIDelegate);
    }

    @Override
    public void dispatchCommand(String vehicleId, BXICommand bxiCommand, APIDelegate<VehicleResponse> apiDelegate) {
        // Same request with no payload, so json leaves the payload key out of the body.
        dispatchCommand(vehicleId, bxiCommand, apiDelegate, null);
    }

    @Override
    public void dispatchCommand(String vehicleId, BXICommand bxiCommand, APIDelegate<VehicleResponse> apiDelegate, Map<String, Object> payload) {
        // The source is always android; command and payload are left out of the body when null.
        post("/vehicles/" + segment(vehicleId) + "/commands",
                json("command", bxiCommand, "source", BXICommandSource.android, "payload", payload), apiDelegate);
    }

    @Override
    public void unregisterForPush(String registrationId, APIDelegate<PushRegistrationResponse> apiDelegate) {
        delete("/push/" + segment(registrationId), apiDelegate);
    }

    @Override
    public void registerForPush(PushRegistrationRequest pushRegistrationRequest, APIDelegate<PushRegistrationResponse> apiDelegate) {
        post("/push", pushRegistrationRequest.toJSON(), apiDelegate);
    }

    @Override
    public void addNoteToRide(String rideId, NoteRequest noteRequest, APIDelegate<RideResponse> rideResponseAPIDelegate) {
        post("/rides/" + segment(rideId) + "/notes", noteRequest.toJSON(), rideResponseAPIDelegate);
    }

    @Override
    public void addPhotoToRide(File imageFile, String rideId, PhotoRequest photoRequest, APIDelegate<RideResponse> rideResponseAPIDelegate, APIPostParams apiPostParams) {
        postFile("/rides/" + segment(rideId) + "/photos", imageFile, photoRequest, apiPostParams, rideResponseAPIDelegate);
    }

    @Override
    public void createRide(RideRequest rideRequest, APIDelegate<RideResponse> rideResponseAPIDelegate) {
        post("/rides", rideRequest.toJSON(), rideResponseAPIDelegate);
    }

    /**
     * Without a ride in progress or paused the server answers an empty body, and onResults gets
     * null.
     */
    @Override
    public void getActiveRide(APIDelegate<RideResponse> rideResponseAPIDelegate) {
        get("/rides/active", rideResponseAPIDelegate);
    }

    @Override
    public void getRide(String rideId, APIDelegate<RideResponse> rideResponseAPIDelegate) {
        get("/rides/" + segment(rideId), rideResponseAPIDelegate);
    }

    @Override
    public void getRides(APIDelegate<RideListResponse> rideListResponseAPIDelegate) {
        get("/rides", rideListResponseAPIDelegate);
    }

    /**
     * The end date counts as the whole day it falls in.
     */
    @Override
    public void getRidesForDatesWithPagination(int pageNumber, int pageSize, Date startDate, Date endDate, boolean descending, APIDelegate<RideListResponse> rideListResponseAPIDelegate) {
        // Uses the device's default time zone, so the whole day is the local one: an end on day D
        // at 14:30 becomes 00:00:00.000 of D+1, and rides up to that midnight fall in range.
        // startDate is sent unchanged, and both go as epoch milliseconds.
        Calendar end = Calendar.getInstance();
        end.setTime(endDate);
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        // Adding the day after zeroing the time carries over month and year ends, as Calendar.add
        // rolls into the larger fields.
        end.add(Calendar.DATE, 1);
        get(ridesPage(pageNumber, pageSize, descending) + "&start=" + startDate.getTime() + "&end=" + end.getTimeInMillis(), rideListResponseAPIDelegate);
    }

    @Override
    public void getRidesWithPagination(int pageNumber, int pageSize, boolean descending, APIDelegate<RideListResponse> rideListResponseAPIDelegate) {
        get(ridesPage(pageNumber, pageSize, descending), rideListResponseAPIDelegate);
    }

    /**
     * pageNumber is where the page starts, counted from 1, and 0 is read as 1: RiderRidesFragment
     * asks 1 and then its loaded ride count plus one, RideLogFragment 0 and then its loaded ride
     * count less one. Each next page so starts at or before the first ride not yet loaded, and the
     * lists drop the rides they get twice.
     */
    private static String ridesPage(int pageNumber, int pageSize, boolean descending) {
        // For example, pageNumber 1 or 0 with size 20 gives offset=0&size=20, and 11 gives
        // offset=10; the date variant appends its start and end after this query.
        return "/rides?offset=" + Math.max(0, pageNumber - 1) + "&size=" + pageSize + "&descending=" + descending;
    }

    @Override
    public void updateRideState(String rideId, RideRequest.RideState rideState, APIDelegate<RideResponse> rideResponseAPIDelegate) {
        // A fresh request carries only the new state; its other fields stay at their defaults.
        RideRequest request = new RideRequest();
        request.setCurrentState(rideState);
        put("/rides/" + segment(rideId) + "/state", request.toJSON(), rideResponseAPIDelegate);
    }

    @Override
    public void deleteRide(String rideId, APIDelegate<RideResponse> rideResponseAPIDelegate) {
        delete("/rides/" + segment(rideId), rideResponseAPIDelegate);
    }

    @Override
    public void getVehicleEventsSinceDate(String vehicleId, Date since, APIDelegate<VehicleEventListResponse> apiDelegate) {
        get("/vehicles/" + segment(vehicleId) + "/events?since=" + since.getTime(), apiDelegate);
    }

    @Override
    public void getVehicleAllEvents(String vehicleId, APIDelegate<VehicleEventListResponse> apiDelegate) {
        get("/vehicles/" + segment(vehicleId) + "/events", apiDelegate);
    }

    /**
     * The event is named by its ackId, as the push and the event list give it.
     */
    @Override
    public void acknowledgeVehicleEvent(String vehicleId, String eventId, APIDelegate<VehicleEventResponse> apiDelegate) {
        // Sent with no body; the path alone names the vehicle and the event.
        post("/vehicles/" + segment(vehicleId) + "/events/" + segment(eventId) + "/ack", null, apiDelegate);
    }

    @Override
    public void getUnacknowledgedEventSinceDate(String vehicleId, Date since, APIDelegate<UnacknowledgedEventResponse> apiDelegate) {
        get("/vehicles/" + segment(vehicleId) + "/events/unacknowledged?since=" + since.getTime(), apiDelegate);
    }

    @Override
    public void getEventsForRide(String rideId, APIDelegate<RideEventListResponse> rideEventsDelegate) {
        get("/rides/" + segment(rideId) + "/events", rideEventsDelegate);
    }

    @Override
    public void getEvents(List<String> eventIds, APIDelegate<RideEventListResponse> rideEventsDelegate) {
        // Each id is encoded before joining, so a comma inside an id cannot split it: 'a' and
        // 'b,c' give ids=a,b%2Cc. An empty list sends ids= with nothing after it.
        StringBuilder ids = new StringBuilder();
        for (String id : eventIds) {
            ids.append(ids.length() == 0 ? "" : ",").append(segment(id));
        }
        get("/events?ids=" + ids, rideEventsDelegate);
    }

    @Override
    public void getAlertsForRide(String rideId, APIDelegate<AlertListResponse> apiDelegate) {
        get("/rides/" + segment(rideId) + "/alerts", apiDelegate);
    }

    @Override
    public void shareRide(ShareRequest shareRequest, APIDelegate<ShareResponse> shareDelegate) {
        post("/shares", shareRequest.toJSON(), shareDelegate);
    }

    @Override
    public void notifyAppEvent(AppEvent appEvent, APIDelegate<ProfileResponse> apiDelegate) {
        // The answer is a profile, which keepingProfile stores like any other.
        post("/profile/events", json("event", appEvent), keepingProfile(apiDelegate));
    }

    /**
     * The only caller passes the active vehicle's id: the test event is raised on that vehicle.
     */
    @Override
    public void sendTestNotification(String vehicleId, APIDelegate<VehicleEventResponse> apiDelegate) {
        post("/vehicles/" + segment(vehicleId) + "/test-notification", null, apiDelegate);
    }

    @Override
    public void logout(Context context) {
        // Uses the application context kept by init; the argument is not used.
        PreferencesManager.getInstance(this.context).setAPIToken(null);
        setProfile(this.context, null);
        // Also drops every cached answer, which sessionGuard does not do; no credentials delegate
        // is called here.
        RequestCache.invalidateAll(this.context);
    }

    private File profileFile() {
        return new File(context.getFilesDir(), PROFILE_FILE);
    }

    private String token() {
        // Read from preferences on each call, so a token set or cleared anywhere is seen by the
        // next request; null means signed out.
        return PreferencesManager.getInstance(context).getAPIToken();
    }

    private String url(String path) {
        // Plain joining: the path must start with '/', so '/rides' on endpoint 'base' gives
        // 'base/rides'.
        return endpoint + path;
    }

    private static String segment(String value) {
        try {
            // URLEncoder does form encoding, turning spaces into '+'; since a literal '+' is first
            // encoded as %2B, the replace only touches spaces, so 'a b/c' gives 'a%20b%2Fc'.
            // String.valueOf turns null into the segment 'null'.
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A body of the given keys and values; null values are left out.
     */
    private static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            // Reads pairs: each even index is a String key and the item after it is its value. An
            // odd count throws ArrayIndexOutOfBoundsException at the last key, and a key that is
            // not a String throws ClassCastException.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                if (keysAndValues[i + 1] != null) {
                    json.put((String) keysAndValues[i], AbstractJSONRequest.toJSONValue(keysAndValues[i + 1]));
                }
            }
        } catch (JSONException e) {
            // A JSONException, such as one for a NaN number, reaches the caller as an unchecked
            // exception.
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    // The token is read here, when the method is called, and the call is made with it.

    private <T> void get(String path, APIDelegate<T> delegate) {
        // The token is read once into a local, so the token sent and the guard chosen for it
        // always agree even if the stored token changes in between.
        String token = token();
        RestClient.get(context, url(path), token, guard(token), delegate);
    }

    private <T> void post(String path, JSONObject body, APIDelegate<T> delegate) {
        String token = token();
        RestClient.post(context, url(path), body, token, guard(token), delegate);
    }

    private <T> void put(String path, JSONObject body, APIDelegate<T> delegate) {
        String token = token();
        RestClient.put(context, url(path), body, token, guard(token), delegate);
    }

    private <T> void delete(String path, APIDelegate<T> delegate) {
        String token = token();
        RestClient.delete(context, url(path), token, guard(token), delegate);
    }

    private <T> void postFile(String path, File file, PhotoRequest photoRequest, APIPostParams postParams, APIDelegate<T> delegate) {
        String token = token();
        RestClient.postFile(context, url(path), file, photoRequest.toJSON(), postParams, token, guard(token), delegate);
    }

    private APICredentialsDelegate guard(String token) {
        // No token means no session to clear, so no credentials delegate is passed; with a token
        // every call shares sessionGuard.
        return token == null ? null : sessionGuard;
    }

    /**
     * Stores the token and the profile that the server answers before the delegate gets them.
     */
    private APIDelegate<ProfileResponse> keepingProfile(final APIDelegate<ProfileResponse> delegate) {
        return new APIDelegate<ProfileResponse>() {
            @Override
            public void onResults(ProfileResponse results) {
                // A null answer stores nothing and is still handed on as null.
                if (results != null) {
                    // The token is saved before the profile and before the caller runs, so
                    // isAuthenticated is already true in the caller's onResults; an answer without
                    // a token keeps the old one.
                    if (results.getAuthentication() != null && results.getAuthentication().getApiToken() != null) {
                        PreferencesManager.getInstance(context).setAPIToken(results.getAuthentication().getApiToken());
                    }
                    setProfile(context, results);
                }
                delegate.onResults(results);
            }

            @Override
            public void onError(Throwable e) {
                // Errors pass through untouched, and nothing stored changes.
                delegate.onError(e);
            }

            @Override
            public Class<ProfileResponse> getTargetClass() {
                // Target class and cache policies come from the caller's delegate, so parsing and
                // RequestCache behave as they would without this wrapper.
                return delegate.getTargetClass();
            }

            @Override
            public RequestCache.LoadPolicy getLoadPolicy() {
                return delegate.getLoadPolicy();
            }

            @Override
            public RequestCache.StoragePolicy getStoragePolicy() {
                return delegate.getStoragePolicy();
            }
        };
    }
}
