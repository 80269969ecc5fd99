/*
 * Checks the critical alert screen in three cases: an unacknowledged critical event found at
 * start, a push opened from its notification, and a direct launch for a rider with no bike. setUp
 * signs a rider in through signIn and keeps the vehicle id it returns, on which the first test
 * seeds its event. The tests hold the alert and main screens, click on them directly and idle the
 * main looper so that posted work runs before anything is read. When a screen on top finishes,
 * back() hands control to the screen below.
 */
package com.dorvivo.ride.android.activities;

import static com.dorvivo.ride.android.RideApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.Backend;
import com.dorvivo.ride.android.api.response.VehicleEventListResponse;
import com.dorvivo.ride.android.utils.PreferencesManager;
import com.dorvivo.ride.android.utils.UrbanAirShipReceiver;
import com.urbanairship.push.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The critical alert screen, opened for an unacknowledged critical event or from a push, against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

    private RideApp app;
    /**
     * Vehicle id from signIn; events are seeded on it and read back for it.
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
    public void criticalEventIsShownAcknowledgedAndActedOn() {
        // This seeded event is what makes start() end on AlertActivity over MainActivity.
        app.server.addVehicleEvent(vehicle, "Tilt_Alert");
        Activity alert = app.start();
        // The screen just under the alert is taken from second-to-last place in the followed
        // screens.
        Activity main = app.screens.get(app.screens.size() - 2);
        assertEquals(AlertActivity.class, alert.getClass());
        assertEquals(MainActivity.class, main.getClass());
        // Idles the main looper through one second, so work posted with a delay, such as the
        // notification badge, has run before it is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1", text(main, R.id.main_lblNotifications));
        // The raw event type "Tilt_Alert" is shown as a readable sentence, not as the type name.
        assertEquals("Tilt alarm: the bike was tilted", text(alert, R.id.alert_activity_txtAlert));
        assertFalse(text(alert, R.id.alert_activity_timestamp).isEmpty());
        assertEquals("View bike location", text(alert, R.id.alert_activity_btnViewBikeLocation));
        // A separate call reads the vehicle's events from the backend; await blocks until the
        // answer arrives, showing that opening the alert acknowledged the event.
        Backend.Call<VehicleEventListResponse> events = new Backend.Call<>(app.application, VehicleEventListResponse.class);
        APIService.get().getVehicleAllEvents(vehicle, events);
        assertTrue(events.await().getVehicleEvents().get(0).isAcknowledged());

        alert.findViewById(R.id.alert_activity_btnReportTheft).performClick();
        ShadowLooper.idleMainLooper();
        // Report theft opens a dialog, and its report button starts the screen that follow()
        // returns next.
        ShadowDialog.getLatestDialog().findViewById(R.id.early_warning_report_theft).performClick();
        Activity update = app.follow();
        app.settle();
        // After returning from that screen, the dialog must be closed and the profile's device
        // must show an active emergency.
        app.back(alert, update);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(APIService.get().getProfile(alert).getActiveVehicle().getDeviceStatus().isEmergencyIsActive());

        // Switching main to the Ride tab first means the later view-location click must bring it
        // back to the Moto tab.
        main.findViewById(R.id.main_btnRide).performClick();
        ShadowLooper.idleMainLooper();
        alert.findViewById(R.id.alert_activity_btnViewBikeLocation).performClick();
        // View bike location finishes the alert, leaving main on top.
        assertTrue(alert.isFinishing());
        app.back(main, alert);
        ShadowLooper.idleMainLooper();
        assertTrue(main.findViewById(R.id.main_btnMoto).isSelected());
        assertEquals("My bike", text(main, R.id.main_lblTitleFramgmentActive));
    }

    @Test
    public void pushIdIsRegisteredAndAnOpenedPushShowsItsAlert() throws Exception {
        Activity main = app.start();
        ((MainActivity) main).goToChildTab(1);
        app.settle();
        String pushId = PushManager.shared().getPreferences().getPushId();
        assertEquals(pushId, PreferencesManager.getInstance(main).getCurrentAPID());

        Bundle extras = new Bundle();
        extras.putString(UrbanAirShipReceiver.EXTRA_EVENT_TYPE, "Tire_Pressure_Alarm");
        extras.putString(UrbanAirShipReceiver.EXTRA_ACK_ID, "e0");
        extras.putString(UrbanAirShipReceiver.EXTRA_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        // The extras carry event type, ack id and a millisecond timestamp; deliverPush returns the
        // notification id used to find it below.
        int id = PushManager.shared().deliverPush("Front tyre pressure low", extras);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the notification's content intent is the rider opening the push.
        shadowOf(notifications).getNotification(id).contentIntent.send();
        ShadowLooper.idleMainLooper();
        Activity alert = app.follow();
        assertEquals(AlertActivity.class, alert.getClass());
        assertEquals(MainActivity.class, app.screens.get(app.screens.size() - 2).getClass());
        assertEquals("Front tyre pressure low", text(alert, R.id.alert_activity_txtAlert));
        // For a tyre pressure event, report theft is hidden and the action reads "View dashboard",
        // unlike the tilt case above.
        assertEquals(View.INVISIBLE, alert.findViewById(R.id.alert_activity_btnReportTheft).getVisibility());
        assertEquals("View dashboard", text(alert, R.id.alert_activity_btnViewBikeLocation));

        // from the Moto tab's Alerts page, back to its dashboard
        alert.findViewById(R.id.alert_activity_btnViewBikeLocation).performClick();
        app.back(main, alert);
        ShadowLooper.idleMainLooper();
        assertEquals("My bike", text(main, R.id.main_lblTitleFramgmentActive));
    }

    @Test
    public void anAlertForARiderWithNoBikeIsShown() {
        // This rider has no bike, so the alert is launched directly with its extras instead of
        // through start().
        app.server.addRider("nobike@example.com", "secret", "No Bike");
        app.backend.authenticate("nobike@example.com", "secret");
        Activity alert = app.launch(new Intent(app.application, AlertActivity.class)
                .putExtra(MainActivity.KEY_TEXT_CRITICAL_NOTIFICATION, "Tilt alarm")
                .putExtra(MainActivity.KEY_EVENT_TYPE_NOTIFICATION, "Tilt_Alert")
                .putExtra(MainActivity.KEY_EVENT_ACK_ID_NOTIFICATION, "e0"));
        // Only the text extra is checked, showing the screen opens without an active vehicle.
        assertEquals("Tilt alarm", text(alert, R.id.alert_activity_txtAlert));
    }
}
