/*
 * Checks the onboarding screen on two paths: started with no one signed in, and reopened from the
 * settings after a sign-in. The page count comes from the onboarding_title string array, and on
 * each page exactly the matching indicator icon is selected. On the first path, done stores
 * prf_onboarding_completed and starts SelectUserActivity; from the settings, done only finishes.
 */
package com.dorvivo.ride.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Onboarding, on the first run and from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private RideApp app;

    @Before
    public void setUp() throws Exception {
        // No signIn here, and app.start() is expected to show the onboarding screen.
        app = new RideApp();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void theRiderPagesThroughAndDoneStoresItAndGoesOn() {
        Activity onboarding = app.start();
        ViewPager pager = (ViewPager) onboarding.findViewById(R.id.pager);
        ViewGroup indicator = (ViewGroup) onboarding.findViewById(R.id.indicator);
        int pages = onboarding.getResources().getStringArray(R.array.onboarding_title).length;
        assertEquals(pages, pager.getAdapter().getCount());
        for (int page = 0; page < pages; page++) {
            pager.setCurrentItem(page);
            for (int icon = 0; icon < pages; icon++) {
                assertEquals(icon == page, indicator.getChildAt(icon).isSelected());
            }
        }
        // The loop leaves the pager on its last page, so Back goes one page back: with 4 pages,
        // from index 3 to index 2, which is pages - 2.
        onboarding.onBackPressed();
        assertEquals(pages - 2, pager.getCurrentItem());

        onboarding.findViewById(R.id.onboarding_done_button).performClick();
        app.settle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app.application).getBoolean("prf_onboarding_completed", false));
        assertEquals(SelectUserActivity.class, app.follow().getClass());
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void openedFromTheSettingsDoneOnlyCloses() {
        app.signIn();
        // Signed in, the start goes to the main screen, and its options button opens the settings.
        app.start().findViewById(R.id.main_btnOptions).performClick();
        app.clickPreference((PreferenceActivity) app.follow(), "prf_onboarding");
        Activity onboarding = app.follow();
        assertEquals(OnboardingActivity.class, onboarding.getClass());

        onboarding.findViewById(R.id.onboarding_done_button).performClick();
        app.settle();
        assertTrue(onboarding.isFinishing());
        // From the settings, done finishes the screen without starting any other.
        assertNull(shadowOf(app.application).getNextStartedActivity());
    }
}
