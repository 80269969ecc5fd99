/*
 * Checks that the alert list opened from a ride in progress shows only that ride's alerts, and
 * that an alert created from the list joins it. setUp signs in, gives the vehicle a location at
 * 45.50, 9.20 and installs PhoneContacts with no contacts; tearDown stops the app. The test starts
 * a ride, adds one alert without a ride and one tied to it, then reaches the ride status button
 * through the fragment manager.
 */
package com.dorvivo.ride.android.activities;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.api.response.AlertResponse;
import com.dorvivo.ride.android.fragments.ride.RideTabFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * A ride's alerts, opened from the ride in progress, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MotoAlertListActivityTest {

    private RideApp app;
    private String vehicle;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        vehicle = app.signIn();
        app.server.addLocation(vehicle, 45.50, 9.20, 0, "N");
        // Installs PhoneContacts for ContactsContract's authority, for the SMS recipient screen
        // opened during the alert's creation.
        PhoneContacts.register();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void listsOnlyTheRidesAlertsAndCreatesOneForTheRide() {
        String ride = app.backend.startRide(vehicle, "Stelvio", new Date()).getId();
        // A null ride id makes "Home" an alert outside the ride, so the list must show only
        // "Pass".
        app.backend.addAlert(null, "Home", 500, "+15550100");
        app.backend.addAlert(ride, "Pass", 2000, "+15550100");
        MainActivity main = (MainActivity) app.start();
        app.click(R.id.main_btnRide);
        // Switches the ride tab to its child at index 1, whose view holds the ride-alerts button.
        main.goToChildTab(1);
        app.settle();
        // The ride tab is found by type among all the fragments, since its position in the
        // manager's list is not fixed by this test.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof RideTabFragment) {
                ((RideTabFragment) tab).getSelectedChild().getView().findViewById(R.id.ride_status_llBtnAlertsRide).performClick();
            }
        }
        MotoAlertListActivity rideAlerts = (MotoAlertListActivity) app.follow();
        ListView list = (ListView) rideAlerts.findViewById(R.id.list_view_loading_lvl_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Pass", ((AlertResponse) list.getAdapter().getItem(0)).getTitle());

        rideAlerts.findViewById(R.id.moto_alerts_create_button).performClick();
        CreateAlertActivity create = (CreateAlertActivity) app.follow();
        app.type(R.id.create_alert_text_title, "Summit");
        app.click(R.id.create_alert_ll_recipients_sms);
        app.follow();
        app.addRecipient("+15550100");
        create.findViewById(R.id.create_alert_create).performClick();
        app.settle();
        // Returning from the create screen refreshes the list, and the new alert then appears
        // after "Pass" at index 1.
        app.back(rideAlerts, create);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Summit", ((AlertResponse) list.getAdapter().getItem(1)).getTitle());

        // backend.alerts() is expected to hold one alert at the end, a different count from the
        // two rows in the ride's list.
        assertEquals(1, app.backend.alerts().size());
    }
}
