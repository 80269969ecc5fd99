/*
 * Drives the Rider tab of a signed-in app built by RideApp. Each test first seeds rides, vehicles,
 * readings or a profile photo on the backend, then opens MainActivity and clicks the Rider button.
 * Position 0 of each list is the rider header, so counts are written as one plus the items and
 * item rows start at position 1. Rows are read by laying the list out at a fixed size so the
 * wanted row has a view, and screens started by clicks are followed so their intents can be
 * checked.
 */
package com.dorvivo.ride.android.fragments.rider;

import static com.dorvivo.ride.android.RideApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.activities.AddMotoActivity;
import com.dorvivo.ride.android.activities.MainActivity;
import com.dorvivo.ride.android.activities.RideDetailActivity;
import com.dorvivo.ride.android.adapters.LogAdapter;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.Backend;
import com.dorvivo.ride.android.api.request.PhotoRequest;
import com.dorvivo.ride.android.api.request.RideRequest;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.api.response.RideResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Rider tab (MainActivity's third tab): the rider header above both lists, the rider's rides
 * and the garage, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RiderTabTest {

    private RideApp app;
    /**
     * The id signIn returns; it is the Honda CB500F row of the garage and the vehicle of every
     * ride createRides makes.
     */
    private String vehicleId;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        vehicleId = app.signIn();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void headerAboveBothListsShowsPhotoDistanceRidesAndBikes() throws Exception {
        // Uploads a real JPEG as a multipart profile photo through the app's client and waits, so
        // the header has an image to load.
        File photo = RideApp.picture(File.createTempFile("profile", ".jpg"));
        Backend.Call<ProfileResponse> upload = new Backend.Call<>(app.application, ProfileResponse.class);
        APIService.get().setProfilePhoto(photo, new PhotoRequest(), upload, Backend.multipart("image/jpeg"));
        upload.await();
        List<String> rides = createRides(2);
        app.server.addRideSegment(rides.get(0), 0, 0, 0.9, 0); // about 100 km
        app.server.addRideSegment(rides.get(1), 0, 0, 0.45, 0); // about 50 km
        // A second vehicle for the rider, together with the sign-in vehicle, makes the bikes count
        // 2.
        app.server.addVehicle(app.server.profileOf(RideApp.RIDER).optString("id"), "Ducati", "Monster", null);

        Activity main = openRiderTab();

        // The header sits above both lists, so the copy in each list is checked.
        for (int id : new int[]{R.id.rider_rides_list, R.id.rider_garage_list}) {
            final View list = main.findViewById(id);
            // The two segments total about 150 km, shown as 93.21 miles.
            assertEquals("93.21", text(list, R.id.rider_rides_lblMilesRidden));
            assertEquals("MILES RIDDEN", text(list, R.id.rider_rides_lblMilesRiddenTitle));
            assertEquals("2", text(list, R.id.rider_rides_lblRidesLogged));
            assertEquals("2", text(list, R.id.rider_rides_lblBikes));
            // The photo loads asynchronously; until waits for the image view to hold a bitmap, and
            // the assertion fails if that never happens.
            assertTrue(app.until(() -> ((ImageView) list.findViewById(R.id.rider_rides_profile_image)).getDrawable() instanceof BitmapDrawable));
        }
    }

    @Test
    public void ridesOldestFirstPagedSharedByEmailAndOpenedInDetail() {
        List<String> rides = createRides(12);
        // 5400000 ms is 90 minutes, so with Ride 10 two hours back and Ride 11 one hour back,
        // these rides start between them, one second apart.
        for (int i = 1; i <= 9; i++) { // untitled rides between Ride 10 and 11: not shown, and paged past
            app.backend.startRide(vehicleId, "", new Date(System.currentTimeMillis() - 5400000L + i * 1000L));
        }

        Activity main = openRiderTab();
        ListView list = (ListView) main.findViewById(R.id.rider_rides_list);
        // The first load shows the header plus ten rides, with Ride 1 first, so the oldest ride
        // comes first.
        assertEquals(1 + 10, list.getCount());
        assertEquals("Ride 1", rowText(list, 1, R.id.log_row_lblMotoName));

        // The list is scrolled to its last row twice, settling each time, before all twelve titled
        // rides are present.
        list.setSelection(list.getCount() - 1);
        app.settle();
        list.setSelection(list.getCount() - 1);
        app.settle();
        assertEquals(1 + 12, list.getCount());
        // Position 12 holds Ride 12 because the header takes position 0; no untitled ride is among
        // the rows.
        assertEquals("Ride 12", ((LogAdapter.LogRowData) list.getItemAtPosition(12)).getTitle());

        // Back to the top so row 1 has a view to click.
        list.setSelection(0);
        app.settle();
        row(list, 1).findViewById(R.id.log_row_btnShareMail).performClick();
        // The share button starts a chooser wrapping the email intent, whose body names the ride.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Ride 1"));

        // Position 2 is Ride 2, so the detail screen gets the second id created.
        list.performItemClick(row(list, 2), 2, 2);
        Activity detail = app.follow();
        assertEquals(RideDetailActivity.class, detail.getClass());
        assertEquals(rides.get(1), detail.getIntent().getStringExtra("id_extra_ride_id"));
    }

    @Test
    public void garageListsTheBikesAndReloadsAfterOneIsEdited() {
        String riderId = app.server.profileOf(RideApp.RIDER).optString("id");
        // The extra bike has no photo, which row 2 checks below.
        app.server.addVehicle(riderId, "Ducati", "Monster", null);
        // A reading of 100.0 is shown in miles: 100 / 1.609344 ≈ 62.14.
        app.server.setReading(vehicleId, "totalDistanceLogged", 100.0);

        MainActivity main = (MainActivity) openRiderTab();
        // The garage is the tab's second page.
        main.moveChildTab(1);
        app.settle();
        ListView list = (ListView) main.findViewById(R.id.rider_garage_list);
        // The header plus the sign-in vehicle and the Ducati.
        assertEquals(1 + 2, list.getCount());
        assertEquals("Honda", rowText(list, 1, R.id.garage_row_title));
        assertEquals("CB500F", rowText(list, 1, R.id.garage_row_info));
        assertEquals("62.14 miles logged", rowText(list, 1, R.id.garage_row_subinfo));
        assertEquals("Monster", rowText(list, 2, R.id.garage_row_info));
        Drawable noPhoto = ((ImageView) row(list, 2).findViewById(R.id.garage_row_icon)).getDrawable();
        assertNotNull(noPhoto);
        // A bike without a photo shows the default profile image drawable.
        assertEquals(R.drawable.common_profile_image_example, shadowOf(noPhoto).getCreatedFromResId());

        // Clicking the header starts nothing.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // Clicking the sign-in vehicle opens the edit screen with that vehicle's id and its model
        // filled in.
        list.performItemClick(row(list, 1), 1, 1);
        Activity edit = app.follow();
        assertEquals(AddMotoActivity.class, edit.getClass());
        assertEquals(vehicleId, edit.getIntent().getStringExtra(AddMotoActivity.KEY_EXTRAS_KEY_EDIT_VEHICLE));
        assertEquals("CB500F", ((EditText) edit.findViewById(R.id.add_moto_text_model)).getText().toString());
        ((EditText) edit.findViewById(R.id.add_moto_text_year)).setText("2014");
        ((EditText) edit.findViewById(R.id.add_moto_text_model)).setText("CB500X");
        edit.findViewById(R.id.add_moto_done).performClick();
        app.settle();
        assertTrue(edit.isFinishing());

        // Delivers the edit screen's result back to MainActivity, which reloads the garage, so row
        // 1 shows the new model.
        app.returnResult();
        assertEquals("CB500X", rowText(list, 1, R.id.garage_row_info));
    }

    @Test
    public void listsShowTheirErrorAndRetry() {
        createRides(1);
        // The connection goes off before MainActivity is launched, so both lists fail on their
        // first load.
        app.connect(false);
        MainActivity main = (MainActivity) app.launch(new Intent(app.application, MainActivity.class));
        app.click(R.id.main_btnRider);
        for (int id : new int[]{R.id.rider_rides_no_internet, R.id.rider_garage_no_internet}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }

        app.connect(true);
        // Each list has its own retry; after one settle each shows the header plus its one ride or
        // one bike.
        main.findViewById(R.id.rider_rides_retry).performClick();
        main.findViewById(R.id.rider_garage_retry).performClick();
        app.settle();
        ListView rides = (ListView) main.findViewById(R.id.rider_rides_list);
        ListView garage = (ListView) main.findViewById(R.id.rider_garage_list);
        assertEquals(View.VISIBLE, rides.getVisibility());
        assertEquals(1 + 1, rides.getCount());
        assertEquals(View.VISIBLE, garage.getVisibility());
        assertEquals(1 + 1, garage.getCount());
        assertFalse(main.findViewById(R.id.rider_garage_no_internet).isShown());
    }

    private Activity openRiderTab() {
        Activity main = app.start();
        // On failure, the message lists the screens that were shown, in case the start did not
        // land on MainActivity.
        assertEquals(app.screens.toString(), MainActivity.class, main.getClass());
        app.click(R.id.main_btnRider);
        return main;
    }

    /**
     * Rides of the signed-in rider, titled "Ride 1", "Ride 2"… and started an hour apart, oldest
     * first; returns their ids in that order.
     */
    private List<String> createRides(int count) {
        List<String> ids = new ArrayList<>();
        // start is count hours back and ride i starts i hours after it; for count 2, Ride 1 starts
        // one hour back and Ride 2 starts now.
        long start = System.currentTimeMillis() - count * 3600000L;
        for (int i = 1; i <= count; i++) {
            RideRequest request = new RideRequest();
            request.setVehicleId(vehicleId);
            request.setTitle("Ride " + i);
            request.setStartDate(new Date(start + i * 3600000L));
            request.setCurrentState(RideRequest.RideState.STOPPED);
            Backend.Call<RideResponse> call = new Backend.Call<>(app.application, RideResponse.class);
            APIService.get().createRide(request, call);
            // Each creation is awaited before the next, so the ids follow creation order.
            ids.add(call.await().getId());
        }
        return ids;
    }

    private static View row(ListView list, int position) {
        // Measuring and laying out the list at 480×4000 makes it create views for the rows that
        // fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // getChildAt counts from the first visible row, and assertNotNull fails the test if the
        // wanted row has no view.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }

    private static String rowText(ListView list, int position, int id) {
        return text(row(list, position), id);
    }
}
