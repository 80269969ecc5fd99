package com.dorvivo.ride.android.api;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorvivo.ride.android.api.request.AlertContactRequest;
import com.dorvivo.ride.android.api.request.AlertRequest;
import com.dorvivo.ride.android.api.request.AuthenticationRequest;
import com.dorvivo.ride.android.api.request.RideRequest;
import com.dorvivo.ride.android.api.response.AlertListResponse;
import com.dorvivo.ride.android.api.response.AlertResponse;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.api.response.RideResponse;
import com.dorvivo.ride.android.api.response.VehicleResponse;
import com.dorvivo.ride.android.server.RideBackendServer;

import it.restrung.rest.client.APICredentialsDelegate;
import it.restrung.rest.client.APIPostParams;
import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * For tests under Robolectric: the backend stand-in started, and APIService's client set up with
 * the test's context and pointed at it. stop() signs out and stops the server.
 */
public class Backend {

    public final RideBackendServer server;

    private final Context context;

    public Backend(Context context, APICredentialsDelegate credentialsDelegate) throws IOException {
        this.context = context;
        server = new RideBackendServer();
        APIService.get().init(context, credentialsDelegate);
        APIService.get().setEndpoint(server.getUrl());
    }

    /**
     * Puts in a rider with a Honda that has a device with an active subscription, and signs them
     * in through the API. Returns the vehicle's id.
     */
    public String signIn(String username, String password) {
        String vehicleId = server.addVehicle(server.addRider(username, password, "Test Rider"), "Honda", "CB500F", "356938035643809");
        authenticate(username, password);
        return vehicleId;
    }

    /**
     * Signs in, through the API, a rider put in before.
     */
    public ProfileResponse authenticate(String username, String password) {
        Call<ProfileResponse> call = new Call<>(context, ProfileResponse.class);
        APIService.get().authenticate(new AuthenticationRequest(username, password), call);
        return call.await();
    }

    /**
     * Puts in an alert through the API, to be told upon departure: a circle of the meters around
     * 45.5, 9.2, or with 0 meters a box; for the ride when rideId is given. Each recipient is an
     * e-mail address (with an @) or else a phone number, named as itself.
     */
    public AlertResponse addAlert(String rideId, String title, long meters, String... recipients) {
        AlertRequest request = new AlertRequest();
        request.setRideId(rideId);
        request.setTitle(title);
        request.setAlertTrigger("UPON_DEPARTURE");
        request.setLatitude(45.5);
        request.setLongitude(9.2);
        request.setMeters(meters);
        ArrayList<AlertContactRequest> contacts = new ArrayList<>();
        for (String recipient : recipients) {
            AlertContactRequest contact = new AlertContactRequest();
            contact.setAlertType(recipient.contains("@") ? "EMAIL" : "SMS");
            contact.setName(recipient);
            contact.setRecipient(recipient);
            contacts.add(contact);
        }
        request.setRecipients(contacts);
        Call<AlertResponse> call = new Call<>(context, AlertResponse.class);
        APIService.get().createAlert(request, call);
        return call.await();
    }

    /**
     * A ride of the vehicle, in progress since the start date, created through the API.
     */
    public RideResponse startRide(String vehicleId, String title, Date startDate) {
        RideRequest request = new RideRequest();
        request.setVehicleId(vehicleId);
        request.setTitle(title);
        request.setStartDate(startDate);
        request.setCurrentState(RideRequest.RideState.IN_PROGRESS);
        Call<RideResponse> call = new Call<>(context, RideResponse.class);
        APIService.get().createRide(request, call);
        return call.await();
    }

    /**
     * The ride as the server has it now.
     */
    public RideResponse ride(String rideId) {
        Call<RideResponse> call = new Call<>(context, RideResponse.class);
        APIService.get().getRide(rideId, call);
        return call.await();
    }

    /**
     * The rider's alerts as the server has them now.
     */
    public List<AlertResponse> alerts() {
        Call<AlertListResponse> call = new Call<>(context, AlertListResponse.class);
        APIService.get().getAlerts(call);
        return call.await().getAlerts();
    }

    /**
     * The vehicle as the server has it now.
     */
    public VehicleResponse vehicle(String vehicleId) {
        Call<VehicleResponse> call = new Call<>(context, VehicleResponse.class);
        APIService.get().getVehicle(vehicleId, call);
        return call.await();
    }

    /**
     * The post parameters of a multipart upload of a file of this type.
     */
    public static APIPostParams multipart(final String contentType) {
        return new APIPostParams() {
            @Override
            public boolean isMultipart() {
                return true;
            }

            @Override
            public String getContentType() {
                return contentType;
            }

            @Override
            public void onProgress(long total, int progress) {
            }
        };
    }

    public void stop() {
        APIService.get().logout(context);
        server.stop();
    }

    /**
     * A delegate that keeps what the call gave; await() and awaitError() run the main looper until
     * it came.
     */
    public static class Call<T> extends ContextAwareAPIDelegate<T> {

        private boolean done;
        private T results;
        private Throwable error;

        public Call(Context context, Class<T> targetClass) {
            super(context, targetClass);
        }

        @Override
        public void onResults(T results) {
            this.results = results;
            done = true;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            done = true;
        }

        private void waitForIt() {
            long deadline = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            assertTrue("no answer", done);
        }

        public T await() {
            waitForIt();
            if (error != null) {
                throw new AssertionError("onError: " + error.getMessage(), error);
            }
            return results;
        }

        public Throwable awaitError() {
            waitForIt();
            assertNotNull("onError expected", error);
            return error;
        }
    }
}
