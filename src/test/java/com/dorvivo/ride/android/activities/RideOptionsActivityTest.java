/*
 * Tests RideOptionsActivity, reached by tapping the newest ride in the log and then the detail
 * page's options button. Sharing by e-mail starts a chooser that wraps a mail intent with the
 * ride's title and link. Sharing on Twitter signs in with a test account, shows the tweet in an
 * editable dialog and records the edited text on the server. Google Earth opens its store page
 * while the package is missing, and opens a KML tour of the ride once it is installed. tearDown
 * clears the static Twitter test account before stopping the app, so it does not carry over to
 * other tests.
 */
package com.dorvivo.ride.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.api.response.RideResponse;
import com.twitter.signin.TwitterSignIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/**
 * Sharing a ride from its options page, reached from the ride log and the ride's detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class RideOptionsActivityTest {

    private RideApp app;
    /**
     * The ride created in setUp. Its link and long link are what the shared texts and the tour URL
     * are built from.
     */
    private RideResponse ride;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        // Started now, so it is the newest ride and comes first in the ride log.
        ride = app.backend.startRide(app.signIn(), "Sierra loop", new Date());
    }

    @After
    public void tearDown() {
        TwitterSignIn.setTestAccount(null, null);
        app.stop();
    }

    @Test
    public void shareByEmailOnTwitterAndAsAnEarthTour() throws Exception {
        Activity main = app.start();
        app.click(R.id.main_btnRide);
        ListView log = main.findViewById(R.id.ride_log_list);
        log.performItemClick(log.getChildAt(0), 0, 0);
        // follow() gives the detail page, and its options button starts the options page.
        app.follow().findViewById(R.id.ride_detail_btnOption).performClick();
        Activity options = app.follow();
        assertEquals(RideOptionsActivity.class, options.getClass());

        options.findViewById(R.id.ride_options_share_email).performClick();
        // getNextStartedActivity takes the oldest intent Robolectric recorded and removes it, so
        // each check reads the next one.
        Intent chooser = shadowOf(app.application).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real mail intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(options.getString(R.string.social_share_title), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Sierra loop"));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(ride.getLink()));

        // not linked to Twitter: signs in first, then shows the tweet for editing, then posts it
        TwitterSignIn.setTestAccount("tw1", "rider");
        options.findViewById(R.id.ride_options_share_twitter).performClick();
        app.settle();
        // The dialog appears only after sign-in, so the settle before this must have run.
        AlertDialog tweet = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = tweet.findViewById(R.id.dialog_new_note_txtNote);
        // Prefilled as the Twitter description, one space, then the ride's link.
        assertEquals(options.getString(R.string.social_share_description_twitter) + " " + ride.getLink(), text.getText().toString());
        // Changing the text checks that the edited tweet is what gets posted, not the prefilled
        // one.
        text.setText("Sierra at dawn " + ride.getLink());
        tweet.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        JSONObject share = app.server.getShares().get(0);
        assertEquals("Sierra at dawn " + ride.getLink(), share.getString("text"));
        // The share records the id of the Twitter account that signed in.
        assertEquals("tw1", share.getString("thirdPartyId"));
        assertEquals(options.getString(R.string.twitterShared), ShadowToast.getTextOfLatestToast());

        // without Google Earth, its store page; with it, its tour of the ride
        options.findViewById(R.id.ride_options_share_google_earth).performClick();
        assertEquals("market://details?id=com.google.earth", shadowOf(app.application).getNextStartedActivity().getDataString());
        PackageInfo earth = new PackageInfo();
        earth.packageName = RideOptionsActivity.GOOGLE_EARTH_PACKAGE;
        earth.applicationInfo = new ApplicationInfo();
        earth.applicationInfo.packageName = earth.packageName;
        // Once installed, the package manager reports the Earth package, and the next click takes
        // the tour path.
        shadowOf(options.getPackageManager()).installPackage(earth);
        options.findViewById(R.id.ride_options_share_google_earth).performClick();
        Intent tour = shadowOf(app.application).getNextStartedActivity();
        assertEquals("com.google.earth.EarthActivity", tour.getComponent().getClassName());
        // The tour URL is the long link with "ridedetail" changed to "ridetour" and "/tour.kml"
        // added. For example, …/ridedetail/7 becomes …/ridetour/7/tour.kml.
        assertEquals(ride.getLinkLong().replace("ridedetail", "ridetour") + "/tour.kml", tour.getDataString());
        assertEquals(RideOptionsActivity.GOOGLE_EARTH_KML_MIME_TYPE, tour.getType());
    }
}
