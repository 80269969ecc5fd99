/*
 * Drives a signed-in rider through the TPMS configuration screen under Robolectric, then checks
 * the alert levels that reach the vehicle's device record on app.backend. Each test gets a fresh
 * RideApp, and stop in tearDown ends it. signIn returns the vehicle id, which is kept so the
 * device status can be read back at the end. The single test opens the screen from the dashboard
 * and checks the labels loaded from the device. It then moves two sliders, confirms through a
 * second activity, and compares the four stored levels.
 */
package com.dorvivo.ride.android.activities;

import static com.dorvivo.ride.android.RideApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.api.response.DeviceStatusResponse;
import com.dorvivo.ride.android.components.RangeSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tyre-pressure alert levels, from the dashboard's TPMS row to the device, against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigureTPMSActivityTest {

    private RideApp app;
    private String vehicle;

    /**
     * A new RideApp and sign-in for every test, so each one starts from its own vehicle with its
     * own device levels.
     */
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
    @SuppressWarnings("unchecked")
    public void levelsAreLoadedAndSentToTheDevice() {
        Activity main = app.start();
        LinearLayout modules = main.findViewById(R.id.moto_dashboard_modules_container);
        // The TPMS row is found by position, as the second child of the dashboard modules
        // container, so reordering the dashboard modules breaks this test.
        modules.getChildAt(1).findViewById(R.id.moto_dashboard_item_status).performClick();
        Activity configure = app.follow();
        assertEquals(ConfigureTPMSActivity.class, configure.getClass());
        assertEquals("29 psi", text(configure, R.id.add_moto_label_front_pressure_low));
        assertEquals("44 psi", text(configure, R.id.add_moto_label_front_pressure_hight));
        assertEquals("176 °F", text(configure, R.id.add_moto_label_rear_temperature_low));

        // The range bar has no id and is read as the last child of the front slider container,
        // which holds if the bar is added after any other children.
        LinearLayout frontBar = configure.findViewById(R.id.add_moto_ll_container_slider_front);
        ((RangeSeekBar<Double>) frontBar.getChildAt(frontBar.getChildCount() - 1)).setSelectedMinValue(2.2);
        // The label changes as soon as the thumb moves, with no settle. The slider works in the
        // stored unit: 2.2 is shown as 32 psi.
        assertEquals("32 psi", text(configure, R.id.add_moto_label_front_pressure_low));
        ((SeekBar) configure.findViewById(R.id.add_moto_sb_slider_rear_temperature)).setProgress(80);
        assertEquals("158 °F", text(configure, R.id.add_moto_label_rear_temperature_low));

        // Done does not save in place. It starts another activity, which is followed and settled
        // so its request completes before its finishing state and RESULT_OK are checked.
        configure.findViewById(R.id.configure_tpms_done).performClick();
        Activity update = app.follow();
        app.settle();
        assertTrue(update.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        // back hands the update screen's result to the configure screen, which closes itself on
        // it.
        app.back(configure, update);
        assertTrue(configure.isFinishing());

        DeviceStatusResponse device = app.backend.vehicle(vehicle).getDeviceStatus();
        // Doubles are compared with a 0.001 tolerance. The front low level is the slider's 2.2,
        // not the 32 psi shown, and the front high level of 3.0 was never moved.
        assertEquals(2.2, device.getFrontTirePressureLowAlertLevel(), 0.001);
        assertEquals(3.0, device.getFrontTirePressureHighAlertLevel(), 0.001);
        assertEquals(70, device.getRearTireTemperatureHighAlertLevel(), 0.001);
        assertEquals(80, device.getFrontTireTemperatureHighAlertLevel(), 0.001);
    }
}
