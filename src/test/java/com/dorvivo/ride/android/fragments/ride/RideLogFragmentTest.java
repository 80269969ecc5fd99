/*
 * Covers the Ride tab's log from app start, with rides created on the backend at times measured
 * back from today's midnight. Tests open the log through openLog, then act on its rows, filter
 * menu, paging and merge button. Rows are read from the adapter through titles. Filters are chosen
 * from the title-button popup through pick, and filter also waits for loading. assertGone checks a
 * ride's removal by expecting an error when the app's API fetches it.
 */
package com.dorvivo.ride.android.fragments.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.activities.MainActivity;
import com.dorvivo.ride.android.activities.RideDetailActivity;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.Backend;
import com.dorvivo.ride.android.api.response.RideResponse;
import com.squareup.timessquare.CalendarPickerView;
import com.twitter.signin.TwitterSignIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The Ride tab's ride log, from the app's start, on the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RideLogFragmentTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private RideApp app;
    private String vehicle;
    private Activity main;
    private ListView list;
    /**
     * Start of the current day in local time. Every ride time is computed from it.
     */
    private Date midnight;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        vehicle = app.signIn();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Hours, minutes, seconds and milliseconds are all zeroed, so rides set just after
        // midnight fall inside today.
        midnight = today.getTime();
    }

    @After
    public void tearDown() {
        TwitterSignIn.setTestAccount(null, null);
        app.stop();
    }

    /**
     * The start time is midnight minus the offset. A negative offset places the ride after
     * midnight, in today. Returns the new ride's id.
     */
    private String ride(String title, long startedBeforeMidnight) {
        return app.backend.startRide(vehicle, title, new Date(midnight.getTime() - startedBeforeMidnight)).getId();
    }

    private void openLog() {
        main = app.start();
        assertEquals(MainActivity.class, main.getClass());
        app.click(R.id.main_btnRide);
        list = main.findViewById(R.id.ride_log_list);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.log_row_lblMotoName)).getText().toString());
        }
        return titles;
    }

    /** Scrolls to the last row, which asks for the next page. */
    private void scrollToEnd() {
        // Selecting the last index makes the list reach its end, which triggers the next page
        // load. settle lets it arrive.
        list.setSelection(list.getCount() - 1);
        app.settle();
    }

    private void filter(int titleResource) {
        pick(titleResource);
        app.settle();
    }

    /** Picks the filter, and lets its rides load later. */
    private void pick(int titleResource) {
        main.findViewById(R.id.main_btnTitle).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().equals(main.getString(titleResource))) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
    }

    /**
     * Passes only if fetching the ride by id ends in an error, which the tests use to show the
     * ride was deleted.
     */
    private void assertGone(String rideId) {
        Backend.Call<RideResponse> call = new Backend.Call<>(app.application, RideResponse.class);
        APIService.get().getRide(rideId, call);
        call.awaitError();
    }

    /** The row's button, on its back view. */
    private void clickRowButton(int position, int button) {
        // Converts the adapter position into a child index by subtracting the first visible
        // position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        ((Button) row.findViewById(button)).performClick();
        app.settle();
    }

    @Test
    public void logPagesFiltersAndOpensARide() {
        // Rides Today 1 to Today 11 start 1 to 11 minutes after midnight, so Today 11 is newest
        // and heads the list.
        for (int i = 1; i <= 11; i++) {
            ride("Today " + i, -i * 60000L);
        }
        for (int i = 1; i <= 10; i++) {
            ride("", 2 * DAY + i * 60000L); // untitled rides are not shown, and paging goes past them
        }
        // The log holds 24 rides, 14 of them titled, so two scrolls reach all 14 titled rides.
        ride("Earlier this week", 3 * DAY);
        ride("Long ago 1", 400 * DAY);
        String old = ride("Long ago 2", 400 * DAY - 60000L);
        openLog();
        List<String> titles = titles();
        assertEquals(10, titles.size());
        assertEquals("Today 11", titles.get(0));
        assertEquals("Today 2", titles.get(9));
        scrollToEnd();
        scrollToEnd();
        assertEquals(14, titles().size());

        // the next page of a filtered list keeps the filter
        filter(R.string.ride_filter_today);
        scrollToEnd();
        titles = titles();
        assertEquals(11, titles.size());
        assertEquals("Today 1", titles.get(10));

        filter(R.string.ride_filter_custom);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CalendarPickerView calendar = (CalendarPickerView) shadowOf(dialog).getView();
        // The range from 401 to 399 days back takes in only the two Long ago rides. Long ago 2
        // started one minute later, so it is listed first.
        calendar.selectDate(new Date(midnight.getTime() - 401 * DAY));
        calendar.selectDate(new Date(midnight.getTime() - 399 * DAY));
        pick(R.string.ride_filter_all); // still loading when the range is chosen
        // The range is confirmed while the All filter is still loading, and the list is expected
        // to show only the range's rides.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        app.settle();
        assertEquals(List.of("Long ago 2", "Long ago 1"), titles());

        // Row 0 is Long ago 2, so the detail screen receives its id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = app.follow();
        assertEquals(RideDetailActivity.class, detail.getClass());
        assertEquals(old, detail.getIntent().getStringExtra(RideDetailActivity.ID_EXTRA_RIDE_ID));
    }

    @Test
    public void rowDeletesTheRideItWasShownForAndSharesOnTwitter() throws Exception {
        for (int i = 1; i <= 3; i++) {
            ride("Ride " + i, (5 - i) * DAY);
        }
        // Newer, one day back, sits in row 0. Older, an hour earlier, sits below it.
        String older = ride("Older", DAY + 3600000L);
        String shown = ride("Newer", DAY);
        openLog();

        // the list is reloaded with a newer ride on top while the deletion waits for confirmation
        clickRowButton(0, R.id.log_row_btnDelete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        ride("Newest", 0);
        // After the reload, row 0 holds Newest. Confirming is still expected to delete Newer, the
        // ride the button was pressed for.
        filter(R.string.ride_filter_all);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals(List.of("Newest", "Older", "Ride 3", "Ride 2", "Ride 1"), titles());
        assertGone(shown);

        // not linked to Twitter: signs in first, then shows the tweet for editing
        TwitterSignIn.setTestAccount("tw1", "rider");
        // After the deletion, row 1 is Older, and the draft tweet ends with its link.
        clickRowButton(1, R.id.log_row_btnShareTwitter);
        AlertDialog tweet = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = tweet.findViewById(R.id.dialog_new_note_txtNote);
        assertTrue(text.getText().toString().endsWith(app.backend.ride(older).getLink()));
        text.setText("Great ride");
        tweet.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        // The server records the share with the edited text and the TWITTER network.
        JSONObject share = app.server.getShares().get(0);
        assertEquals("Great ride", share.getString("text"));
        assertEquals("TWITTER", share.getString("network"));
        assertEquals(main.getString(R.string.twitterShared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressChoosesRidesToMerge() {
        // Afternoon is one hour newer, so it is row 0 and Morning is row 1.
        String morning = ride("Morning", DAY + 3600000L);
        String afternoon = ride("Afternoon", DAY);
        app.server.addRideSegment(morning, 40.41, -3.70, 40.42, -3.70);
        app.server.addRideSegment(afternoon, 40.42, -3.70, 40.43, -3.70);
        openLog();
        // The long press starts the selection with Afternoon, and the item click adds Morning, so
        // the button counts 2.
        list.getChildAt(0).performLongClick();
        list.performItemClick(list.getChildAt(1), 1, 1);
        Button merge = main.findViewById(R.id.main_merge);
        assertEquals(View.VISIBLE, merge.getVisibility());
        assertEquals(main.getString(R.string.merge, 2), merge.getText().toString());
        merge.performClick();
        app.settle();
        assertEquals(main.getString(R.string.mergeSuccessful), ShadowToast.getTextOfLatestToast());
        assertGone(afternoon);
        // After the merge, Afternoon is gone and Morning holds both segments.
        assertEquals(2, app.backend.ride(morning).getSegments().size());
        assertFalse(merge.hasOnClickListeners());
    }
}
