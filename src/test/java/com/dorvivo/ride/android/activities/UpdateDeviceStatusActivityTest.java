/*
 * Tests UpdateDeviceStatusActivity for a signed-in rider, with device readings set on the server.
 * After each change of reading, one second of main looper time and settle() let the activity poll
 * again and update its message. The tests cover the waits for the device to come online and for
 * the ignition to be off, a failed status read, and a confirmation that never comes. The last case
 * is forced through the private mCommandIssuedTime field, because that wait reads the wall clock.
 */
package com.dorvivo.ride.android.activities;

import static com.dorvivo.ride.android.RideApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.api.request.BXICommand;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Sending a command to the bike's device: waiting for the device to be ready, and the confirmation
 * that does not come, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDeviceStatusActivityTest {

    private RideApp app;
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
    public void waitsForTheDeviceOnlineThenForTheIgnitionOff() {
        app.server.setReading(vehicle, "onlineStatus", "offline");
        app.server.setReading(vehicle, "ignitionStatus", "on");
        // newIntent takes the command to send; the offline and ignition-on readings make the
        // activity wait before sending it.
        Activity update = app.launch(UpdateDeviceStatusActivity.newIntent(app.application, BXICommand.perimeter_sensor_enable, null));
        assertEquals("Waiting for the device to come online…", text(update, R.id.device_status_check_message));

        app.server.setReading(vehicle, "onlineStatus", "online");
        // One second of looper time lets the next status check run and see the device online.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        app.settle();
        assertEquals("Please turn the ignition off…", text(update, R.id.device_status_check_message));

        app.server.setReading(vehicle, "ignitionStatus", "off");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        app.settle();
        assertTrue(update.isFinishing());
        // RESULT_OK tells the caller the command went through.
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
    }

    @Test
    public void aFailedStatusReadClosesWithAMessage() {
        app.server.setReading(vehicle, "onlineStatus", "offline");
        Activity update = app.launch(UpdateDeviceStatusActivity.newIntent(app.application, BXICommand.arm, null));
        // connect(false) makes the next status read fail, so the activity gives up.
        app.connect(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        app.settle();
        assertTrue(update.isFinishing());
        assertEquals("The command could not be sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timesOutWhenTheDeviceDoesNotConfirm() throws Exception {
        // a device without its perimeter sensor never reports the sensor on
        app.server.setReading(vehicle, "modules", new JSONArray());
        Activity update = Robolectric.buildActivity(UpdateDeviceStatusActivity.class,
                UpdateDeviceStatusActivity.newIntent(app.application, BXICommand.perimeter_sensor_enable, null)).setup().get();
        // mCommandIssuedTime stays 0 until the command is issued.
        Field issued = UpdateDeviceStatusActivity.class.getDeclaredField("mCommandIssuedTime");
        issued.setAccessible(true);
        long deadline = System.currentTimeMillis() + 10000;
        // Idles the main looper and sleeps 5 ms at a time, for up to 10 s, until the command has
        // been issued.
        while (issued.getLong(update) == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("Waiting for the device to confirm…", text(update, R.id.device_status_check_message));

        // the wait reads the wall clock, which the looper does not move: the command is made older
        int limit = update.getResources().getInteger(R.integer.timeSendCommand);
        // Moves the issue time back by the whole limit. A limit of n seconds makes it n × 1000 ms
        // older, so the next check finds the confirmation late.
        issued.setLong(update, issued.getLong(update) - limit * 1000L);
        app.settle();
        assertTrue(update.isFinishing());
        // RESULT_CANCELED, with the timeout toast, tells the caller the device never confirmed.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(update).getResultCode());
        assertEquals("The device did not confirm the change in time", ShadowToast.getTextOfLatestToast());
    }
}
