/*
 * Exercises validation of the data plan for a signed-in rider whose bike has a device but no
 * active subscription. setUp seeds the bike with a device, turns its activeSubscription reading
 * off and registers one plan code before signing in. It also requires that start() opens
 * AddSubscriptionActivity. One test enters that code and expects the main screen and an active
 * subscription in the backend. The other enters an unregistered code and expects the error toast
 * and no new screen.
 */
package com.dorvivo.ride.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Validating the data plan, where the start takes a signed-in rider whose device has none.
 */
@RunWith(RobolectricTestRunner.class)
public class AddSubscriptionTest {

    private RideApp app;
    private String vehicle;
    private Activity addSubscription;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        app.completeOnboarding();
        vehicle = app.server.addVehicle(app.server.addRider("sub@example.com", "secret", "Sub Rider"), "Honda", "CB500F", "356938035643809");
        // With this reading false, the start lands on the subscription screen, as asserted below.
        app.server.setReading(vehicle, "activeSubscription", false);
        // Only this code is accepted; the refusal test types one that was never added.
        app.server.addPlanCode("RIDE-2024-0001");
        app.backend.authenticate("sub@example.com", "secret");
        addSubscription = app.start();
        assertEquals(AddSubscriptionActivity.class, addSubscription.getClass());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aValidPlanCodeGivesTheDeviceItsSubscriptionAndGoesOnToTheMainScreen() {
        app.type(R.id.add_subscription_text_id, "RIDE-2024-0001");
        app.click(R.id.add_subscription_done);

        assertEquals(MainActivity.class, app.follow().getClass());
        // The subscription flag is read from the backend record for the vehicle, not from the
        // app's cached profile.
        assertTrue(app.backend.vehicle(vehicle).getDeviceStatus().getActiveSubscription());
    }

    @Test
    public void aRefusedPlanCodeShowsItsErrorAndStays() {
        app.type(R.id.add_subscription_text_id, "RIDE-2024-9999");
        app.click(R.id.add_subscription_done);

        assertEquals(app.application.getString(R.string.errorValidatingSubcription), ShadowToast.getTextOfLatestToast());
        assertFalse(addSubscription.isFinishing());
        // A null next activity means the refused code started no screen.
        assertNull(shadowOf(app.application).getNextStartedActivity());
    }
}
