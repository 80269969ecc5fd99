/*
 * Checks, in one test, which screen app.start() lands on as the rider's state changes step by
 * step. The steps are: onboarding not done, done but signed out, signed in with no vehicle, a
 * vehicle with no device, a device without an active subscription, and fully set up. Each step
 * builds on the previous one by signing in a new rider or changing a server reading, so the order
 * matters.
 */
package com.dorvivo.ride.android.activities;

import static org.junit.Assert.assertEquals;

import com.dorvivo.ride.android.RideApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start's routing through RideApplication, from the splash, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    private RideApp app;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void startsOnTheScreenForTheRidersState() {
        assertEquals(OnboardingActivity.class, app.start().getClass());
        app.completeOnboarding();
        assertEquals(SelectUserActivity.class, app.start().getClass());

        app.server.addRider("nobike@example.com", "secret", "No Bike");
        app.backend.authenticate("nobike@example.com", "secret");
        // This rider has no vehicle.
        assertEquals(AddMotoActivity.class, app.start().getClass());

        String rider = app.server.addRider("nodevice@example.com", "secret", "No Device");
        // A vehicle with a null device.
        app.server.addVehicle(rider, "Honda", "CB500F", null);
        app.backend.authenticate("nodevice@example.com", "secret");
        assertEquals(AddDeviceActivity.class, app.start().getClass());

        rider = app.server.addRider("noplan@example.com", "secret", "No Plan");
        String vehicle = app.server.addVehicle(rider, "Honda", "CB500F", "356938035643809");
        // A device whose activeSubscription reading is false.
        app.server.setReading(vehicle, "activeSubscription", false);
        app.backend.authenticate("noplan@example.com", "secret");
        assertEquals(AddSubscriptionActivity.class, app.start().getClass());

        // Only the server reading changes, with no new sign-in, so the routing reads the
        // subscription again on each start.
        app.server.setReading(vehicle, "activeSubscription", true);
        assertEquals(MainActivity.class, app.start().getClass());
    }
}
