/*
 * Sets a passcode from the settings and checks that it is asked for when the rider comes back. The
 * edit screen asks for a new code, then for it again; a mismatch shows a toast and returns to the
 * first prompt. The code is then saved in prf_passcode_lock. The lock screen stays open on a wrong
 * code and finishes on the right one. enter types each code through the DIGITS keypad table.
 */
package com.dorvivo.ride.android.activities;

import static com.dorvivo.ride.android.RideApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The passcode lock: set from the settings, asked for when the rider comes back to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PassCodeTest {

    /**
     * Indexed by digit value, so DIGITS[d] is the button for digit d.
     */
    private static final int[] DIGITS = {R.id.passcode_btn_0, R.id.passcode_btn_1, R.id.passcode_btn_2, R.id.passcode_btn_3,
            R.id.passcode_btn_4, R.id.passcode_btn_5, R.id.passcode_btn_6, R.id.passcode_btn_7, R.id.passcode_btn_8, R.id.passcode_btn_9};

    private RideApp app;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        app.signIn();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aRiderSetsAPasscodeAndIsAskedForItWhenComingBackAfterMoreThanFiveSeconds() {
        Activity main = app.start();
        app.click(R.id.main_btnOptions);
        PreferenceActivity settings = (PreferenceActivity) app.follow();
        app.clickPreference(settings, "prf_passcode_lock");
        Activity edit = app.follow();
        assertEquals(PassCodeActivity.class, edit.getClass());
        assertEquals(app.application.getString(R.string.writeNewPassCode), text(edit, R.id.passcode_text_top));
        enter("1234");
        assertEquals(app.application.getString(R.string.repeatNewPassCode), text(edit, R.id.passcode_text_top));
        // 1243 differs from 1234, so the repeat fails and the flow starts over.
        enter("1243");
        assertEquals(app.application.getString(R.string.wrongRepeatPassCode), ShadowToast.getTextOfLatestToast());
        assertEquals(app.application.getString(R.string.writeNewPassCode), text(edit, R.id.passcode_text_top));
        enter("1234");
        enter("1234");
        assertEquals(app.application.getString(R.string.changedPassCode), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app.application).getBoolean("prf_passcode_lock", false));
        settings.findViewById(R.id.settings_back).performClick();

        // The test's name puts the threshold at five seconds, so 3000 ms stays under it and starts
        // nothing, while 6000 ms goes over and opens the lock.
        app.comeBack(main, 3000);
        assertNull(shadowOf(app.application).getNextStartedActivity());
        app.comeBack(main, 6000);
        Activity lock = app.follow();
        assertEquals(PassCodeActivity.class, lock.getClass());
        // A wrong code shows the toast and leaves the lock screen open.
        enter("4321");
        assertEquals(app.application.getString(R.string.wrongPassCode), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        enter("1234");
        assertTrue(lock.isFinishing());
    }

    /**
     * Types the code on the keypad and presses OK.
     */
    private void enter(String code) {
        for (char digit : code.toCharArray()) {
            // digit - '0' turns '7' into index 7; any non-digit character would give an index
            // outside 0 to 9 and throw.
            app.click(DIGITS[digit - '0']);
        }
        app.click(R.id.passcode_btn_ok);
    }
}
