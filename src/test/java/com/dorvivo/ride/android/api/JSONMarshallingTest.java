/*
 * Checks that the request and response beans survive a trip through JSON, and for profile and ride
 * responses also a copy made by Java serialisation. Each test either reads a response from a JSON
 * literal with fromJSON, or fills a request, calls toJSON and feeds that same object back into the
 * matching response class as if a server had answered. serializedCopy sits between reading and
 * asserting, so every later assertion also covers the serialisable state of the whole bean graph.
 * The shared PROFILE literal uses single quotes, which the org.json parser accepts.
 */
package com.dorvivo.ride.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorvivo.ride.android.api.request.AlertContactRequest;
import com.dorvivo.ride.android.api.request.AlertRequest;
import com.dorvivo.ride.android.api.request.ProfileRequest;
import com.dorvivo.ride.android.api.request.RideRequest;
import com.dorvivo.ride.android.api.response.ARMStatusType;
import com.dorvivo.ride.android.api.response.AlertContactResponse;
import com.dorvivo.ride.android.api.response.AlertResponse;
import com.dorvivo.ride.android.api.response.DeviceModuleState;
import com.dorvivo.ride.android.api.response.DeviceModuleType;
import com.dorvivo.ride.android.api.response.DeviceStatusResponse;
import com.dorvivo.ride.android.api.response.LocationHeading;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.api.response.RideEventListResponse;
import com.dorvivo.ride.android.api.response.RideResponse;
import com.dorvivo.ride.android.api.response.ThirdPartyProfileResponse;
import com.dorvivo.ride.android.api.response.VehicleResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Date;

/**
 * JSON to and from the app's request and response beans, through the restrung replacement.
 */
public class JSONMarshallingTest {

    /**
     * A profile whose first vehicle is fully described and whose second vehicle carries only an id
     * and make. onlineStatus holds a value with no enum constant and emailRecipients is null, so
     * the tests can check that they read back as null and as an empty list. The first vehicle's
     * deviceStatus has activeSubscription true, and that is what hasValidDeviceSubscription is
     * asserted against.
     */
    private static final String PROFILE = "{'username':'ann@example.com','name':'Ann Rider','phone':'555','country':'ES','rideCount':3,"
            + "'authentication':{'apiToken':'t1','apiTokenCreated':1700000000000},"
            + "'vehicles':[{'id':'v1','make':'Honda','currentMileage':1200,'distanceLogged':40,"
            + "  'deviceStatus':{'armStatus':'armed','onlineStatus':'not_a_status','activeSubscription':true,'externalBatteryLevel':80,"
            + "    'signal':3,'lastCommunicationDate':1700000000000,'supportedModules':['TPMS','Siren'],"
            + "    'modules':[{'moduleType':'PerimeterSensor','moduleState':'enabled'}]},"
            + "  'recentLocations':{'vehicleEvents':[{'id':'e1','kph':42.5,'heading':'NE'}]}},"
            + " {'id':'v2','make':'Ducati'}],"
            + "'thirdPartyAccounts':[{'network':'facebook','thirdPartyId':'fb1','active':true,'expires':1800000000000}],"
            + "'smsRecipients':[{'name':'Bob','recipient':'+34600'}],'emailRecipients':null}";

    /**
     * Returns a deep copy by writing the object into an in-memory ObjectOutputStream and reading
     * it back from those bytes. Any object in the graph that is not Serializable makes writeObject
     * throw NotSerializableException, which fails the calling test. The unchecked cast holds
     * because readObject rebuilds an instance of the class that was written.
     */
    @SuppressWarnings("unchecked")
    private static <T> T serializedCopy(T object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(object);
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void profileWithVehiclesStatusModulesRecipientsAndAccountsRoundTrips() throws Exception {
        // Reads PROFILE, copies it by serialisation and checks nested values and type conversions.
        // It then builds a ProfileRequest from the copy to check which fields go back out.
        ProfileResponse read = new ProfileResponse();
        read.fromJSON(new JSONObject(PROFILE));
        // the local profile is kept by Java serialisation
        ProfileResponse profile = serializedCopy(read);

        assertEquals("t1", profile.getAuthentication().getApiToken());
        assertEquals(1700000000000L, profile.getAuthentication().getApiTokenCreated().getTime());
        assertEquals(3L, profile.getRideCount());
        // The first name is expected to be the first word of the name field, taken from a two-word
        // name.
        assertEquals("Ann", profile.getFirstName());
        VehicleResponse bike = profile.getActiveVehicle();
        assertEquals(Long.valueOf(1200), bike.getCurrentMileage());
        DeviceStatusResponse status = bike.getDeviceStatus();
        assertEquals(ARMStatusType.armed, status.getArmStatus());
        // An onlineStatus string with no matching enum constant is expected to read as null rather
        // than fail the whole parse.
        assertNull(status.getOnlineStatus());
        assertEquals(80, status.getExternalBatteryLevel());
        // signal is the integer 3 in the JSON but is expected as the Double 3.0, while
        // currentMileage above comes back as a Long.
        assertEquals(Double.valueOf(3), status.getSignal());
        assertEquals(new Date(1700000000000L), status.getLastCommunicationDate());
        assertEquals(Arrays.asList("TPMS", "Siren"), status.getSupportedModules());
        assertEquals(DeviceModuleType.PerimeterSensor, status.getModules().get(0).getModuleType());
        assertEquals(DeviceModuleState.enabled, status.getModules().get(0).getModuleState());
        assertEquals(LocationHeading.NE, bike.getRecentLocations().getVehicleEvents().get(0).getHeading());
        assertEquals(Double.valueOf(42.5), bike.getRecentLocations().getVehicleEvents().get(0).getKph());
        // True because the active vehicle, the first in the list, has a deviceStatus with
        // activeSubscription set to true.
        assertTrue(profile.hasValidDeviceSubscription());
        ThirdPartyProfileResponse account = profile.getThirdPartyAccounts().iterator().next();
        assertEquals("facebook", account.getNetwork());
        assertTrue(account.isActive());
        assertEquals(1800000000000L, account.getExpires().getTime());
        // A JSON null for emailRecipients is expected as an empty list rather than null, and it
        // goes back out below as an empty array.
        assertTrue(profile.getEmailRecipients().isEmpty());

        // A request built from a profile maps username to emailAddress and phone to phoneNumber.
        // metric is set separately before toJSON.
        ProfileRequest request = new ProfileRequest(profile);
        request.setMetric(true);
        JSONObject json = request.toJSON();
        assertEquals("ann@example.com", json.getString("emailAddress"));
        assertEquals("555", json.getString("phoneNumber"));
        assertEquals("ES", json.getString("country"));
        assertTrue(json.getBoolean("metric"));
        assertEquals("+34600", json.getJSONArray("smsRecipients").getJSONObject(0).getString("recipient"));
        assertEquals(0, json.getJSONArray("emailRecipients").length());
        // A request built from a profile writes no password or platform key at all.
        assertFalse(json.has("password"));
        assertFalse(json.has("platform"));
    }

    @Test
    public void activeVehicleIsTheFirstAndVehiclesAreReplacedById() throws Exception {
        // Checks that the active vehicle is whatever sits at index 0. It also checks that
        // addVehicle replaces an entry with the same id in place and appends an unknown id, and
        // that replaceActiveVehicle swaps the entry at index 0.
        ProfileResponse profile = new ProfileResponse();
        // An empty profile has no vehicles, so it has no active vehicle.
        assertFalse(profile.hasActiveVehicle());
        profile.fromJSON(new JSONObject(PROFILE));
        VehicleResponse bike = profile.getVehicles().get(0);
        assertSame(bike, profile.getActiveVehicle());

        VehicleResponse updated = new VehicleResponse();
        updated.fromJSON(new JSONObject("{'id':'v2','make':'Ducati','model':'Monster'}"));
        profile.addVehicle(updated);
        // The new vehicle has the same id, v2, as the second vehicle. The list stays at 2, and the
        // entry at index 1 now carries the new model.
        assertEquals(2, profile.getVehicles().size());
        assertEquals("Monster", profile.getVehicles().get(1).getModel());
        VehicleResponse added = new VehicleResponse();
        added.fromJSON(new JSONObject("{'id':'v3'}"));
        profile.addVehicle(added);
        // An id not yet in the list is appended, making 3 entries, and the active vehicle is still
        // the same instance at index 0.
        assertEquals(3, profile.getVehicles().size());
        assertSame(bike, profile.getActiveVehicle());

        VehicleResponse withoutDevice = new VehicleResponse();
        withoutDevice.fromJSON(new JSONObject("{'id':'v1','make':'Honda'}"));
        // The replacement has no deviceStatus. After it takes index 0 the profile still has an
        // active vehicle, but no active device and no valid subscription.
        profile.replaceActiveVehicle(withoutDevice);
        assertSame(withoutDevice, profile.getVehicles().get(0));
        assertEquals(3, profile.getVehicles().size());
        assertTrue(profile.hasActiveVehicle());
        assertFalse(profile.hasActiveDevice());
        assertFalse(profile.hasValidDeviceSubscription());
    }

    @Test
    public void rideWithSegmentsNotesAndPhotosRoundTrips() throws Exception {
        // Sends a RideRequest through toJSON, adds the fields a server would return, reads the
        // result as a RideResponse and copies it by serialisation.
        RideRequest request = new RideRequest();
        request.setTitle("Coast");
        request.setStartDate(new Date(1700000000000L));
        request.setCurrentState(RideRequest.RideState.IN_PROGRESS);
        JSONObject sent = request.toJSON();
        // The state enum goes out by its name and the start date as epoch milliseconds. An unset
        // description is left out rather than written as null.
        assertEquals("IN_PROGRESS", sent.getString("currentState"));
        assertEquals(1700000000000L, sent.getLong("startDate"));
        assertFalse(sent.has("description"));

        // what a server answers for it
        sent.put("id", "r1").put("photoCount", 1).put("noteCount", 1).put("totalDistance", 12)
                .put("segments", new JSONArray("[{'fromLatitude':40.1,'fromLongitude':-3.5,'toLatitude':40.2,'toLongitude':-3.6}]"))
                .put("notes", new JSONArray("[{'note':'fuel','latitude':40.1,'longitude':-3.5,'created':1700000100000}]"))
                .put("photos", new JSONArray("[{'url':'http://127.0.0.1/p.jpg','caption':'view','latitude':40.2}]"));
        // The JSONObject that was sent is itself extended into the response, so title, startDate
        // and currentState come back exactly as the request wrote them.
        RideResponse read = new RideResponse();
        read.fromJSON(sent);
        // a ride travels between activities as a Serializable extra
        RideResponse ride = serializedCopy(read);
        assertEquals(RideRequest.RideState.IN_PROGRESS, ride.getCurrentState());
        assertEquals(new Date(1700000000000L), ride.getStartDate());
        assertEquals(Long.valueOf(1), ride.getPhotoCount());
        // totalDistance is the integer 12 in the JSON and is expected as a Double, while
        // photoCount comes back as a Long.
        assertEquals(Double.valueOf(12), ride.getTotalDistance());
        assertEquals(-3.6, ride.getSegments().get(0).getToLongitude(), 0);
        assertEquals("fuel", ride.getNotes().get(0).getNote());
        assertEquals(1700000100000L, ride.getNotes().get(0).getCreated().getTime());
        // With a null context, getURL is expected to return the stored absolute URL unchanged.
        assertEquals("http://127.0.0.1/p.jpg", ride.getPhotos().get(0).getURL(null));
        assertEquals(40.2, ride.getPhotos().get(0).getLatitude(), 0);

        // Segment events are read from a separate list response. kph 30 arrives as an integer and
        // is expected as the Double 30.0, and the heading string maps to its LocationHeading
        // constant.
        RideEventListResponse events = new RideEventListResponse();
        events.fromJSON(new JSONObject("{'segmentEvents':[{'id':'e1','segmentId':'s1','kph':30,'heading':'SW','eventTime':1700000000000}]}"));
        assertEquals("s1", events.getSegmentEvents().get(0).getSegmentId());
        assertEquals(Double.valueOf(30), events.getSegmentEvents().get(0).getKph());
        assertEquals(LocationHeading.SW, events.getSegmentEvents().get(0).getHeading());
    }

    @Test
    public void alertWithRecipientsRoundTrips() throws Exception {
        // Builds an alert with one SMS contact, sends it through toJSON and reads the same object
        // back as an AlertResponse once an id has been added.
        AlertRequest request = new AlertRequest();
        request.setTitle("Home");
        request.setAlertTrigger("UPON_ARRIVAL");
        request.setMeters(250);
        request.setLatitude(40.4);
        AlertContactRequest contact = new AlertContactRequest();
        // The alert type goes out as the enum name string and is read back as the AlertType enum.
        contact.setAlertType(AlertResponse.AlertType.SMS.name());
        contact.setName("Bob");
        contact.setRecipient("+34600");
        request.setRecipients(Arrays.asList(contact));
        JSONObject sent = request.toJSON();
        assertEquals(250, sent.getLong("meters"));
        // An unset rideId is not written at all.
        assertFalse(sent.has("rideId"));

        AlertResponse alert = new AlertResponse();
        alert.fromJSON(sent.put("id", "a1"));
        assertEquals("a1", alert.getId());
        // meters, set as 250, reads back as a Long, and latitude reads back as a double.
        assertEquals(Long.valueOf(250), alert.getMeters());
        assertEquals(40.4, alert.getLatitude(), 0);
        AlertContactResponse recipient = alert.getRecipients().get(0);
        assertEquals(AlertResponse.AlertType.SMS, recipient.getAlertType());
        assertEquals("+34600", recipient.getRecipient());
    }
}
