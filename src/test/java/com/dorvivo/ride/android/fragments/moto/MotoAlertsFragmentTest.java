/*
 * Drives the Alerts page of the Moto tab through a started MainActivity, with alerts and
 * connectivity set up on the app's backend beforehand. Each test reaches the page through
 * alertsPage, acts on the list with item clicks and long presses, then reads every adapter row
 * through rows. A long press opens a dialog whose item 1 deletes the alert. The title button opens
 * CreateAlertActivity with no alert. After each action, app.settle lets pending requests finish
 * before the list is read again.
 */
package com.dorvivo.ride.android.fragments.moto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.activities.CreateAlertActivity;
import com.dorvivo.ride.android.activities.MainActivity;
import com.dorvivo.ride.android.api.response.AlertResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Moto tab's Alerts page, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MotoAlertsFragmentTest {

    /**
     * A fresh app is built, and signed in, before each test and stopped after it, so no state
     * carries over between tests.
     */
    private RideApp app;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        app.signIn();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void listsTheAlertsOpensOneDeletesOneAndCreatesOne() {
        // The expected rows pair radius 500 with Circle and 0 with Box, and count the contact
        // arguments: two for Home, one for Garage.
        app.backend.addAlert(null, "Home", 500, "+15550100", "someone@example.com");
        app.backend.addAlert(null, "Garage", 0, "+15550100");
        MainActivity main = (MainActivity) app.start();
        ListView list = (ListView) alertsPage(main).findViewById(R.id.list_view_loading_lvl_list);
        assertEquals("Home: Circle · 2 recipients, Garage: Box · 1 recipients", rows(list));

        // Row 1 is Garage. The click starts CreateAlertActivity for a result, carrying that alert
        // as a serializable extra.
        shadowOf(list).performItemClick(1);
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CreateAlertActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Garage", ((AlertResponse) edit.getSerializableExtra(CreateAlertActivity.KEY_EXTRAS_ALERT_RESPONSE)).getTitle());

        // Deleting Home leaves only Garage, which shows that dialog item 1 is the delete action.
        longPress(list, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        app.settle();
        assertEquals("Garage: Box · 1 recipients", rows(list));

        main.findViewById(R.id.main_btnTitle).performClick();
        Intent create = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CreateAlertActivity.class.getName(), create.getComponent().getClassName());
        assertNull(create.getSerializableExtra(CreateAlertActivity.KEY_EXTRAS_ALERT_RESPONSE));
    }

    @Test
    public void showsNoConnectionWithRetryKeepsTheRowWhenDeleteFailsAndShowsEmpty() {
        app.backend.addAlert(null, "Home", 500, "+15550100");
        // Connectivity is cut before start, so the first load fails and the no-internet panel
        // shows instead of the list.
        app.connect(false);
        MainActivity main = (MainActivity) app.start();
        View page = alertsPage(main);
        ListView list = (ListView) page.findViewById(R.id.list_view_loading_lvl_list);
        assertEquals(View.VISIBLE, page.findViewById(R.id.list_view_loading_ll_no_internet).getVisibility());

        app.connect(true);
        page.findViewById(R.id.list_view_loading_b_retry).performClick();
        app.settle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.list_view_loading_ll_list).getVisibility());
        assertEquals("Home: Circle · 1 recipients", rows(list));

        // A delete attempted offline shows the connection toast and keeps the row.
        app.connect(false);
        longPress(list, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        app.settle();
        assertEquals("No connection. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("Home: Circle · 1 recipients", rows(list));

        // Once the last alert is deleted, the no-data panel with its empty-list text replaces the
        // list.
        app.connect(true);
        longPress(list, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        app.settle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.list_view_loading_ll_no_data).getVisibility());
        assertEquals("No alerts yet", ((TextView) page.findViewById(R.id.list_view_loading_tv_no_data)).getText().toString());
    }

    /**
     * Shows the Moto tab's second page; returns its view.
     */
    private View alertsPage(MainActivity main) {
        // Child tab 1 is the Alerts page. settle lets it load before its view is looked up.
        main.goToChildTab(1);
        app.settle();
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof MotoTabFragment) {
                // The selected child is cast to MotoAlertsFragment, so a different selected page
                // fails here with a ClassCastException.
                return ((MotoAlertsFragment) ((MotoTabFragment) tab).getSelectedChild()).getView();
            }
        }
        throw new AssertionError("no Moto tab");
    }

    private void longPress(ListView list, int position) {
        // Calls the long-click listener directly, passing the position as both position and id.
        // getChildAt takes a child index, so this assumes the list is scrolled to the top.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        app.settle();
    }

    /**
     * Reads every adapter item through getView with no recycled view, so it also covers rows that
     * are not on screen. The result is "title: info" pairs joined by ", ".
     */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.alert_row_title)).getText())
                    .append(": ").append(((TextView) row.findViewById(R.id.alert_row_info)).getText());
        }
        return rows.toString();
    }
}
