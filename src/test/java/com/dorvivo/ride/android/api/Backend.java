package com.dorvivo.ride.android.api;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorvivo.ride.android.api.request.AuthenticationRequest;
import com.dorvivo.ride.android.api.request.RideRequest;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.api.response.RideResponse;
import com.dorvivo.ride.android.server.RideBackendServer;

import it.restrung.rest.client.APICredentialsDelegate;
import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.io.IOException;
import java.util.Date;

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
        Call<ProfileResponse> call = new Call<>(context, ProfileResponse.class);
        APIService.get().authenticate(new AuthenticationRequest(username, password), call);
        call.await();
        return vehicleId;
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
