/*
 * Tests of the ride detail screen under Robolectric, against the server that RideApp runs. Each
 * test builds a ride through the API: Backend.startRide, then server segments and events for the
 * route, then log() for notes, a photo and the stop. It then opens RideDetailActivity, either by
 * tapping the first row of the ride log in openFromLog or by launching it with the ride id extra.
 * It checks the header, the stats, the map's polylines and markers, and the rows of notes and
 * photos. openFromLog fills the detail, map and list fields, and marker() reads map, so
 * openFromLog must run before marker().
 */
package com.dorvivo.ride.android.activities;

import static com.dorvivo.ride.android.RideApp.map;
import static com.dorvivo.ride.android.RideApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.Backend;
import com.dorvivo.ride.android.api.request.NoteRequest;
import com.dorvivo.ride.android.api.request.PhotoRequest;
import com.dorvivo.ride.android.api.request.RideRequest;
import com.dorvivo.ride.android.api.response.RideResponse;
import com.dorvivo.ride.android.utils.FormatUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * A logged ride's detail page, opened from the ride log, on the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RideDetailActivityTest {

    /**
     * A new RideApp for each test, giving the application, the backend client and the server.
     */
    private RideApp app;
    /**
     * The id that signIn returns, used as the vehicle for startRide.
     */
    private String vehicle;
    /**
     * Set by openFromLog, or directly by a test that launches the activity. Null until then.
     */
    private Activity detail;
    private GoogleMap map;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        // The returned id is the vehicle every ride in these tests is started on.
        vehicle = app.signIn();
    }

    @After
    public void tearDown() {
        // Runs after every test, even a failed one, so the next test starts from fresh app state.
        app.stop();
    }

    /** Adds the notes (and a photo, if asked) at 40.41, -3.69 and stops the ride. */
    private void log(String ride, boolean photo, String... notes) throws Exception {
        // A new Call is made for each request because a Call stays done once it has an answer.
        // Reusing one would make await() return the old result at once.
        Backend.Call<RideResponse> call;
        for (String note : notes) {
            NoteRequest noteRequest = new NoteRequest();
            noteRequest.setNote(note);
            noteRequest.setLatitude(40.41);
            noteRequest.setLongitude(-3.69);
            call = new Backend.Call<>(app.application, RideResponse.class);
            APIService.get().addNoteToRide(ride, noteRequest, call);
            // Idles the main looper for up to 10 s until the server answers and throws on onError.
            // Each note is therefore on the ride before the next request goes out.
            call.await();
        }
        if (photo) {
            // The file from RideApp.picture is uploaded, and its own name is sent as the photo's
            // file name.
            File image = RideApp.picture(File.createTempFile("photo", ".jpg"));
            PhotoRequest photoRequest = new PhotoRequest();
            photoRequest.setFileName(image.getName());
            photoRequest.setMimeType("image/jpeg");
            photoRequest.setLatitude(40.41);
            photoRequest.setLongitude(-3.69);
            call = new Backend.Call<>(app.application, RideResponse.class);
            // Backend.multipart marks the post as a multipart upload with the image/jpeg content
            // type.
            APIService.get().addPhotoToRide(image, ride, photoRequest, call, Backend.multipart("image/jpeg"));
            call.await();
        }
        call = new Backend.Call<>(app.application, RideResponse.class);
        // Stopping comes after the notes and photo, so the detail page opens on a stopped ride
        // that already has them.
        APIService.get().updateRideState(ride, RideRequest.RideState.STOPPED, call);
        call.await();
    }

    /** The detail page of the newest ride, tapped in the ride log. */
    private void openFromLog() {
        // The rider is signed in with a vehicle, so start() gives the main activity, which holds
        // the ride log list.
        Activity main = app.start();
        app.click(R.id.main_btnRide);
        ListView log = main.findViewById(R.id.ride_log_list);
        // Row 0 is the newest ride. getChildAt(0) gives its view, which the item click passes to
        // the list's listener.
        log.performItemClick(log.getChildAt(0), 0, 0);
        // follow() returns the activity the click started, which must be the detail page.
        detail = app.follow();
        assertEquals(RideDetailActivity.class, detail.getClass());
        map = map(detail);
        list = detail.findViewById(R.id.ride_detail_list);
    }

    /**
     * Linear search by title that returns the first match, or null if no marker has that title.
     * The map field must already be set by openFromLog.
     */
    private Marker marker(String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void detailShowsTheRouteNotesAndPhotos() throws Exception {
        // The start is 2 × 3600 × 1000 = 7,200,000 ms ago, which gives the "2 hours ago" subtitle
        // and the "2 hours" time on the note row.
        String ride = app.backend.startRide(vehicle, "Sierra loop", new Date(System.currentTimeMillis() - 2 * 3600 * 1000L)).getId();
        // One segment runs north from 40.40 to 40.42 at longitude -3.70. That is 0.02° of
        // latitude, about 2.22 km or 1.38 miles, the distance checked below.
        String segment = app.server.addRideSegment(ride, 40.40, -3.70, 40.42, -3.70);
        app.server.addRideEvent(ride, segment, 40.40, -3.70, 30, "N");
        // The middle event has speed 100, which shows as top speed 62 and as "62 mph" in its
        // balloon, and heading NE.
        app.server.addRideEvent(ride, segment, 40.41, -3.70, 100, "NE");
        app.server.addRideEvent(ride, segment, 40.42, -3.70, 3, "E");
        // One note and one photo, so the wrapped list below has exactly two rows.
        log(ride, true, "Fuel at the pass");
        openFromLog();

        assertEquals("Sierra loop", text(detail, R.id.ride_detail_Title));
        assertEquals("2 hours ago", text(detail, R.id.ride_detail_SubTitle));
        // The expected text is built from the server's own elapsed time, in ms divided by 1000 to
        // get seconds, so the check does not depend on how long the test ran.
        assertEquals(FormatUtils.formatElapsedTime(app.backend.ride(ride).getLastElapsedTimeCalculated() / 1000), text(list, R.id.ride_detail_lblElapsedTime));
        assertEquals("1.38", text(list, R.id.ride_detail_lblDistance));
        assertEquals("62", text(list, R.id.ride_detail_lblTopSpeed));

        // the route coloured by speed, start and stop pins, a pin for the note and the photo
        assertEquals(2, map.getPolylines().size());
        // The three events make two pieces of route: the first is coloured level 1 and the second
        // level 3.
        assertEquals(detail.getResources().getColor(R.color.map_color_level_1), map.getPolylines().get(0).getColor());
        assertEquals(detail.getResources().getColor(R.color.map_color_level_3), map.getPolylines().get(1).getColor());
        // Marker 0 carries the start pushpin, and marker 1 sits on the last recorded point, 40.42,
        // -3.70.
        assertEquals(R.drawable.common_icon_pushpin_start, map.getMarkers().get(0).getIcon().getResourceId());
        assertEquals(new LatLng(40.42, -3.70), map.getMarkers().get(1).getPosition());
        // Four markers: start, end, the note and the photo.
        assertEquals(4, map.getMarkers().size());
        Marker note = marker("Fuel at the pass");
        // The note pin is at the coordinates log() sent, not on the route.
        assertEquals(new LatLng(40.41, -3.69), note.getPosition());

        // notes and photos, timed from the ride's start
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The list has header views, so the wrapped adapter is read to count only the note and
        // photo rows.
        assertEquals(2, rows.getCount());
        // A null convertView makes the adapter build a fresh row.
        View noteRow = rows.getView(0, null, list);
        assertEquals("Fuel at the pass", text(noteRow, R.id.comment_photo_row_lblTextNote));
        assertEquals("2 hours", text(noteRow, R.id.comment_photo_row_lbltime));

        // a tap expands the map; in it, a tap marks the nearest recorded point
        map.performMapClick(new LatLng(40.0, -3.0));
        // Runs the main looper a second ahead so work posted by the tap has run before the list is
        // checked as hidden.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, list.getVisibility());
        // This tap is 0.0001° from the middle event, so that event is the nearest point and gets
        // the new marker.
        map.performMapClick(new LatLng(40.4101, -3.7001));
        // The marker for the tapped point is the last one added.
        Marker nearest = map.getMarkers().get(map.getMarkers().size() - 1);
        assertEquals(new LatLng(40.41, -3.70), nearest.getPosition());
        // The balloon title fills messageInfoBalloon with the event's speed, 100 shown as "62
        // mph", and its heading.
        assertEquals(detail.getString(R.string.messageInfoBalloon, "62 mph", "NE"), nearest.getTitle());
        assertNotNull(nearest.getSnippet());

        // The layers button opens a dialog of map types, and item 1 picks the satellite type.
        detail.findViewById(R.id.ride_detail_iv_layers).performClick();
        // Lets the dialog show before the latest one is fetched.
        app.settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        // the note pin's info window, back on the collapsed map, goes to the note's row
        map.performMarkerClick(note);
        // The test goes on using the same detail and list after this back press, so here back must
        // not close the page.
        detail.onBackPressed();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        map.performInfoWindowClick(note);
        app.settle();
        // List positions count one header before the wrapped rows. The note, wrapped row 0, is
        // position 1, and the photo, row 1, is position 2, as clicked next.
        assertEquals(1, list.getSelectedItemPosition());

        list.performItemClick(list.getChildAt(2), 2, 2);
        Activity image = app.follow();
        assertEquals(ImageViewActivity.class, image.getClass());
        // The image page gets the URL of the ride's first photo as the server reports it now.
        assertEquals(app.backend.ride(ride).getPhotos().get(0).getURL(app.application), image.getIntent().getStringExtra(ImageViewActivity.KEY_EXTRAS_URL_IMAGE));
        assertFalse(image.isFinishing());

        detail.findViewById(R.id.ride_detail_btnOption).performClick();
        Activity options = app.follow();
        assertEquals(RideOptionsActivity.class, options.getClass());
        // The extra is a serialized RideResponse, and its id must be the ride's.
        assertEquals(ride, ((RideResponse) options.getIntent().getSerializableExtra(RideOptionsActivity.RIDE_ID_BUNDLE_KEY)).getId());
    }

    @Test
    public void anUnknownRideClosesWithAMessage() {
        // The server has no ride "r404", so loading fails. The page finishes at once and shows the
        // noConnection toast.
        detail = app.launch(new Intent(app.application, RideDetailActivity.class).putExtra(RideDetailActivity.ID_EXTRA_RIDE_ID, "r404"));
        assertTrue(detail.isFinishing());
        assertEquals(detail.getString(R.string.noConnection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecycledRowShowsItsTimeAgain() throws Exception {
        // Started now, so every note is timed close to the ride's start.
        String ride = app.backend.startRide(vehicle, "Short", new Date()).getId();
        log(ride, false, "", "Back home");
        // Launched with the ride id directly, skipping the ride log, because only the list is
        // checked.
        detail = app.launch(new Intent(app.application, RideDetailActivity.class).putExtra(RideDetailActivity.ID_EXTRA_RIDE_ID, ride));
        list = detail.findViewById(R.id.ride_detail_list);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = rows.getView(0, null, list);
        // Row 0's view hides its time label. Passing that view as convertView for row 1 checks
        // that the adapter sets the label visible again instead of keeping the hidden state.
        assertEquals(View.GONE, row.findViewById(R.id.comment_photo_row_lbltime).getVisibility());
        assertEquals(View.VISIBLE, rows.getView(1, row, list).findViewById(R.id.comment_photo_row_lbltime).getVisibility());
    }
}
