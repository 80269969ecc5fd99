/*
 * Tests LoginActivity, reached from the existing-user button on the screen for signed-out riders.
 * A rider with one vehicle is seeded on app.server. setUp types the e-mail, so each test only
 * enters a password. A correct password leads to the main screen and closes the login. A wrong one
 * shows the invalid-credentials dialog, whose negative button opens the reset-password page.
 */
package com.dorvivo.ride.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.api.APIService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Logging in with e-mail and password from the screen for signed-out riders.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private RideApp app;
    private Activity login;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        app.completeOnboarding();
        // addRider's result is passed to addVehicle, so the rider already has a bike when logging
        // in.
        app.server.addVehicle(app.server.addRider("lena@example.com", "secret", "Lena Rider"), "Honda", "CB500F", "356938035643809");
        app.start();
        app.click(R.id.select_user_existing_user);
        login = app.follow();
        assertEquals(LoginActivity.class, login.getClass());
        app.type(R.id.login_email_address, "lena@example.com");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aRiderLogsInAndGoesWhereTheStartWouldTakeThem() {
        app.type(R.id.login_password, "secret");
        app.click(R.id.login_send);

        // With a vehicle on the account, login leads to MainActivity and the login screen
        // finishes.
        assertEquals(MainActivity.class, app.follow().getClass());
        assertTrue(login.isFinishing());
        assertTrue(APIService.get().isAuthenticated());
    }

    @Test
    public void aWrongPasswordShowsTheInvalidCredentialsDialog() {
        app.type(R.id.login_password, "guess");
        app.click(R.id.login_send);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.application.getString(R.string.invalidCredentials), shadowOf(dialog).getTitle().toString());
        assertFalse(login.isFinishing());
        assertFalse(APIService.get().isAuthenticated());

        // The negative button opens the reset-password page; settle lets the click's work run
        // before the started intent is read.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        app.settle();
        assertEquals(app.application.getString(R.string.url_page_reset_password), shadowOf(app.application).getNextStartedActivity().getDataString());
    }
}
