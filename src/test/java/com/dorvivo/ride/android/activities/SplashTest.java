/*
 * Tests SplashActivity's rate prompt for a signed-in rider, with the run count and the voted flag
 * kept in PreferencesManager. runs() raises the stored count directly, and promptOnStart() starts
 * the app and checks that the splash shows the vote message. "Later" resets the count to 0.
 * "Cancel" sets voted, so later starts skip the splash prompt. "Vote" sets voted, opens the store
 * and finishes the splash, using a web store page when no store app is available. A splash
 * recreated within its time still starts MainActivity only once.
 */
package com.dorvivo.ride.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.utils.PreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The rate prompt on the splash, for a signed-in rider.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private RideApp app;
    private PreferencesManager preferences;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        app.signIn();
        preferences = PreferencesManager.getInstance(app.application);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void pastRateCountRunsTheRiderIsAskedToRateLaterStartsTheCountAgainCancelStopsAsking() {
        runs(app.application.getResources().getInteger(R.integer.rateCount));
        // At exactly rateCount runs the start still goes to main. The prompt comes on the
        // following start, which is why the later calls use rateCount + 1.
        assertEquals(MainActivity.class, app.start().getClass());

        AlertDialog prompt = promptOnStart();
        // The neutral button is "later": it starts the count from 0 and leaves voted false.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        app.settle();
        assertEquals(MainActivity.class, app.follow().getClass());
        assertEquals(0, preferences.getApplicationRunCount());
        assertFalse(preferences.getApplicationVoted());

        runs(app.application.getResources().getInteger(R.integer.rateCount) + 1);
        // Counting up again from 0 brings the prompt back, and the negative button now stops it
        // for good.
        promptOnStart().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        app.settle();
        assertEquals(MainActivity.class, app.follow().getClass());
        assertTrue(preferences.getApplicationVoted());
        // With voted set, the start goes to main even though the count is past rateCount.
        assertEquals(MainActivity.class, app.start().getClass());
    }

    @Test
    public void voteOpensTheStoreAndClosesTheSplash() {
        runs(app.application.getResources().getInteger(R.integer.rateCount) + 1);
        AlertDialog prompt = promptOnStart();
        // Taken before the click, to check this splash is finishing afterwards.
        Activity splash = app.current();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();

        Intent store = shadowOf(app.application).getNextStartedActivity();
        assertEquals("market://details?id=com.dorvivo.ride.android", store.getDataString());
        assertTrue(splash.isFinishing());
        // No second start, so the vote does not also move on to main.
        assertEquals(null, shadowOf(app.application).getNextStartedActivity());
        assertTrue(preferences.getApplicationVoted());
    }

    @Test
    public void withNoStoreTheVoteOpensTheStorePage() {
        runs(app.application.getResources().getInteger(R.integer.rateCount) + 1);
        AlertDialog prompt = promptOnStart();
        // After noStore() the market URI cannot be opened, so the vote falls back to the http
        // store page.
        app.noStore();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals("http://play.google.com/store/apps/details?id=com.dorvivo.ride.android", shadowOf(app.application).getNextStartedActivity().getDataString());
    }

    @Test
    public void aSplashRecreatedWithinItsTimeMovesOnOnce() {
        // setup() starts the splash timer and recreate() rebuilds the activity before it fires.
        Robolectric.buildActivity(SplashActivity.class).setup().recreate();
        // Moves the looper past the splash time so any pending move to main has run.
        ShadowLooper.idleMainLooper(app.application.getResources().getInteger(R.integer.splash_screen_time), TimeUnit.MILLISECONDS);
        app.settle();
        assertEquals(MainActivity.class.getName(), shadowOf(app.application).getNextStartedActivity().getComponent().getClassName());
        // Exactly one start of main, not one for each instance of the splash.
        assertEquals(null, shadowOf(app.application).getNextStartedActivity());
    }

    /**
     * Increments until the count reaches at least count; it does nothing if the count is already
     * there.
     */
    private void runs(int count) {
        while (preferences.getApplicationRunCount() < count) {
            preferences.incrementApplicationRunCount();
        }
    }

    private AlertDialog promptOnStart() {
        Activity splash = app.start();
        assertEquals(SplashActivity.class, splash.getClass());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt must be showing on the splash, not just created.
        assertTrue(prompt.isShowing());
        assertEquals(app.application.getString(R.string.voteMessage), shadowOf(prompt).getMessage().toString());
        return prompt;
    }
}
