package com.dorvivo.ride.android.api;

import android.content.Context;

import com.dorvivo.ride.android.api.request.AlertRequest;
import com.dorvivo.ride.android.api.request.AppEvent;
import com.dorvivo.ride.android.api.request.AuthenticationRequest;
import com.dorvivo.ride.android.api.request.BXICommand;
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

import it.restrung.rest.client.APICredentialsDelegate;
import it.restrung.rest.client.APIDelegate;
import it.restrung.rest.client.APIPostParams;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Contract for the backend client. Most calls are asynchronous and report their result through the
 * APIDelegate they are given, not through a return value. The local-profile methods,
 * isAuthenticated and the credential accessors return synchronously.
 */
public interface RideBackendAPI {

    /**
     * Cancels current requests and releases all resources
     */
    public void destroy();

    /**
     * Initialize the API with the given credentials
     *
     * @param context
     * @param apiCredentialsDelegate
     */
    public void init(Context context, APICredentialsDelegate apiCredentialsDelegate);

    /**
     * Set the delegate used when executing API calls that require authentication
     *
     * @param apiCredentialsDelegate
     */
    public void setApiCredentialsDelegate(APICredentialsDelegate apiCredentialsDelegate);

    /**
     * The delegate used when executing API calls that require authentication
     *
     * @return
     */
    public APICredentialsDelegate getApiCredentialsDelegate();

    /**
     * Sets the endpoint path that later requests are sent to. Call it before issuing requests that
     * should use the new path.
     */
    public void setEndpoint(String endpointPath);

    /**
     * Whether or not the api client already has authentication credentials
     *
     * @return
     */
    public boolean isAuthenticated();

    /**
     * Returns the profile stored in local storage if it exists. Otherwise returns null.
     *
     * @param context
     * @return
     */
    public ProfileResponse getProfile(Context context);

    /**
     * Returns the local storage profile, or null if none exists, and attempts to download the latest copy in the background.
     * Uses local storage by default.
     *
     * @param context
     * @param forceFetch true if the server profile should always be fetched
     * @return
     */
    public ProfileResponse getProfile(Context context, boolean forceFetch);

    /**
     * Sets the user's profile.
     * This method is used to set the profile directly. This would be useful in the event a profile
     * is updated directly on the server rather than locally.
     *
     * @param context
     * @param profile
     */
    public void setProfile(Context context, ProfileResponse profile);

    /**
     * Registers a new password authenticated user
     *
     * @param profileRequest
     * @param apiDelegate
     */
    public void signUp(ProfileRequest profileRequest, APIDelegate<ProfileResponse> apiDelegate);

    /**
     * Validates the user's credentials
     *
     * @param authenticationRequest
     * @param apiDelegate
     */
    public void authenticate(AuthenticationRequest authenticationRequest, APIDelegate<ProfileResponse> apiDelegate);

    /**
     * Retrieves the user's profile of the currently authenticated user.
     *
     * @param apiDelegate
     */
    public void getUserProfile(APIDelegate<ProfileResponse> apiDelegate);

    /**
     * Retrieves the authenticated profile from the server.
     *
     * @param apiDelegate
     */
    public void getAuthenticatedProfile(APIDelegate<ProfileResponse> apiDelegate);

    /**
     * Updates the user's profile
     *
     * @param profileRequest
     * @param apiDelegate
     */
    public void updateProfile(ProfileRequest profileRequest, APIDelegate<ProfileResponse> apiDelegate);

    /**
     * Sets the profile photo for a given user
     *
     * @param imageFile
     * @param photoRequest
     * @param apiDelegate
     * @param apiPostParams
     */
    public void setProfilePhoto(File imageFile, PhotoRequest photoRequest, APIDelegate<ProfileResponse> apiDelegate, APIPostParams apiPostParams);

    /**
     * Removes a social network from a user's profile
     *
     * @param socialNetworkType
     * @param token
     * @param delegate
     */
    public void unlinkSocialNetwork(String socialNetworkType, String token, APIDelegate<ProfileResponse> delegate);

    /**
     * Retrieves the current app version.
     *
     * @param apiDelegate
     */
    public void getVersion(APIDelegate<VersionResponse> apiDelegate);

    /**
     * Creates a new alert
     *
     * @param alertRequest
     * @param apiDelegate
     */
    public void createAlert(AlertRequest alertRequest, APIDelegate<AlertResponse> apiDelegate);

    /**
     * Deletes a specific alert
     *
     * @param alertId
     * @param apiDelegate
     */
    public void deleteAlert(String alertId, APIDelegate<AlertResponse> apiDelegate);

    /**
     * Retrieves all alerts for a user
     *
     * @param apiDelegate
     */
    public void getAlerts(APIDelegate<AlertListResponse> apiDelegate);

    /**
     * Updates an existing alert
     *
     * @param alertId
     * @param alertRequest
     * @param apiDelegate
     */
    public void updateAlert(String alertId, AlertRequest alertRequest, APIDelegate<AlertResponse> apiDelegate);

    /**
     * Retrieves a single vehicle by Id
     *
     * @param vehicleId
     * @param apiDelegate
     */
    public void getVehicle(String vehicleId, APIDelegate<VehicleResponse> apiDelegate);

    /**
     * Adds a vehicle to a user's profile.
     *
     * @param vehicleRequest
     * @param apiDelegate
     */
    public void addVehicle(VehicleRequest vehicleRequest, APIDelegate<VehicleResponse> apiDelegate);

    /**
     * Set the vehicle photo.
     *
     * @param imageFile
     * @param vehicleId
     * @param photoRequest
     * @param apiDelegate
     * @param apiPostParams
     */
    public void setVehiclePhoto(File imageFile, String vehicleId, PhotoRequest photoRequest, APIDelegate<VehicleResponse> apiDelegate, APIPostParams apiPostParams);

    /**
     * Updates the user's vehicle.
     *
     * @param vehicleId
     * @param vehicleRequest
     * @param apiDelegate
     */
    public void updateVehicle(String vehicleId, VehicleRequest vehicleRequest, APIDelegate<VehicleResponse> apiDelegate);

    /**
     * Retrieves all available vehicle makes
     *
     * @param apiDelegate
     */
    public void getMakes(APIDelegate<VehicleMakeListResponse> apiDelegate);

    /**
     * Retrieves all available vehicle models for a specific make
     *
     * @param apiDelegate
     */
    public void getModels(APIDelegate<VehicleModelListResponse> apiDelegate, String makeId);

    /**
     * Updates the TPMS values for a given vehicle
     *
     * @param vehicleId
     * @param tpmsRequest
     * @param tpmsDelegate
     */
    public void updateTPMSValues(String vehicleId, TPMSRequest tpmsRequest, APIDelegate<VehicleResponse> tpmsDelegate);

    /**
     * Registers a device.
     *
     * @param deviceRegistrationRequest
     * @param registerDeviceCallback
     */
    public void registerDevice(DeviceRegistrationRequest deviceRegistrationRequest, APIDelegate<VehicleResponse> registerDeviceCallback);

    /**
     * Validates a subscription for a specific vehicle
     *
     * @param bxiSubscriptionId
     * @param vehicleId
     * @param apiDelegate
     */
    public void validateSubscription(String bxiSubscriptionId, String vehicleId, APIDelegate<VehicleResponse> apiDelegate);

    /**
     * Merge an array of rides in a ride session
     *
     * @param rides
     * @param rideResponseAPIDelegate
     */
    public void mergeRides(List<String> rides, APIDelegate<RideResponse> rideResponseAPIDelegate);

    /**
     * Dispatches a command to the vehicle.
     *
     * @param vehicleId
     * @param bxiCommand
     * @param apiDelegate
     */
    public void dispatchCommand(String vehicleId, BXICommand bxiCommand, APIDelegate<VehicleResponse> apiDelegate);

    /**
     * Dispatches a command with a payload to the vehicle.
     *
     * @param vehicleId
     * @param bxiCommand
     * @param apiDelegate
     * @param payload
     */
    public void dispatchCommand(String vehicleId, BXICommand bxiCommand, APIDelegate<VehicleResponse> apiDelegate, Map<String, Object> payload);

    /**
     * Unregister a device from pushes
     *
     * @param registrationId
     * @param apiDelegate
     */
    public void unregisterForPush(String registrationId, APIDelegate<PushRegistrationResponse> apiDelegate);

    /**
     * Register a device for pushes
     *
     * @param pushRegistrationRequest
     * @param apiDelegate
     */
    public void registerForPush(PushRegistrationRequest pushRegistrationRequest, APIDelegate<PushRegistrationResponse> apiDelegate);

    /**
     * Adds a note for a given ride id.
     *
     * @param rideId
     * @param noteRequest
     * @param rideResponseAPIDelegate
     */
    public void addNoteToRide(String rideId, NoteRequest noteRequest, APIDelegate<RideResponse> rideResponseAPIDelegate);

    /**
     * Adds a photo to a given ride
     *
     * @param imageFile
     * @param rideId
     * @param photoRequest
     * @param rideResponseAPIDelegate
     * @param apiPostParams
     */
    public void addPhotoToRide(File imageFile, String rideId, PhotoRequest photoRequest, APIDelegate<RideResponse> rideResponseAPIDelegate, APIPostParams apiPostParams);

    /**
     * Creates a new ride .
     *
     * @param rideRequest
     * @param rideResponseAPIDelegate
     */
    public void createRide(RideRequest rideRequest, APIDelegate<RideResponse> rideResponseAPIDelegate);

    /**
     * Gets the current active ride for a given user.
     *
     * @param rideResponseAPIDelegate
     */
    public void getActiveRide(APIDelegate<RideResponse> rideResponseAPIDelegate);

    /**
     * Gets the data for a given ride.
     *
     * @param rideId
     * @param rideResponseAPIDelegate
     */
    public void getRide(String rideId, APIDelegate<RideResponse> rideResponseAPIDelegate);

    /**
     * Gets all rides for a given user.
     *
     * @param rideListResponseAPIDelegate
     */
    public void getRides(APIDelegate<RideListResponse> rideListResponseAPIDelegate);

    /**
     * Gets all rides for a given user.
     *
     * @param rideListResponseAPIDelegate
     * @param pageNumber
     * @param pageSize
     * @param startDate
     * @param endDate
     * @param descending
     */
    public void getRidesForDatesWithPagination(int pageNumber, int pageSize, Date startDate, Date endDate, boolean descending, APIDelegate<RideListResponse> rideListResponseAPIDelegate);

    /**
     * Gets all rides for a given user.
     *
     * @param rideListResponseAPIDelegate
     * @param pageNumber
     * @param pageSize
     * @param descending
     */
    public void getRidesWithPagination(int pageNumber, int pageSize, boolean descending, APIDelegate<RideListResponse> rideListResponseAPIDelegate);

    /**
     * Updates the state of a ride.
     *
     * @param rideId
     * @param rideState
     * @param rideResponseAPIDelegate
     */
    public void updateRideState(String rideId, RideRequest.RideState rideState, APIDelegate<RideResponse> rideResponseAPIDelegate);

    /**
     * Deletes a specific ride.
     *
     * @param rideId
     * @param rideResponseAPIDelegate
     */
    public void deleteRide(String rideId, APIDelegate<RideResponse> rideResponseAPIDelegate);

    /**
     * Get all Events since a given date for a vehicle
     *
     * @param vehicleId
     * @param since
     * @param apiDelegate
     */

    public void getVehicleEventsSinceDate(String vehicleId, Date since, APIDelegate<VehicleEventListResponse> apiDelegate);

    /**
     * Get all Events for a vehicle
     *
     * @param vehicleId
     * @param apiDelegate
     */

    public void getVehicleAllEvents(String vehicleId, APIDelegate<VehicleEventListResponse> apiDelegate);

    /**
     * Acknowledges the event received for a given vehicle
     *
     * @param vehicleId
     * @param eventId
     * @param apiDelegate
     */
    public void acknowledgeVehicleEvent(String vehicleId, String eventId, APIDelegate<VehicleEventResponse> apiDelegate);

    /**
     * Get all unacknowledged Events since a given date for a vehicle
     *
     * @param vehicleId
     * @param since
     * @param apiDelegate
     */
    public void getUnacknowledgedEventSinceDate(String vehicleId, Date since, APIDelegate<UnacknowledgedEventResponse> apiDelegate);

    /**
     * Load a list of events for a ride
     *
     * @param rideId
     * @param rideEventsDelegate
     */
    public void getEventsForRide(String rideId, APIDelegate<RideEventListResponse> rideEventsDelegate);

    /**
     * Load a list of events
     *
     * @param eventIds
     * @param rideEventsDelegate
     */
    public void getEvents(List<String> eventIds, APIDelegate<RideEventListResponse> rideEventsDelegate);

    /**
     * Get all alerts for a specific ride
     *
     * @param rideId
     * @param apiDelegate
     */
    public void getAlertsForRide(String rideId, APIDelegate<AlertListResponse> apiDelegate);

    /**
     * Shares a ride
     *
     * @param shareRequest
     * @param shareDelegate
     */
    public void shareRide(ShareRequest shareRequest, APIDelegate<ShareResponse> shareDelegate);

    /**
     * Notifies the server about a special application event
     *
     * @param appEvent
     * @param apiDelegate
     */
    public void notifyAppEvent(AppEvent appEvent, APIDelegate<ProfileResponse> apiDelegate);

    /**
     * Send a test notification
     *
     * @param vehicleId
     * @param apiDelegate
     */
    public void sendTestNotification(String vehicleId, APIDelegate<VehicleEventResponse> apiDelegate);

    /**
     * Logout
     *
     * @param context
     */
    public void logout(Context context);
}
