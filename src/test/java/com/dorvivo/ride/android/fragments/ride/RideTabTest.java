/*
 * Drives the Ride tab through a whole app built by RideApp, which starts signed in with one
 * vehicle; setUp gives that vehicle a location and gives the weather server conditions for any
 * place. Each test opens the tab from the app's start and steps to the next page with
 * moveChildTab. It then acts through clicks and checks both the labels on screen and the ride as
 * the backend keeps it. The main looper is advanced by hand wherever the screen waits on time: the
 * elapsed-time clock, the status poll and the counters' pulse.
 */
package com.dorvivo.ride.android.fragments.ride;

import static com.dorvivo.ride.android.RideApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.aviary.android.feather.FeatherActivity;
import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.activities.MainActivity;
import com.dorvivo.ride.android.activities.RideDetailActivity;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.Backend;
import com.dorvivo.ride.android.api.request.RideRequest;
import com.dorvivo.ride.android.api.response.RideResponse;
import com.dorvivo.ride.android.utils.PreferencesManager;
import com.twitter.signin.TwitterSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The Ride tab's new-ride and ride-in-progress pages, from the app's start, on the backend and
 * weather stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RideTabTest {

    private RideApp app;
    /**
     * Holds the id signIn returns; rides are started on this vehicle and setUp places it on the
     * map.
     */
    private String vehicle;
    /**
     * Set by openRideTab and replaced when the activity is recreated, so it always points at the
     * activity currently shown.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        vehicle = app.signIn();
        // Places the vehicle at 40.4168, -3.7038; the note and photo in noteAndPhotoFromTheGallery
        // take their latitude and longitude from this fix.
        app.server.addLocation(vehicle, 40.4168, -3.7038, 0, "N");
        // Current weather is 68 °F / 20 °C, and the first forecast day is Chance of Rain with a
        // high of 71 °F / 21.7 °C and a low of 52 °F / 11.1 °C. The new-ride page shows the 68 and
        // the status page shows the conditions text.
        app.weather.weatherAnywhere().conditions("http://icons/k/clear.gif", 68, 20)
                .forecastDay("Chance of Rain", "http://icons/k/chancerain.gif", 71, 21.7, 52, 11.1);
    }

    @After
    public void tearDown() {
        // Clears the Twitter test account, so the first sign-in in a later test fails, as
        // startARideSharedOnTwitter expects.
        TwitterSignIn.setTestAccount(null, null);
        app.stop();
    }

    /** The Ride tab from the app's start; with a ride in progress, its status page shows. */
    private void openRideTab() {
        main = (MainActivity) app.start();
        app.click(R.id.main_btnRide);
    }

    /** The tab's next page, as a tap on the title bar shows it. */
    private void nextPage() {
        // Moves one page forward; settle lets the page finish loading before the assertions read
        // it.
        main.moveChildTab(1);
        app.settle();
    }

    /** Lets the counters' pulse animation end. */
    private void animate() {
        // Half a second of looper time runs the pulse to its end, so the counter's text is final
        // when it is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void startARideSharedOnTwitter() {
        openRideTab();
        // With no ride in progress the tab opens on its log page, and the new-ride page is one
        // step on.
        assertEquals(main.getString(R.string.tab_ride_log_title), text(main, R.id.main_lblTitleFramgmentActive));
        nextPage();
        assertEquals(main.getString(R.string.tab_ride_new_title), text(main, R.id.main_lblTitleFramgmentActive));
        // The title field is prefilled with today's date in the MMM d, yyyy pattern, so the
        // expected value is formatted when the test runs.
        assertEquals(new SimpleDateFormat("MMM d, yyyy").format(new Date()), text(main, R.id.ride_new_txtTitle));
        assertEquals("68 °F", text(main, R.id.ride_new_lblTemp));
        ((EditText) main.findViewById(R.id.ride_new_txtTitle)).setText("Sierra loop");
        ((EditText) main.findViewById(R.id.ride_new_txtDescription)).setText("Up and down");

        // not linked yet: checking the box signs in to Twitter and links the account; a failed
        // sign-in leaves it unchecked
        CheckBox twitter = main.findViewById(R.id.ride_new_chkTwitter);
        twitter.performClick();
        app.settle();
        assertFalse(twitter.isChecked());
        // With a test account set, the same click signs in, links the account and leaves the box
        // checked.
        TwitterSignIn.setTestAccount("tw1", "rider");
        twitter.performClick();
        app.settle();
        assertTrue(twitter.isChecked());
        assertEquals(main.getString(R.string.just) + " Twitter", text(main, R.id.ride_new_lblSocialNetworks));

        // Starting the ride switches the tab to the status page, whose forecast label reads the
        // first forecast day's conditions.
        app.click(R.id.ride_new_btnStartRide);
        assertEquals(main.getString(R.string.tab_ride_status_title), text(main, R.id.main_lblTitleFramgmentActive));
        assertEquals("Forecast: Chance of Rain", text(main, R.id.ride_status_lblForecast));
        // Reads the active ride back through the app's own API client; await blocks until the
        // reply arrives, so the fields checked next are what the backend stored.
        Backend.Call<RideResponse> active = new Backend.Call<>(app.application, RideResponse.class);
        APIService.get().getActiveRide(active);
        RideResponse ride = active.await();
        assertEquals("Sierra loop", ride.getTitle());
        assertEquals("Up and down", ride.getDescription());
        assertTrue(ride.getShareProgressToTwitter());
        assertEquals(RideRequest.RideState.IN_PROGRESS, ride.getCurrentState());
        // Checking the box also added Twitter as the profile's first third-party account.
        assertEquals("twitter", APIService.get().getProfile(app.application).getThirdPartyAccounts().get(0).getNetwork());
    }

    @Test
    public void rideInProgressTicksPollsPausesAndStops() throws Exception {
        // This saved choice is what leaves the Twitter box checked when the new-ride page returns
        // after the stop.
        PreferencesManager.getInstance(app.application).setShareInTwitterNewRide(true);
        // The ride is started directly on the backend, so the tab's next page is the status page
        // of a ride in progress.
        String ride = app.backend.startRide(vehicle, "Coast", new Date()).getId();
        openRideTab();
        nextPage();
        assertEquals(main.getString(R.string.tab_ride_status_title), text(main, R.id.main_lblTitleFramgmentActive));
        assertEquals("Forecast: Chance of Rain", text(main, R.id.ride_status_lblForecast));
        String elapsed = text(main, R.id.ride_status_lblElapsedTime);
        // The sleep lets more than a second of real time pass, and idling a second of looper time
        // runs the tick that rewrites the label.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertNotEquals(elapsed, text(main, R.id.ride_status_lblElapsedTime));

        // recreated by the system, the page fetches the ride and shows its time; the old page's
        // clock stops
        TextView oldClock = main.findViewById(R.id.ride_status_lblElapsedTime);
        // The old label's text is read only after the recreation; it must stay the same over the
        // next second.
        main = (MainActivity) app.recreate(main);
        elapsed = oldClock.getText().toString();
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(elapsed, oldClock.getText().toString());
        assertNotEquals("", text(main, R.id.ride_status_lblElapsedTime));
        // The recreated activity is walked back to the status page before the poll is checked.
        app.click(R.id.main_btnRide);
        nextPage();

        // the device logs a stretch of the ride; the next poll shows it
        String segment = app.server.addRideSegment(ride, 40.4168, -3.7038, 40.4368, -3.7038);
        // The event's 88, converted from km/h to mph (88 / 1.609 ≈ 54.7), gives the top speed of
        // 55 shown below.
        app.server.addRideEvent(ride, segment, 40.43, -3.7038, 88, "N");
        // Idles exactly one poll period, taken from the integer resource, so the page's refresh
        // fires; settle lets the fetch it starts complete.
        ShadowLooper.idleMainLooper(main.getResources().getInteger(R.integer.ride_status_refresh_poll_duration), TimeUnit.MILLISECONDS);
        app.settle();
        assertEquals("1.38", text(main, R.id.ride_status_lblDistance));
        assertEquals("55", text(main, R.id.ride_status_lblTopSpeed));

        // One button both pauses and resumes: each click flips the backend state and switches the
        // label between the resume and pause strings.
        app.click(R.id.ride_status_llBtnPauseRide);
        assertEquals(RideRequest.RideState.PAUSED, app.backend.ride(ride).getCurrentState());
        assertEquals(main.getString(R.string.resumeRideUpper), text(main, R.id.ride_status_lblPause));
        app.click(R.id.ride_status_llBtnPauseRide);
        assertEquals(RideRequest.RideState.IN_PROGRESS, app.backend.ride(ride).getCurrentState());
        assertEquals(main.getString(R.string.pauseRideUpper), text(main, R.id.ride_status_lblPause));

        // Stopping sets the backend state, opens the ride's detail screen with its id, and returns
        // the tab to a fresh new-ride page.
        app.click(R.id.ride_status_btnStoptRide);
        assertEquals(RideRequest.RideState.STOPPED, app.backend.ride(ride).getCurrentState());
        Activity detail = app.follow();
        assertEquals(RideDetailActivity.class, detail.getClass());
        assertEquals(ride, detail.getIntent().getStringExtra(RideDetailActivity.ID_EXTRA_RIDE_ID));
        assertEquals(main.getString(R.string.tab_ride_new_title), text(main, R.id.main_lblTitleFramgmentActive));
        assertEquals(new SimpleDateFormat("MMM d, yyyy").format(new Date()), text(main, R.id.ride_new_txtTitle));
        // the saved sharing choice stands
        assertTrue(((CheckBox) main.findViewById(R.id.ride_new_chkTwitter)).isChecked());
        assertEquals(main.getString(R.string.just) + " Twitter", text(main, R.id.ride_new_lblSocialNetworks));
    }

    /** Under native graphics, as the start runs, decoding the photo needs java.io opened. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void noteAndPhotoFromTheGallery() throws Exception {
        // The ride is started on the backend so the tab opens straight onto a status page with
        // note and photo buttons.
        String ride = app.backend.startRide(vehicle, "Coast", new Date()).getId();
        openRideTab();
        nextPage();

        // a note that does not reach the server says so
        app.connect(false);
        app.click(R.id.ride_status_llBtnAddNote);
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.dialog_new_note_txtNote)).setText("Lost");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals(main.getString(R.string.noConnection), ShadowToast.getTextOfLatestToast());
        app.connect(true);

        app.click(R.id.ride_status_llBtnAddNote);
        note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.dialog_new_note_txtNote)).setText("Fuel at the pass");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        // The counter's pulse must finish before its text is read.
        animate();
        assertEquals("1", text(main, R.id.ride_status_counterAddNote));
        assertEquals("Fuel at the pass", app.backend.ride(ride).getNotes().get(0).getNote());
        // The note carries the latitude of the vehicle's fix from setUp.
        assertEquals(40.4168, app.backend.ride(ride).getNotes().get(0).getLatitude(), 0);

        // a photo picked in the gallery goes through the photo editor and is uploaded
        app.click(R.id.ride_status_llBtnAddPhoto);
        // Item 1 of the photo source dialog is the gallery, as the pick intent started next shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(app.application).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Writes a real picture file for the gallery result to point at.
        File picked = RideApp.picture(new File(Environment.getExternalStorageDirectory(), "picked.jpg"));
        Uri image = Uri.parse("content://gallery/images/7");
        // Queries on the image URI get this cursor: moveToFirst reports a row and getString
        // returns the file's path for any column, so the app resolves the URI to picked.jpg.
        shadowOf(main.getContentResolver()).setCursor(image, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return picked.getPath();
            }

            @Override
            public void close() {
            }
        });
        // Hands back RESULT_OK with the image URI, as the gallery would on a pick.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
        app.settle();
        // The picked photo opens the photo editor first.
        Activity editor = app.follow();
        assertEquals(FeatherActivity.class, editor.getClass());
        // Returning from the editor uploads the photo; both the counter and the backend then show
        // one photo, with the longitude from setUp.
        app.back(main, editor);
        animate();
        assertEquals("1", text(main, R.id.ride_status_counterAddPhoto));
        RideResponse uploaded = app.backend.ride(ride);
        assertEquals(1, uploaded.getPhotos().size());
        assertEquals(-3.7038, uploaded.getPhotos().get(0).getLongitude(), 0);
    }
}
