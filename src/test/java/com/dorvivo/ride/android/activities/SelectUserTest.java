/*
 * Tests the Facebook button on SelectUserActivity, with onboarding done and nobody signed in,
 * using a Facebook test session. A session whose id is linked to a rider on the server signs that
 * rider in and moves to MainActivity. An unknown id opens CreateAccountActivity filled from the
 * session, and sending it creates the account with the Facebook id linked. tearDown clears the
 * static session and test account so later tests start signed out of Facebook.
 */
package com.dorvivo.ride.android.activities;

import static com.dorvivo.ride.android.RideApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.response.ThirdPartyProfileResponse;
import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Signing in with Facebook from the screen for signed-out riders.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectUserTest {

    private RideApp app;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        // With onboarding done, start() lands on SelectUserActivity.
        app.completeOnboarding();
    }

    @After
    public void tearDown() {
        app.stop();
        Session.setActiveSession(null);
        Session.setTestAccount(null, null, null);
    }

    @Test
    public void aLinkedFacebookAccountSignsTheRiderIn() {
        String rider = app.server.addRider("fay@example.com", "secret", "Fay Rider");
        // A vehicle with a device, so this sign-in is not routed to adding a bike or a device.
        app.server.addVehicle(rider, "Honda", "CB500F", "356938035643809");
        // Links the rider to "fb-1", the id the test session below reports.
        app.server.linkAccount(rider, "facebook", "fb-1");
        Session.setTestAccount("fb-1", "Fay Rider", "fay@example.com");

        Activity select = app.start();
        app.click(R.id.select_user_facebook);
        assertEquals(MainActivity.class, app.follow().getClass());
        // The sign-in screen finishes, so back from main does not return to it.
        assertTrue(select.isFinishing());
        assertTrue(APIService.get().isAuthenticated());
    }

    @Test
    public void anUnknownFacebookAccountIsOfferedANewAccountFilledFromIt() {
        Session.setTestAccount("fb-2", "Finn Rider", "finn@example.com");
        app.start();
        app.click(R.id.select_user_facebook);
        Activity create = app.follow();
        assertEquals(CreateAccountActivity.class, create.getClass());
        assertEquals("Finn Rider", text(create, R.id.create_account_text_name));
        assertEquals("finn@example.com", text(create, R.id.create_account_text_email));

        // Only the password is typed; the name and e-mail came from the Facebook session.
        app.type(R.id.create_account_text_pass, "secret");
        app.click(R.id.create_account_send);
        assertEquals(AddMotoActivity.class, app.follow().getClass());
        ThirdPartyProfileResponse linked = APIService.get().getProfile(app.application).getThirdPartyAccounts().get(0);
        assertEquals("facebook", linked.getNetwork());
        assertEquals("fb-2", linked.getThirdPartyId());
    }
}
