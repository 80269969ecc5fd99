/*
 * Exercises the device registration screen from a signed-in start. setUp seeds a rider with one
 * bike, signs in and requires that start() opens AddDeviceActivity. Each test then enters an IMEI
 * by typing, by a scan result, or not at all, and checks which screen is followed to next. It also
 * checks what IMEI the active vehicle in APIService's profile now carries.
 */
package com.dorvivo.ride.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.api.APIService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering the tracking device, where the start takes a signed-in rider whose bike has none.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /**
     * Built anew before every test and stopped by tearDown after it.
     */
    private RideApp app;
    /**
     * Id that addVehicle returned; the subscription screen must receive this same id.
     */
    private String vehicle;
    /**
     * The screen start() returned; tests send keys and scan results to it directly and check
     * whether it is finishing.
     */
    private Activity addDevice;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        app.completeOnboarding();
        // The null last argument gives the bike no device, which is why the start is asserted to
        // land on AddDeviceActivity.
        vehicle = app.server.addVehicle(app.server.addRider("dev@example.com", "secret", "Dev Rider"), "Honda", "CB500F", null);
        app.backend.authenticate("dev@example.com", "secret");
        addDevice = app.start();
        assertEquals(AddDeviceActivity.class, addDevice.getClass());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aTypedImeiRegistersTheDeviceAndTheDataPlanIsAskedFor() {
        app.type(R.id.add_device_text_id, "490154203237518");
        // The Enter key on the field submits the IMEI; no done button is clicked in this path.
        addDevice.findViewById(R.id.add_device_text_id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        app.settle();

        Activity subscription = app.follow();
        assertEquals(AddSubscriptionActivity.class, subscription.getClass());
        // The subscription screen is told which bike to set a plan for through the KEY_VEHICLE_ID
        // extra.
        assertEquals(vehicle, subscription.getIntent().getStringExtra(AddSubscriptionActivity.KEY_VEHICLE_ID));
        assertEquals("490154203237518", APIService.get().getProfile(app.application).getActiveVehicle().getDeviceStatus().getImei());
    }

    @Test
    public void aScannedImeiOfADeviceWithItsPlanGoesOnToTheMainScreen() throws Exception {
        // This IMEI is seeded with its plan already, which is why the scan leads to MainActivity
        // instead of AddSubscriptionActivity.
        app.server.addDeviceWithPlan("356938035643809");
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        ShadowPackageManager packages = shadowOf(app.application.getPackageManager());
        // Registers a scanner activity with a SCAN filter in the DEFAULT category, so the implicit
        // intent the connect button starts has an activity to resolve to.
        packages.addActivityIfNotPresent(scanner);
        IntentFilter scans = new IntentFilter("com.google.zxing.client.android.SCAN");
        scans.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(scanner, scans);

        app.click(R.id.add_device_connect_rlink);
        // Taking the intent from the started-activity queue proves the button launched a scan and
        // gives the intent to answer.
        Intent scan = shadowOf(app.application).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // Answers the scan as the scanner would, with the IMEI under the "SCAN_RESULT" extra.
        shadowOf(addDevice).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "356938035643809"));
        app.settle();

        assertEquals(MainActivity.class, app.follow().getClass());
        assertEquals("356938035643809", APIService.get().getProfile(app.application).getActiveVehicle().getDeviceStatus().getImei());
    }

    @Test
    public void aRefusedRegistrationShowsItsErrorAndStays() {
        // Nothing is typed before done, and the refusal is shown as the noConnection text.
        app.click(R.id.add_device_done);

        assertEquals(app.application.getString(R.string.noConnection), ShadowToast.getTextOfLatestToast());
        assertFalse(addDevice.isFinishing());
        // A null next activity means the refusal started no screen.
        assertNull(shadowOf(app.application).getNextStartedActivity());
    }
}
