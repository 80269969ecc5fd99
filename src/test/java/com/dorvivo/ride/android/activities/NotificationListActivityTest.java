/*
 * Covers the unread-event counter on the main screen and NotificationListActivity. The first test
 * adds two events on the server and waits for the counter to read 2. It opens the list, checks
 * that the rows show the newest first and closes it. A poll interval later the counter must read
 * 0. The second test drops the active network before opening the list so it shows its no-internet
 * view. It then restores the network and taps retry, which loads the single event.
 */
package com.dorvivo.ride.android.activities;

import static com.dorvivo.ride.android.RideApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.components.ListViewLoading;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The unacknowledged-event counter on the main screen and the list of the bike's events, against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListActivityTest {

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
    public void counterOpensTheListWhichMarksTheEventsRead() {
        app.server.addVehicleEvent(vehicle, "Ignition_On");
        app.server.addVehicleEvent(vehicle, "Test_Event");
        Activity main = app.start();
        // One second of looper time lets the first refresh fill the counter.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2", text(main, R.id.main_lblNotifications));

        main.findViewById(R.id.main_lblNotifications).performClick();
        Activity list = app.follow();
        ListView rows = ((ListViewLoading) list.findViewById(R.id.notification_list_listView)).getListView();
        assertEquals(2, rows.getAdapter().getCount());
        // Rows come in reverse order of adding: Test_Event, added second, is row 0, shown as "Test
        // notification".
        assertEquals("Test notification", text(rows.getAdapter().getView(0, null, rows), R.id.notification_row_txtAlert));
        assertEquals("Ignition switched on", text(rows.getAdapter().getView(1, null, rows), R.id.notification_row_txtAlert));
        list.findViewById(R.id.notification_list_btnClose).performClick();
        assertTrue(list.isFinishing());

        // Main learns that the events were read only from the next poll. settle lets that reply
        // arrive, and the further second lets the counter redraw.
        ShadowLooper.idleMainLooper(main.getResources().getInteger(R.integer.alert_refresh_poll_duration), TimeUnit.MILLISECONDS);
        app.settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0", text(main, R.id.main_lblNotifications));
    }

    @Test
    public void retryLoadsTheListAfterAFailure() {
        app.server.addVehicleEvent(vehicle, "Test_Event");
        Activity main = app.start();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the list shows its no-internet layout instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.main_lblNotifications).performClick();
        Activity list = app.follow();
        assertEquals(View.VISIBLE, list.findViewById(R.id.list_view_loading_ll_no_internet).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        list.findViewById(R.id.list_view_loading_b_retry).performClick();
        app.settle();
        // After retry the list layout replaces the no-internet one and holds the one event added
        // above.
        assertEquals(View.VISIBLE, list.findViewById(R.id.list_view_loading_ll_list).getVisibility());
        assertEquals(1, ((ListViewLoading) list.findViewById(R.id.notification_list_listView)).getListView().getAdapter().getCount());
    }
}
