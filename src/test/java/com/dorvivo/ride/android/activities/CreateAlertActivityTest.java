/*
 * Tests alerts from start to save across CreateAlertActivity, AlertPerimeterActivity and
 * EditRecipientsActivity. PlaceGeocoder is installed as a Robolectric shadow, so place searches
 * find only the places a test adds. setUp signs in, gives the vehicle a location at 45.50, 9.20,
 * which new alerts use as the centre of their circle, and registers phone contacts. Screens are
 * opened by clicking and then following the started activity, and results go back with app.back.
 * showFields lets delayed map and field setup run before anything is read. Saved alerts are read
 * from app.backend to check what the screens sent.
 */
package com.dorvivo.ride.android.activities;

import static com.dorvivo.ride.android.RideApp.map;
import static com.dorvivo.ride.android.RideApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.api.response.AlertContactResponse;
import com.dorvivo.ride.android.api.response.AlertResponse;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Creating and editing a geofence alert, with its area, trigger and recipients, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceGeocoder.class)
public class CreateAlertActivityTest {

    private RideApp app;
    /**
     * Set by openCreate or by the edit test, and used again when a test returns to the alert list
     * after saving.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        String vehicle = app.signIn();
        app.server.addLocation(vehicle, 45.50, 9.20, 0, "N");
        PhoneContacts.register();
        // The geocoder's places are static, so they are cleared before each test and only the
        // places that test adds are found.
        PlaceGeocoder.reset();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void drawsTheAreaPicksTheTriggerAndARecipientAndSavesTheAlert() {
        // Two places match "duomo", so the search shows a chooser dialog instead of going straight
        // to one place.
        PlaceGeocoder.addPlace("Piazza del Duomo", "Milano", 45.464, 9.190);
        PlaceGeocoder.addPlace("Largo Duomo", "Napoli", 40.853, 14.260);
        CreateAlertActivity create = openCreate();
        // A new alert starts as a 5000 m circle centred on the vehicle's last location.
        assertCircle(map(create), 45.50, 9.20, 5000);

        // The click only opens the perimeter screen. The later checks show the area comes from the
        // search, not from this point.
        map(create).performMapClick(new LatLng(1, 1));
        AlertPerimeterActivity perimeter = (AlertPerimeterActivity) app.follow();
        showFields();
        ((EditText) perimeter.findViewById(R.id.alert_perimeter_text_search)).setText("duomo");
        perimeter.findViewById(R.id.alert_perimeter_expand_search).performClick();
        // settle lets the geocoder search finish before the chooser dialog is read.
        app.settle();
        AlertDialog places = ShadowAlertDialog.getLatestAlertDialog();
        // Each choice is shown as "place - city", in the order the places were added.
        assertEquals("Piazza del Duomo - Milano", places.getListView().getAdapter().getItem(0).toString());
        assertEquals("Largo Duomo - Napoli", places.getListView().getAdapter().getItem(1).toString());
        shadowOf(places).clickOnItem(0);
        ((SeekBar) perimeter.findViewById(R.id.alert_perimeter_radial_seekbar)).setProgress(0);
        assertCircle(map(perimeter), 45.464, 9.190, 100);
        // Choosing a place also moves the camera onto it.
        assertEquals(45.464, map(perimeter).getCameraTarget().latitude, 0.0001);
        perimeter.findViewById(R.id.alert_perimeter_done).performClick();
        // back hands the perimeter result to the create screen, which redraws the same 100 m
        // circle after showFields.
        app.back(create, perimeter);
        showFields();
        assertCircle(map(create), 45.464, 9.190, 100);

        create.findViewById(R.id.create_alert_ll_trigger).performClick();
        app.settle();
        // Item 2 of the trigger dialog is "Both", which is saved as BOTH.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("Both", text(create, R.id.create_alert_text_trigger));

        app.click(R.id.create_alert_ll_recipients_sms);
        app.follow();
        // The recipient is added on the screen that follow just opened, and the count appears on
        // the create screen's SMS row.
        app.addRecipient("+39 02 555 0100");
        assertEquals("1 selected", text(create, R.id.create_alert_text_recipients_sms));

        app.type(R.id.create_alert_text_title, "Duomo");
        app.type(R.id.create_alert_text_message, "The bike is at the Duomo");
        create.findViewById(R.id.create_alert_create).performClick();
        app.settle();
        assertEquals("Alert saved", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isFinishing());
        AlertResponse alert = app.backend.alerts().get(0);
        // All fields are joined with slashes so a single assertion shows every value on failure. A
        // longitude of 9.190 prints as 9.19.
        assertEquals("Duomo/The bike is at the Duomo/BOTH/100/45.464/9.19", alert.getTitle() + "/" + alert.getMessage() + "/"
                + alert.getAlertTrigger() + "/" + alert.getMeters() + "/" + alert.getLatitude() + "/" + alert.getLongitude());
        AlertContactResponse contact = alert.getRecipients().get(0);
        // A recipient added from the SMS row is saved with alert type SMS.
        assertEquals("SMS +39 02 555 0100", contact.getAlertType() + " " + contact.getRecipient());

        // Going back to the main screen reloads the alert list, which now has the one saved alert.
        app.back(main, create);
        ListView list = (ListView) main.findViewById(R.id.moto_alert_list).findViewById(R.id.list_view_loading_lvl_list);
        assertEquals(1, list.getAdapter().getCount());
    }

    /**
     * Checks run in a fixed order: the title first, then the recipients. A save made with no
     * connection leaves the screen open and stores nothing, and the same screen can save once
     * connected again.
     */
    @Test
    public void refusesAnAlertWithoutTitleOrRecipientAndStaysOpenWhenSavingFails() {
        CreateAlertActivity create = openCreate();
        create.findViewById(R.id.create_alert_create).performClick();
        assertEquals("Please enter a title", ShadowToast.getTextOfLatestToast());
        app.type(R.id.create_alert_text_title, "Home");
        create.findViewById(R.id.create_alert_create).performClick();
        assertEquals("Please add at least one recipient", ShadowToast.getTextOfLatestToast());

        app.click(R.id.create_alert_ll_recipients_email);
        app.follow();
        app.addRecipient("me@example.com");
        // The connection is cut only after the recipient is added, so only the save request fails.
        app.connect(false);
        create.findViewById(R.id.create_alert_create).performClick();
        app.settle();
        assertEquals("No connection. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(false, create.isFinishing());
        app.connect(true);
        // Checked before the retry, to prove the failed attempt stored nothing.
        assertEquals(0, app.backend.alerts().size());
        create.findViewById(R.id.create_alert_create).performClick();
        app.settle();
        assertEquals("Home", app.backend.alerts().get(0).getTitle());
    }

    @Test
    public void editsAnAlertIntoABoxAndUpdatesIt() {
        // The seeded alert has radius 500 and one phone and one e-mail recipient. Its id is kept
        // to prove the later save updates it rather than adding a new alert.
        String id = app.backend.addAlert(null, "Home", 500, "+15550100", "me@example.com").getId();
        main = (MainActivity) app.start();
        // Tab 1 holds the alert list. settle lets it load before row 0 is clicked to open the
        // alert for editing.
        main.goToChildTab(1);
        app.settle();
        shadowOf((ListView) main.findViewById(R.id.moto_alert_list).findViewById(R.id.list_view_loading_lvl_list)).performItemClick(0);
        CreateAlertActivity edit = (CreateAlertActivity) app.follow();
        showFields();
        // In edit mode the button reads "Save", and each recipient kind shows its single entry.
        assertEquals("Home/Upon departure/1 selected/1 selected/Save", text(edit, R.id.create_alert_text_title) + "/"
                + text(edit, R.id.create_alert_text_trigger) + "/" + text(edit, R.id.create_alert_text_recipients_sms) + "/"
                + text(edit, R.id.create_alert_text_recipients_email) + "/" + text(edit, R.id.create_alert_create));
        assertCircle(map(edit), 45.5, 9.2, 500);

        map(edit).performMapClick(new LatLng(1, 1));
        AlertPerimeterActivity perimeter = (AlertPerimeterActivity) app.follow();
        showFields();
        perimeter.findViewById(R.id.alert_perimeter_ll_type).performClick();
        app.settle();
        // Item 1 of the type dialog switches to a box, which hides the radius slider.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Box", text(perimeter, R.id.alert_perimeter_text_type));
        assertEquals(View.GONE, perimeter.findViewById(R.id.alert_perimeter_radial_seekbar).getVisibility());
        GoogleMap area = map(perimeter);
        // The box starts as two corner markers 0.01 degrees either side of the centre: 45.50, 9.20
        // gives 45.49,9.19 and 45.51,9.21.
        assertEquals("45.49,9.19 45.51,9.21", points(area.getMarkers().get(0).getPosition(), area.getMarkers().get(1).getPosition()));
        // Dragging the second corner to 45.6, 9.3 rebuilds the polygon from the fixed corner and
        // the new one, four points in the order shown.
        area.performMarkerDrag(area.getMarkers().get(1), new LatLng(45.6, 9.3));
        assertEquals("45.49,9.19 45.49,9.30 45.60,9.30 45.60,9.19", points(area.getPolygons().get(0).getPoints().toArray(new LatLng[0])));
        perimeter.findViewById(R.id.alert_perimeter_done).performClick();
        app.back(edit, perimeter);
        showFields();
        // Back on the edit screen the circle is gone and the box is drawn as a four-point polygon.
        assertEquals(0, map(edit).getCircles().size());
        assertEquals(4, map(edit).getPolygons().get(0).getPoints().size());

        edit.findViewById(R.id.create_alert_create).performClick();
        app.settle();
        AlertResponse alert = app.backend.alerts().get(0);
        // Same id means an update; meters become 0 for a box; both recipients are kept.
        assertEquals(id + " 0 2", alert.getId() + " " + alert.getMeters() + " " + alert.getRecipients().size());
        // The box is stored by its south-west and north-east corners, matching the fixed and
        // dragged markers.
        assertEquals("45.49,9.19 45.60,9.30", points(new LatLng(alert.getSwLatitude(), alert.getSwLongitude()),
                new LatLng(alert.getNeLatitude(), alert.getNeLongitude())));
    }

    /**
     * A single match goes straight to the place and names it in a toast; no match only shows a
     * toast.
     */
    @Test
    public void searchGoesStraightToASinglePlaceAndSaysWhenNoneIsFound() {
        PlaceGeocoder.addPlace("Piazza del Duomo", "Milano", 45.464, 9.190);
        CreateAlertActivity create = openCreate();
        map(create).performMapClick(new LatLng(1, 1));
        AlertPerimeterActivity perimeter = (AlertPerimeterActivity) app.follow();
        showFields();
        EditText search = (EditText) perimeter.findViewById(R.id.alert_perimeter_text_search);
        search.setText("Atlantis");
        // Pressing Enter in the search field starts the search, like the expand button.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        app.settle();
        assertEquals("No places found", ShadowToast.getTextOfLatestToast());
        // Only one place was added, so "milano" gives a single result and no chooser.
        search.setText("milano");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        app.settle();
        assertEquals("Piazza del Duomo - Milano", ShadowToast.getTextOfLatestToast());
        // The circle is recentred on the found place.
        assertCircle(map(perimeter), 45.464, 9.190, 4846);
    }

    @Test
    public void anAreaOpenedWithoutARadiusIsTheSmallestCircle() {
        app.backend.authenticate(RideApp.RIDER, "secret");
        AlertPerimeterActivity perimeter = (AlertPerimeterActivity) app.launch(new Intent(app.application, AlertPerimeterActivity.class));
        showFields();
        perimeter.findViewById(R.id.alert_perimeter_done).performClick();
        // -1 as the default makes a missing extra fail the check instead of reading as 0.
        assertEquals(CreateAlertActivity.MINIMAL_METERS, shadowOf(perimeter).getResultIntent().getIntExtra(AlertPerimeterActivity.KEY_ALERT_PERIMETER_RADIAL_RADIUS, -1));
    }

    /**
     * Starts the main screen, opens the alert tab and lets it load, then opens a new alert from
     * the title button. Sets main so the test can return to it later.
     */
    private CreateAlertActivity openCreate() {
        main = (MainActivity) app.start();
        main.goToChildTab(1);
        app.settle();
        main.findViewById(R.id.main_btnTitle).performClick();
        CreateAlertActivity create = (CreateAlertActivity) app.follow();
        showFields();
        return create;
    }

    /**
     * Runs 500 ms of the main looper, so work the screens post with a delay, such as drawing the
     * map, is done before tests read it.
     */
    private static void showFields() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * Checks only the first circle on the map: centre within 0.0001 degrees and radius within 1 m.
     */
    private static void assertCircle(GoogleMap map, double latitude, double longitude, double radius) {
        Circle circle = map.getCircles().get(0);
        assertEquals(latitude, circle.getCenter().latitude, 0.0001);
        assertEquals(longitude, circle.getCenter().longitude, 0.0001);
        assertEquals(radius, circle.getRadius(), 1);
    }

    /**
     * Formats each point to two decimals and separates points with spaces, so 45.464, 9.190
     * becomes "45.46,9.19". Locale.ROOT keeps the decimal point a dot whatever the default locale.
     */
    private static String points(LatLng... points) {
        StringBuilder text = new StringBuilder();
        for (LatLng point : points) {
            text.append(text.length() > 0 ? " " : "").append(String.format(Locale.ROOT, "%.2f,%.2f", point.latitude, point.longitude));
        }
        return text.toString();
    }
}
