/*
 * Drives the main screen through a RideApp that setUp builds fresh with a signed-in rider and
 * tearDown stops. The first test walks the three tab buttons and checks each page with assertPage.
 * It then uses touch to tap and drag on the title bar, and switches the connectivity shadow off
 * and on to show and hide the banner. The second test sends status-bar commands through command,
 * which opens the dialog, presses a button and hands the command screen's result back to main. The
 * last two tests advance the main looper by the poll interval from resources to drive the periodic
 * refresh.
 */
package com.dorvivo.ride.android.activities;

import static com.dorvivo.ride.android.RideApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.api.APIService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The main screen: its tabs and their pages, the title bar, the status bar and the connectivity
 * banner, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Built anew in every setUp, so no screen or server state carries over from one test to the
     * next.
     */
    private RideApp app;
    /**
     * Id that app.signIn() returns; the refresh test adds server events to this vehicle.
     */
    private String vehicle;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        vehicle = app.signIn();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void tabsPagesTitleBarAndBanners() {
        // The screen opens on the bike tab with no edit button and the first paginator dot lit.
        Activity main = app.start();
        assertPage(main, R.id.main_btnMoto, "My bike", null, 0);
        assertEquals("Theft-only tracking", text(main, R.id.main_lblStateConnection));

        app.click(R.id.main_btnRide);
        assertPage(main, R.id.main_btnRide, "Ride log", "Filter", 0);
        app.click(R.id.main_btnRider);
        assertPage(main, R.id.main_btnRider, "My rides", null, 0);
        app.click(R.id.main_btnMoto);
        assertPage(main, R.id.main_btnMoto, "My bike", null, 0);

        // a tap on the title shows the next page; a drag up maximizes, Back minimizes
        View title = main.findViewById(R.id.main_llTitleFragmentActive);
        // Down and up both at y 100, 50 ms apart, give no vertical movement, so this counts as a
        // tap; it moves the bike tab to page index 1, "Alerts".
        touch(title, MotionEvent.ACTION_DOWN, 100, 0);
        touch(title, MotionEvent.ACTION_UP, 100, 50);
        ShadowLooper.idleMainLooper();
        assertPage(main, R.id.main_btnMoto, "Alerts", "Create", 1);
        View header = main.findViewById(R.id.main_llHeader);
        // Drag from y 300 down the timeline to y 10 at 1200 ms, an upward sweep of 290 pixels; a
        // negative header translation afterwards shows the screen maximized.
        touch(title, MotionEvent.ACTION_DOWN, 300, 100);
        touch(title, MotionEvent.ACTION_MOVE, 150, 400);
        touch(title, MotionEvent.ACTION_MOVE, 10, 800);
        touch(title, MotionEvent.ACTION_UP, 10, 1200);
        // One second of looper time lets the header animation finish before its translation is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(header.getTranslationY() < 0);
        // Back restores translation 0 instead of leaving, which the isFinishing check below
        // confirms.
        main.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, header.getTranslationY(), 0);
        assertTrue(!main.isFinishing());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network can be put back after no connection is simulated.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The activity learns of the change through this broadcast, so one is sent after each
        // shadow change.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_connection_status).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, main.findViewById(R.id.main_connection_status).getVisibility());
    }

    @Test
    public void commandsFromTheStatusBar() {
        Activity main = app.start();

        // Each call checks the dialog button's label before pressing it and then checks the state
        // line the change produced.
        command(main, R.id.early_warning_theft_only_mode, "Turn on early alert mode");
        assertEquals("Early alert mode on", text(main, R.id.main_lblStateConnection));
        assertEquals("Done: the device confirmed the change", ShadowToast.getTextOfLatestToast());
        command(main, R.id.early_warning_report_theft, "Report theft");
        // Reporting theft appends a four-digit PIN to the state, so the text is matched by
        // pattern, not compared.
        assertTrue(text(main, R.id.main_lblStateConnection).matches("Emergency mode on · PIN \\d{4}"));
        command(main, R.id.early_warning_report_theft, "Report vehicle found");
        command(main, R.id.early_warning_theft_only_mode, "Turn off early alert mode");
        assertEquals("Theft-only tracking", text(main, R.id.main_lblStateConnection));
        // A null label skips the label check for buttons whose text is not asserted.
        command(main, R.id.early_warning_transport_mode, null);
        assertEquals("Transport mode on", text(main, R.id.main_lblStateConnection));
        command(main, R.id.early_warning_siren, null);
        // For the siren the check is on the pending siren-on flag of the active vehicle, in the
        // profile APIService holds.
        assertTrue(APIService.get().getProfile(main).getActiveVehicle().getDeviceStatus().isPendingSirenOnRequest());
    }

    /**
     * Taps the status bar and the dialog's button (checking its label), and hands the result of
     * the command screen back.
     */
    private void command(Activity main, int button, String label) {
        // The status bar is the earlyWarning container; clicking it opens the command dialog once
        // the looper runs.
        main.findViewById(R.id.main_earlyWarningContainer).performClick();
        ShadowLooper.idleMainLooper();
        TextView buttonView = ShadowDialog.getLatestDialog().findViewById(button);
        if (label != null) {
            assertEquals(label, buttonView.getText().toString());
        }
        buttonView.performClick();
        // The button is expected to have started UpdateDeviceStatusActivity. After settle, that
        // activity must already have finished with RESULT_OK.
        Activity update = app.follow();
        app.settle();
        assertEquals(UpdateDeviceStatusActivity.class, update.getClass());
        assertTrue(update.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        // Hands the finished activity's result back to main; afterwards the command dialog must no
        // longer be showing.
        app.back(main, update);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pollingKeepsTheActiveBikeFirst() {
        // A second rider with two vehicles; the first one added must still be the active vehicle
        // after a poll.
        String rider = app.server.addRider("two@example.com", "secret", "Two Bikes");
        String first = app.server.addVehicle(rider, "Honda", "CB500F", "356938035643810");
        app.server.addVehicle(rider, "Honda", "CBR600RR", "356938035643811");
        app.backend.authenticate("two@example.com", "secret");
        Activity main = app.start();
        // Advancing the looper by the poll interval from resources makes a refresh come due.
        int poll = main.getResources().getInteger(R.integer.alert_refresh_poll_duration);
        ShadowLooper.idleMainLooper(poll, TimeUnit.MILLISECONDS);
        app.settle();
        assertEquals(first, APIService.get().getProfile(main).getActiveVehicle().getId());
    }

    @Test
    public void aRefreshAnsweredAfterThePauseStartsNoPolling() {
        // pause runs inside the block, so it happens before the server can answer the refresh that
        // setup() issued.
        synchronized (app.server) { // holds the answer to the refresh until the screen is paused
            // setup() runs create, start and resume, which issues the first refresh.
            Robolectric.buildActivity(MainActivity.class).setup().pause();
        }
        // Once the lock is released, settle lets the held answer arrive after the pause.
        app.settle();
        // The new event gives a poll something to report. Activities started earlier are cleared,
        // so any activity started from now on would come from polling.
        app.server.addVehicleEvent(vehicle, "Tilt_Alert");
        shadowOf(app.application).clearNextStartedActivities();
        ShadowLooper.idleMainLooper(app.application.getResources().getInteger(R.integer.alert_refresh_poll_duration), TimeUnit.MILLISECONDS);
        app.settle();
        assertNull(shadowOf(app.application).getNextStartedActivity());
    }

    /**
     * Checks one page. The tab button must be selected and the title must match. The edit button
     * is hidden when edit is null and otherwise shown with that label. Only the dot at index dot
     * may use the selected drawable.
     */
    private void assertPage(Activity main, int button, String title, String edit, int dot) {
        assertTrue(main.findViewById(button).isSelected());
        assertEquals(title, text(main, R.id.main_lblTitleFramgmentActive));
        View editButton = main.findViewById(R.id.main_btnTitle);
        assertEquals(edit == null ? View.GONE : View.VISIBLE, editButton.getVisibility());
        if (edit != null) {
            assertEquals(edit, ((TextView) editButton).getText().toString());
        }
        LinearLayout dots = main.findViewById(R.id.main_paginatorContainer);
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Dots are told apart by the drawable resource their image was created from.
            assertEquals(i == dot ? R.drawable.menu_paginator_selected : R.drawable.menu_paginator_default,
                    shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * The down time is the current uptime and the event time is at ms later, so a gesture's timing
     * comes from its at values; x is fixed at 100.
     */
    private static void touch(View view, int action, float y, long at) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + at, action, 100, y, 0));
    }
}
