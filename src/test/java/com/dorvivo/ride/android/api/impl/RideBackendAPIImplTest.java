/*
 * Drives the backend client end to end under Robolectric. Each test signs in or signs up against
 * the RideBackendServer held by Backend, makes calls through the RideBackendAPI returned by
 * APIService, and checks both the returned beans and the client's local state: the token in
 * PreferencesManager, the stored profile and RequestCache. Every API call gets a new Backend.Call
 * as its callback, and the test reads the outcome with await() or awaitError(). The credentials
 * delegate records, each time it fires, whether the client still counted itself as authenticated.
 * Tests can therefore check both whether it fired and whether the session was already gone by
 * then.
 */
package com.dorvivo.ride.android.api.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.Backend;
import com.dorvivo.ride.android.api.RideBackendAPI;
import com.dorvivo.ride.android.api.request.AlarmContactRequest;
import com.dorvivo.ride.android.api.request.AlertRequest;
import com.dorvivo.ride.android.api.request.AuthenticationRequest;
import com.dorvivo.ride.android.api.request.BXICommand;
import com.dorvivo.ride.android.api.request.DeviceRegistrationRequest;
import com.dorvivo.ride.android.api.request.DeviceType;
import com.dorvivo.ride.android.api.request.NoteRequest;
import com.dorvivo.ride.android.api.request.PhotoRequest;
import com.dorvivo.ride.android.api.request.ProfileRequest;
import com.dorvivo.ride.android.api.request.PushRegistrationRequest;
import com.dorvivo.ride.android.api.request.RideRequest;
import com.dorvivo.ride.android.api.request.TPMSRequest;
import com.dorvivo.ride.android.api.request.VehicleRequest;
import com.dorvivo.ride.android.api.response.ARMStatusType;
import com.dorvivo.ride.android.api.response.AlertListResponse;
import com.dorvivo.ride.android.api.response.AlertResponse;
import com.dorvivo.ride.android.api.response.DeviceModuleResponse;
import com.dorvivo.ride.android.api.response.DeviceModuleState;
import com.dorvivo.ride.android.api.response.DeviceModuleType;
import com.dorvivo.ride.android.api.response.LocationHeading;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.api.response.PushRegistrationResponse;
import com.dorvivo.ride.android.api.response.RideEventListResponse;
import com.dorvivo.ride.android.api.response.RideEventResponse;
import com.dorvivo.ride.android.api.response.RideListResponse;
import com.dorvivo.ride.android.api.response.RideResponse;
import com.dorvivo.ride.android.api.response.UnacknowledgedEventResponse;
import com.dorvivo.ride.android.api.response.VehicleEventListResponse;
import com.dorvivo.ride.android.api.response.VehicleEventResponse;
import com.dorvivo.ride.android.api.response.VehicleMakeListResponse;
import com.dorvivo.ride.android.api.response.VehicleMakeResponse;
import com.dorvivo.ride.android.api.response.VehicleModelListResponse;
import com.dorvivo.ride.android.api.response.VehicleModelsResponse;
import com.dorvivo.ride.android.api.response.VehicleResponse;
import com.dorvivo.ride.android.server.RideBackendServer;
import com.dorvivo.ride.android.utils.PreferencesManager;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.APICredentialsDelegate;
import it.restrung.rest.exceptions.InvalidCredentialsException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The backend client through APIService, against the backend stand-in, one test a job family.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a bare application: none of RideApplication's start-up
public class RideBackendAPIImplTest {

    private Context context;
    private Backend backend;
    private RideBackendServer server;
    /**
     * This field is assigned only after Backend is built. The delegate reads it when it fires
     * during a call, by which time setUp has finished.
     */
    private RideBackendAPI api;
    /** Whether the session was still there each time the credentials delegate was called. */
    private final List<Boolean> refusals = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A new Backend with its own delegate is built for every test, so refusals and the server
        // start empty in each one.
        context = RuntimeEnvironment.getApplication();
        backend = new Backend(context, new APICredentialsDelegate() {
            @Override
            public void onInvalidCredentials(InvalidCredentialsException e) {
                refusals.add(api.isAuthenticated());
            }
        });
        // Tests reach the server through the Backend to seed riders, plan codes, ride segments and
        // events directly, without going through the API.
        server = backend.server;
        api = APIService.get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds the callback for one API call, typed by the response class the client should parse
     * into. Tests make a new one per call and may call await() on it more than once to read the
     * same result.
     */
    private <T> Backend.Call<T> call(Class<T> targetClass) {
        return new Backend.Call<>(context, targetClass);
    }

    // the rider

    @Test
    public void signUpKeepsTheTokenAndOneStoredProfile() {
        // Signs up through the API rather than backend.signIn. It then checks that the returned
        // profile is the very instance the client holds, and that its token is the one stored in
        // PreferencesManager.
        ProfileRequest request = new ProfileRequest();
        request.setName("Ann Rider");
        request.setEmailAddress("ann@example.com");
        request.setPassword("secret");
        request.setPhoneNumber("555");
        Backend.Call<ProfileResponse> signUp = call(ProfileResponse.class);
        api.signUp(request, signUp);
        ProfileResponse profile = signUp.await();

        assertTrue(api.isAuthenticated());
        assertSame(profile, api.getProfile(context));
        assertEquals(profile.getAuthentication().getApiToken(), PreferencesManager.getInstance(context).getAPIToken());
        assertEquals("555", profile.getPhone());

        // a new start finds the stored profile, and an update is kept as it
        api.init(context, null);
        // init with a null second argument must still load the profile kept from the sign-up, so
        // the name is still there.
        assertEquals("Ann Rider", api.getProfile(context).getName());
        // The update request is seeded from the held profile, so only the SMS recipients change
        // and the username is expected back unchanged.
        ProfileRequest update = new ProfileRequest(api.getProfile(context));
        update.setSmsRecipients(Arrays.asList(new AlarmContactRequest("Bob", "+34600")));
        Backend.Call<ProfileResponse> updated = call(ProfileResponse.class);
        api.updateProfile(update, updated);
        // The client is expected to hold the update response instance itself as its profile, not a
        // copy of it.
        assertSame(updated.await(), api.getProfile(context));
        assertEquals("Bob", api.getProfile(context).getSmsRecipients().get(0).getName());
        assertEquals("ann@example.com", api.getProfile(context).getUsername());
    }

    @Test
    public void aWrongPasswordOnlyReachesOnError() {
        // A failed sign-in shows up only as an error whose message carries the HTTP status 401.
        // The client stays signed out, holds no profile and never calls the credentials delegate,
        // so refusals stays empty.
        server.addRider("bob@example.com", "right", "Bob");
        Backend.Call<ProfileResponse> wrong = call(ProfileResponse.class);
        api.authenticate(new AuthenticationRequest("bob@example.com", "wrong"), wrong);
        assertTrue(wrong.awaitError().getMessage().contains("401"));
        assertFalse(api.isAuthenticated());
        assertNull(api.getProfile(context));
        assertTrue(refusals.isEmpty());
    }

    @Test
    public void aRefusedTokenEndsTheSessionBeforeTheCredentialsDelegate() {
        // Signs in normally, then overwrites the stored token so that the next request is refused.
        backend.signIn("cy@example.com", "pw");
        PreferencesManager.getInstance(context).setAPIToken("expired");
        Backend.Call<ProfileResponse> fetch = call(ProfileResponse.class);
        api.getUserProfile(fetch);

        assertTrue(fetch.awaitError() instanceof InvalidCredentialsException);
        // Exactly one delegate call is expected, made when isAuthenticated was already false, so
        // the session is torn down before the delegate hears of the refusal.
        assertEquals(Arrays.asList(false), refusals);
        assertNull(api.getProfile(context));
        // The refused token is removed from PreferencesManager, so the next start has no token to
        // send.
        assertNull(PreferencesManager.getInstance(context).getAPIToken());
    }

    @Test
    public void logoutClearsTokenProfileAndCache() {
        // backend.signIn returns the id of the new rider's vehicle. Fetching that vehicle puts its
        // response into RequestCache, which logout is then expected to clear.
        String vehicleId = backend.signIn("dee@example.com", "pw");
        Backend.Call<VehicleResponse> vehicle = call(VehicleResponse.class);
        api.getVehicle(vehicleId, vehicle);
        vehicle.await();
        // The cache is keyed by the full request URL, built here from the server base URL,
        // vehicles/ and the id.
        String vehicleUrl = server.getUrl() + "vehicles/" + vehicleId;
        assertNotNull(RequestCache.get(context, vehicleUrl));

        // After logout the token and the cached vehicle are gone, and the following init finds no
        // stored profile either.
        api.logout(context);
        assertFalse(api.isAuthenticated());
        assertNull(PreferencesManager.getInstance(context).getAPIToken());
        assertNull(RequestCache.get(context, vehicleUrl));
        api.init(context, null);
        assertNull(api.getProfile(context));
    }

    // vehicles and devices

    @Test
    public void aVehicleIsAddedUpdatedAndGetsItsPhoto() throws Exception {
        // Adds a vehicle, updates its mileage, then uploads a photo and downloads it again from
        // the URL the server reports.
        backend.signIn("eve@example.com", "pw");
        VehicleRequest bike = new VehicleRequest();
        bike.setMake("Ducati");
        bike.setModel("Monster");
        bike.setCurrentMileage(1000);
        Backend.Call<VehicleResponse> added = call(VehicleResponse.class);
        api.addVehicle(bike, added);
        String id = added.await().getId();

        // The same request object is sent again with only the mileage changed, so the model is
        // expected back unchanged.
        bike.setCurrentMileage(1500);
        Backend.Call<VehicleResponse> updated = call(VehicleResponse.class);
        api.updateVehicle(id, bike, updated);
        assertEquals(Long.valueOf(1500), updated.await().getCurrentMileage());
        assertEquals("Monster", updated.await().getModel());

        // A three-byte file is enough to compare what was uploaded with what the server then
        // serves.
        File image = File.createTempFile("bike", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        PhotoRequest photo = new PhotoRequest();
        photo.setFileName("bike.jpg");
        photo.setCaption("Bike pic");
        Backend.Call<VehicleResponse> withPhoto = call(VehicleResponse.class);
        // The image is uploaded with Backend.multipart for the JPEG type, and the returned vehicle
        // carries the photo with the caption from the PhotoRequest.
        api.setVehiclePhoto(image, id, photo, withPhoto, Backend.multipart("image/jpeg"));
        assertEquals("Bike pic", withPhoto.await().getPhoto().getCaption());
        try (InputStream in = new URL(withPhoto.await().getPhoto().getURL(context)).openStream()) {
            // The buffer is one byte larger than the file. A read count of 3 and an untouched
            // trailing zero show that exactly the three uploaded bytes were served.
            byte[] served = new byte[4];
            assertEquals(3, in.read(served));
            assertArrayEquals(new byte[]{1, 2, 3, 0}, served);
        }
    }

    @Test
    public void modelsAreListedForAMake() {
        // Lists the makes, then asks for the models of one listed make by name. The collected
        // names are used as the assertion message, so a failure shows what the server listed.
        backend.signIn("fay@example.com", "pw");
        Backend.Call<VehicleMakeListResponse> makes = call(VehicleMakeListResponse.class);
        api.getMakes(makes);
        List<String> names = new ArrayList<>();
        for (VehicleMakeResponse make : makes.await().getList()) {
            names.add(make.getMake());
        }
        assertTrue(names.toString(), names.contains("Harley-Davidson"));

        Backend.Call<VehicleModelListResponse> models = call(VehicleModelListResponse.class);
        // In this call the callback comes before the make name, unlike most other calls on the
        // API.
        api.getModels(models, "Harley-Davidson");
        List<String> modelNames = new ArrayList<>();
        for (VehicleModelsResponse model : models.await().getList()) {
            modelNames.add(model.getModel());
        }
        assertTrue(modelNames.toString(), modelNames.contains("Road King"));
    }

    @Test
    public void aRegisteredDeviceGetsItsSubscriptionValidated() {
        // A device registered to a new vehicle starts without an active subscription.
        // validateSubscription fails for a plan code the server does not know and succeeds once
        // the server has been given that code.
        backend.signIn("gil@example.com", "pw");
        VehicleRequest bike = new VehicleRequest();
        bike.setMake("Yamaha");
        Backend.Call<VehicleResponse> added = call(VehicleResponse.class);
        api.addVehicle(bike, added);
        String id = added.await().getId();

        DeviceRegistrationRequest device = new DeviceRegistrationRequest();
        device.setImei("490154203237518");
        device.setVehicleId(id);
        device.setType("motorcycle");
        Backend.Call<VehicleResponse> registered = call(VehicleResponse.class);
        api.registerDevice(device, registered);
        assertFalse(registered.await().getDeviceStatus().getActiveSubscription());
        assertEquals("490154203237518", registered.await().getDeviceStatus().getImei());

        Backend.Call<VehicleResponse> noPlan = call(VehicleResponse.class);
        api.validateSubscription("PLAN-12", id, noPlan);
        // Only the failure itself is checked here, not the kind of error.
        noPlan.awaitError();
        backend.server.addPlanCode("PLAN-12");
        Backend.Call<VehicleResponse> validated = call(VehicleResponse.class);
        api.validateSubscription("PLAN-12", id, validated);
        assertTrue(validated.await().getDeviceStatus().getActiveSubscription());
    }

    @Test
    public void aDispatchedCommandChangesTheStatusTheNextGetVehicleReturns() {
        // Arms the device, enables one module and sets a TPMS level, each with its own call. A
        // later getVehicle must then show all three changes together.
        String id = backend.signIn("hal@example.com", "pw");
        Backend.Call<VehicleResponse> armed = call(VehicleResponse.class);
        api.dispatchCommand(id, BXICommand.arm, armed);
        armed.await();
        Backend.Call<VehicleResponse> perimeter = call(VehicleResponse.class);
        api.dispatchCommand(id, BXICommand.perimeter_sensor_enable, perimeter);
        perimeter.await();
        TPMSRequest levels = new TPMSRequest();
        levels.setFrontTirePressureLowAlertLevel(1.8);
        Backend.Call<VehicleResponse> tpms = call(VehicleResponse.class);
        api.updateTPMSValues(id, levels, tpms);
        tpms.await();

        Backend.Call<VehicleResponse> vehicle = call(VehicleResponse.class);
        api.getVehicle(id, vehicle);
        assertEquals(ARMStatusType.armed, vehicle.await().getDeviceStatus().getArmStatus());
        // Only PerimeterSensor entries are checked, and any other module types in the list are
        // ignored.
        for (DeviceModuleResponse module : vehicle.await().getDeviceStatus().getModules()) {
            if (module.getModuleType() == DeviceModuleType.PerimeterSensor) {
                assertEquals(DeviceModuleState.enabled, module.getModuleState());
            }
        }
        // The front tyre level set through updateTPMSValues reads back as a Double on
        // deviceStatus.
        assertEquals(Double.valueOf(1.8), vehicle.await().getDeviceStatus().getFrontTirePressureLowAlertLevel());
    }

    // alerts

    @Test
    public void alertsAreCreatedListedUpdatedAndDeleted() {
        // Creates, updates, lists and deletes one alert. A new rider is signed in first, so the
        // list is expected to hold only this alert.
        backend.signIn("ida@example.com", "pw");
        AlertRequest request = new AlertRequest();
        request.setTitle("Home");
        request.setAlertTrigger("UPON_DEPARTURE");
        request.setMeters(300);
        Backend.Call<AlertResponse> created = call(AlertResponse.class);
        api.createAlert(request, created);
        String id = created.await().getId();

        // The same request is sent again with a new title. meters is still 300 and is expected
        // back unchanged in the list.
        request.setTitle("Garage");
        Backend.Call<AlertResponse> updated = call(AlertResponse.class);
        api.updateAlert(id, request, updated);
        updated.await();
        Backend.Call<AlertListResponse> listed = call(AlertListResponse.class);
        api.getAlerts(listed);
        assertEquals(1, listed.await().getAlerts().size());
        assertEquals("Garage", listed.await().getAlerts().get(0).getTitle());
        assertEquals(Long.valueOf(300), listed.await().getAlerts().get(0).getMeters());

        Backend.Call<AlertResponse> deleted = call(AlertResponse.class);
        api.deleteAlert(id, deleted);
        deleted.await();
        Backend.Call<AlertListResponse> empty = call(AlertListResponse.class);
        api.getAlerts(empty);
        assertTrue(empty.await().getAlerts().isEmpty());
    }

    // rides

    private RideResponse createRide(String vehicleId, String title, Date start, RideRequest.RideState state) {
        // Creates one ride for the vehicle and returns the server's response, which gives the
        // caller the id the server assigned.
        RideRequest request = new RideRequest();
        request.setVehicleId(vehicleId);
        request.setTitle(title);
        request.setStartDate(start);
        request.setCurrentState(state);
        Backend.Call<RideResponse> created = call(RideResponse.class);
        api.createRide(request, created);
        return created.await();
    }

    /**
     * Collects ride titles in the order the list response gives them, so the assertions check
     * ordering as well as membership.
     */
    private List<String> titles(RideListResponse list) {
        List<String> titles = new ArrayList<>();
        for (RideResponse ride : list.getRides()) {
            titles.add(ride.getTitle());
        }
        return titles;
    }

    private List<String> page(int pageNumber, Date start, Date end, boolean descending) {
        // Fetches one page with a page size of 2. A null start selects the plain listing;
        // otherwise the date-range listing is used with start and end as given.
        Backend.Call<RideListResponse> page = call(RideListResponse.class);
        if (start == null) {
            api.getRidesWithPagination(pageNumber, 2, descending, page);
        } else {
            api.getRidesForDatesWithPagination(pageNumber, 2, start, end, descending, page);
        }
        return titles(page.await());
    }

    @Test
    public void aRideIsPausedNotedListedMergedAndDeleted() {
        // Three rides are created at fixed offsets from local midnight so that ordering and date
        // ranges are predictable: noon two days back, noon yesterday, and now.
        String vehicleId = backend.signIn("joe@example.com", "pw");
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        Date today = midnight.getTime();
        // Moving the calendar back one day after today has been read turns the same instance into
        // yesterday's midnight.
        midnight.add(Calendar.DATE, -1);
        Date yesterday = midnight.getTime();
        // Yesterday's midnight minus 12 hours is noon of the day before, and yesterday's midnight
        // plus 12 hours is noon yesterday.
        createRide(vehicleId, "two days ago", new Date(yesterday.getTime() - 12 * 3600 * 1000L), RideRequest.RideState.STOPPED);
        RideResponse second = createRide(vehicleId, "yesterday", new Date(yesterday.getTime() + 12 * 3600 * 1000L), RideRequest.RideState.STOPPED);
        RideResponse ride = createRide(vehicleId, "today", new Date(), RideRequest.RideState.IN_PROGRESS);
        assertEquals(Long.valueOf(0), ride.getNoteCount());

        Backend.Call<RideResponse> paused = call(RideResponse.class);
        api.updateRideState(ride.getId(), RideRequest.RideState.PAUSED, paused);
        assertEquals(RideRequest.RideState.PAUSED, paused.await().getCurrentState());
        Backend.Call<RideResponse> active = call(RideResponse.class);
        // A paused ride is still returned as the active ride.
        api.getActiveRide(active);
        assertEquals(ride.getId(), active.await().getId());
        NoteRequest note = new NoteRequest();
        note.setNote("Fuel");
        Backend.Call<RideResponse> noted = call(RideResponse.class);
        api.addNoteToRide(ride.getId(), note, noted);
        // Adding a note returns the ride with noteCount raised from 0 to 1.
        assertEquals(Long.valueOf(1), noted.await().getNoteCount());

        // RiderRidesFragment asks 1, then its row count; RideLogFragment starts at 0
        assertEquals(Arrays.asList("two days ago", "yesterday"), page(1, null, null, false));
        // There are three rides and a page size of 2. Ascending, page 1 gives the first two and
        // page 2 the second and third, so the two pages overlap by one ride. Descending, page 0
        // starts from the newest ride.
        assertEquals(Arrays.asList("yesterday", "today"), page(2, null, null, false));
        assertEquals(Arrays.asList("today", "yesterday"), page(0, null, null, true));
        // a day's range takes the whole end day
        assertEquals(Arrays.asList("today"), page(0, today, today, true));
        // A range of yesterday only keeps yesterday's noon ride and drops the noon ride from the
        // day before.
        assertEquals(Arrays.asList("yesterday"), page(0, yesterday, yesterday, true));

        // the device's segments and events of the ride
        String segment = server.addRideSegment(ride.getId(), 40.0, -3.0, 40.1, -3.0);
        // addRideSegment returns the new segment's id. The event is attached to that segment, and
        // the listed event must report the same id.
        server.addRideEvent(ride.getId(), segment, 40.05, -3.0, 88.0, "N");
        Backend.Call<RideEventListResponse> events = call(RideEventListResponse.class);
        api.getEventsForRide(ride.getId(), events);
        RideEventResponse event = events.await().getSegmentEvents().get(0);
        assertEquals(segment, event.getSegmentId());
        assertEquals(LocationHeading.N, event.getHeading());

        Backend.Call<RideResponse> merged = call(RideResponse.class);
        // Merging the active ride with the older one is expected to return a ride carrying the id
        // of the second ride in the list.
        api.mergeRides(Arrays.asList(ride.getId(), second.getId()), merged);
        assertEquals(second.getId(), merged.await().getId());
        Backend.Call<RideResponse> deleted = call(RideResponse.class);
        api.deleteRide(second.getId(), deleted);
        deleted.await();
        // After the merge and the deletion, only the oldest ride is listed, so the merged ride no
        // longer appears on its own.
        assertEquals(Arrays.asList("two days ago"), page(1, null, null, false));
        Backend.Call<RideResponse> none = call(RideResponse.class);
        api.getActiveRide(none);
        // With the in-progress ride merged away, getActiveRide still succeeds, but with a null
        // result rather than an error.
        assertNull(none.await());
    }

    // vehicle events and push

    @Test
    public void eventsAreListedCountedUnacknowledgedAndAcknowledged() {
        // One tilt event seeded on the server plus one test notification make two events, both
        // unacknowledged at first.
        String id = backend.signIn("kim@example.com", "pw");
        String tilt = server.addVehicleEvent(id, "Tilt_Alert");
        Backend.Call<VehicleEventResponse> test = call(VehicleEventResponse.class);
        api.sendTestNotification(id, test);
        assertEquals("Test_Event", test.await().getEventType());

        Backend.Call<VehicleEventListResponse> all = call(VehicleEventListResponse.class);
        api.getVehicleAllEvents(id, all);
        assertEquals(2, all.await().getVehicleEvents().size());
        Backend.Call<UnacknowledgedEventResponse> unacknowledged = call(UnacknowledgedEventResponse.class);
        // new Date(0) is the epoch, so every event counts as unacknowledged since that date.
        api.getUnacknowledgedEventSinceDate(id, new Date(0), unacknowledged);
        assertEquals(Long.valueOf(2), unacknowledged.await().getCount());

        Backend.Call<VehicleEventResponse> acknowledged = call(VehicleEventResponse.class);
        // Acknowledging the tilt event leaves one unacknowledged event. The count response's event
        // field is then expected to be the remaining test event.
        api.acknowledgeVehicleEvent(id, tilt, acknowledged);
        assertTrue(acknowledged.await().isAcknowledged());
        Backend.Call<UnacknowledgedEventResponse> left = call(UnacknowledgedEventResponse.class);
        api.getUnacknowledgedEventSinceDate(id, new Date(0), left);
        assertEquals(Long.valueOf(1), left.await().getCount());
        assertEquals("Test_Event", left.await().getEvent().getEventType());
    }

    @Test
    public void pushIsRegisteredAndUnregistered() {
        // Unregisters the same device id twice. The first call succeeds, and the second is
        // expected to fail with 404 in its message once the registration is gone.
        backend.signIn("lou@example.com", "pw");
        PushRegistrationRequest request = new PushRegistrationRequest();
        // The same value serves as both device id and token, and unregisterForPush then takes that
        // id.
        request.setDeviceId("apid-1");
        request.setDeviceToken("apid-1");
        request.setDeviceType(DeviceType.ANDROID);
        Backend.Call<PushRegistrationResponse> registered = call(PushRegistrationResponse.class);
        api.registerForPush(request, registered);
        registered.await();

        Backend.Call<PushRegistrationResponse> unregistered = call(PushRegistrationResponse.class);
        api.unregisterForPush("apid-1", unregistered);
        unregistered.await();
        Backend.Call<PushRegistrationResponse> again = call(PushRegistrationResponse.class);
        api.unregisterForPush("apid-1", again);
        assertTrue(again.awaitError().getMessage().contains("404"));
    }
}
