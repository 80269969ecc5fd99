/*
 * Tests CreateAccountActivity in its two modes: signing up from the screen for signed-out riders,
 * and editing the profile opened from the settings. setUp only completes onboarding, so every test
 * starts signed out, and the edit test signs in itself before starting. Each test checks what the
 * screen does (next activity, toast, finishing) and also the session through APIService and
 * PreferencesManager. A pass therefore also shows the profile and session state, beyond what the
 * screen displayed.
 */
package com.dorvivo.ride.android.activities;

import static com.dorvivo.ride.android.RideApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceActivity;
import android.view.View;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.utils.PreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Creating an account from the screen for signed-out riders, and editing it from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {

    private RideApp app;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        // Onboarding is completed without signing in, so start opens the screen with the
        // create-account button.
        app.completeOnboarding();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aNewRiderSignsUpWithAPhotoAndGoesOnToAddTheirBike() throws Exception {
        app.start();
        app.click(R.id.select_user_create_account);
        // follow returns the activity started by the last click; asserting its class proves the
        // button led to the sign-up screen.
        assertEquals(CreateAccountActivity.class, app.follow().getClass());
        fillIn("Nora Rider", "nora@example.com", "secret");
        app.type(R.id.create_account_text_phone, "555 0100");
        // A photo is taken before sending, so the stored profile must come back with a non-null
        // photo.
        app.takePhoto(R.id.create_account_camera);
        app.click(R.id.create_account_send);

        // A successful sign-up moves on to AddMotoActivity, not to the main screen.
        assertEquals(AddMotoActivity.class, app.follow().getClass());
        ProfileResponse profile = APIService.get().getProfile(app.application);
        assertEquals("Nora Rider", profile.getName());
        assertEquals("555 0100", profile.getPhone());
        assertNotNull(profile.getPhoto());
        assertTrue(APIService.get().isAuthenticated());
        // The e-mail typed at sign-up is remembered as the last login.
        assertEquals("nora@example.com", PreferencesManager.getInstance(app.application).getLastUserLogin());
    }

    @Test
    public void aNewAccountWithoutPasswordIsRefused() {
        app.start();
        app.click(R.id.select_user_create_account);
        Activity create = app.follow();
        // Every other field is valid, so the refusal can only come from the empty password.
        fillIn("Nora Rider", "nora@example.com", "");
        app.click(R.id.create_account_send);

        assertEquals(app.application.getString(R.string.invalidDataField), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        // No activity started and no session: the refusal happens before any account is created.
        assertNull(shadowOf(app.application).getNextStartedActivity());
        assertFalse(APIService.get().isAuthenticated());
    }

    @Test
    public void openedFromTheSettingsItEditsTheProfile() {
        // Signing in before start makes the app open on the main screen, where the options button
        // is.
        app.signIn();
        app.start();
        app.click(R.id.main_btnOptions);
        // The account entry is reached by its preference key inside the settings activity that the
        // options button opened.
        app.clickPreference((PreferenceActivity) app.follow(), "prf_account_settings");
        Activity edit = app.follow();
        assertEquals(CreateAccountActivity.class, edit.getClass());
        // In edit mode the password field is hidden and the name is prefilled from the signed-in
        // profile.
        assertEquals(View.GONE, edit.findViewById(R.id.create_account_text_pass).getVisibility());
        assertEquals("Test Rider", text(edit, R.id.create_account_text_name));

        app.type(R.id.create_account_text_name, "Edna Rider");
        app.click(R.id.create_account_send);
        assertEquals(app.application.getString(R.string.updatedAccount), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // The profile is read after the screen finished, so the new name must already be stored.
        assertEquals("Edna Rider", APIService.get().getProfile(app.application).getName());
    }

    /**
     * Types name, e-mail and password in that order. An empty string is typed too, leaving that
     * field empty.
     */
    private void fillIn(String name, String email, String password) {
        app.type(R.id.create_account_text_name, name);
        app.type(R.id.create_account_text_email, email);
        app.type(R.id.create_account_text_pass, password);
    }
}
