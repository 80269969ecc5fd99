/*
 * Checks that logging out ends in the same signed-out state whether it starts from the settings or
 * from the clear button of a passcode lock shown over the settings. setUp signs in and starts on
 * MainActivity. It first checks that the stored push id matches the push manager's, so the empty
 * value checked later shows that logout cleared it. Both tests end with the shared assertion
 * helper.
 */
package com.dorvivo.ride.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.utils.PreferencesManager;
import com.urbanairship.push.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Logging out, from the settings or from the passcode lock.
 */
@RunWith(RobolectricTestRunner.class)
public class LogOutTest {

    private RideApp app;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        app.signIn();
        main = app.start();
        assertEquals(MainActivity.class, main.getClass());
        // The push id is known to be set here, so finding it empty after logout means logout
        // removed it.
        assertEquals(PushManager.shared().getPreferences().getPushId(), PreferencesManager.getInstance(app.application).getCurrentAPID());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void loggingOutFromTheSettingsLeavesTheRiderSignedOut() {
        app.click(R.id.main_btnOptions);
        app.follow();
        app.click(R.id.settings_logout);

        assertSignedOutOnTheSelectUserScreen();
    }

    @Test
    public void loggingOutFromThePasscodeLockOverTheSettingsLeavesTheRiderSignedOut() {
        // Setting a passcode and turning on the lock preference makes the app ask for the passcode
        // when a screen comes back.
        PreferencesManager.getInstance(app.application).setPassCode("1234");
        PreferenceManager.getDefaultSharedPreferences(app.application).edit().putBoolean("prf_passcode_lock", true).commit();
        app.click(R.id.main_btnOptions);
        // comeBack on the settings screen brings up PassCodeActivity, which the next follow
        // returns.
        app.comeBack(app.follow(), 6000);
        assertEquals(PassCodeActivity.class, app.follow().getClass());
        // The clear button on the passcode screen logs the rider out.
        app.click(R.id.passcode_btn_clear);

        assertSignedOutOnTheSelectUserScreen();
        // getBoolean defaults to true, so only a lock preference that logout explicitly set to
        // false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app.application).getBoolean("prf_passcode_lock", true));
    }

    /**
     * Push unregistered, session cleared, and the screen for signed-out riders with none of the
     * rider's screens left behind it.
     */
    private void assertSignedOutOnTheSelectUserScreen() {
        Activity selectUser = app.follow();
        assertEquals(SelectUserActivity.class, selectUser.getClass());
        // Every activity the app started must be finishing except the select-user screen, so back
        // cannot return to a signed-in screen.
        for (Activity screen : app.screens) {
            assertTrue(screen + " is left", screen == selectUser || screen.isFinishing());
        }
        assertEquals("", PreferencesManager.getInstance(app.application).getCurrentAPID());
        assertFalse(APIService.get().isAuthenticated());
        assertNull(APIService.get().getProfile(app.application));
        assertNull(PreferencesManager.getInstance(app.application).getAPIToken());
    }
}
