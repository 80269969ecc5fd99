/*
 * Checks the bike dashboard on MainActivity, using readings, locations and weather placed on the
 * app's server before start. It covers the info texts and status icons, the module rows and the
 * map's marker and track. It also covers expanding the map, marking the nearest track point,
 * switching map layers and polling. The main looper is advanced by hand: two seconds for expand
 * and collapse, and one dashboard_refresh_poll_duration for each poll, with app.settle letting
 * requests complete. Icons are compared by the drawable resource they were created from.
 */
package com.dorvivo.ride.android.fragments.moto;

import static com.dorvivo.ride.android.RideApp.map;
import static com.dorvivo.ride.android.RideApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.activities.AddMotoActivity;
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

import java.util.concurrent.TimeUnit;

/**
 * The bike's dashboard on the main screen, against the backend and weather stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MotoDashboardFragmentTest {

    private RideApp app;
    /**
     * Vehicle id returned by signIn, used to attach readings and locations to the signed-in bike.
     */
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
    public void showsTheBikeAndItsTrackAndFollowsItsReadings() throws Exception {
        // Two points make the track. The later point (45.08, 7.69) is where the bike marker and
        // the weather lookup are expected.
        app.server.addLocation(vehicle, 45.07, 7.68, 30, "N");
        app.server.addLocation(vehicle, 45.08, 7.69, 60, "NE");
        app.server.setReading(vehicle, "ignitionStatus", "on");
        app.server.setReading(vehicle, "externalBatteryLevel", 60);
        // 1.9 bar is expected to show as 28 psi (1.9 × 14.5038 ≈ 27.56, rounded).
        app.server.setReading(vehicle, "frontTirePressure", 1.9);
        app.weather.weatherAt(45.08, 7.69).conditions("http://icons/k/clear.gif", 68, 20);
        Activity main = app.start();

        assertEquals("Honda CB500F", text(main, R.id.moto_dashboard_info_moto_name));
        assertTrue(text(main, R.id.moto_dashboard_info_moto_last_seen).startsWith("Last seen "));
        assertEquals(R.drawable.common_icon_online_status, image(main, R.id.moto_dashboard_device_status_img));
        assertEquals(R.drawable.common_icon_alert_ignition_on_alarm, image(main, R.id.moto_dashboard_device_ignition_status_img));
        assertEquals("60%", text(main, R.id.moto_dashboard_bike_battery_level));
        assertEquals("68 °F", text(main, R.id.moto_dashboard_lblTemp));
        assertEquals(R.drawable.weather_icon_sunny_light, image(main, R.id.moto_dashboard_imgWeather));
        assertEquals(R.drawable.common_icon_tpms, image(main, R.id.moto_dashboard_front_tire_pressure_img));
        assertEquals(R.drawable.common_icon_tire_pressure, image(main, R.id.moto_dashboard_rear_tire_pressure_img));
        assertEquals("28 psi", text(main, R.id.moto_dashboard_front_tire_pressure_level));
        assertEquals("77 °F", text(main, R.id.moto_dashboard_front_temperature_level));
        LinearLayout modules = main.findViewById(R.id.moto_dashboard_modules_container);
        // The three module rows are expected in the order DISABLED, CONFIGURE, ENABLED.
        assertEquals(3, modules.getChildCount());
        assertEquals("DISABLED", text(modules.getChildAt(0), R.id.moto_dashboard_item_status));
        assertEquals("CONFIGURE", text(modules.getChildAt(1), R.id.moto_dashboard_item_status));
        assertEquals("ENABLED", text(modules.getChildAt(2), R.id.moto_dashboard_item_status));

        GoogleMap map = map(main);
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(45.08, 7.69), map.getMarkers().get(0).getPosition());
        // One polyline is expected for the track, alongside the single bike marker.
        assertEquals(1, map.getPolylines().size());

        // a tap expands the map; a tap on it then marks the nearest recorded point
        main.findViewById(R.id.map_holder).performClick();
        // Advancing the looper two seconds lets the map expansion complete before visibility is
        // checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, main.findViewById(R.id.moto_dashboard_scrollView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.moto_dashboard_iv_layers).getVisibility());
        // The click lands near the first point, so (45.07, 7.68) is marked as the second marker.
        // The 30 recorded there is expected as 19 mph, which matches 30 read as km/h (30 × 0.6214
        // ≈ 18.6).
        map.performMapClick(new LatLng(45.071, 7.681));
        Marker marked = map.getMarkers().get(1);
        assertEquals(new LatLng(45.07, 7.68), marked.getPosition());
        assertEquals("19 mph heading N", marked.getTitle());

        main.findViewById(R.id.moto_dashboard_iv_layers).performClick();
        ShadowLooper.idleMainLooper();
        // Item 1 of the layers dialog selects the satellite map type.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        // Back collapses the expanded map and shows the scroll view again.
        main.onBackPressed();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, main.findViewById(R.id.moto_dashboard_scrollView).getVisibility());

        // polling
        app.server.setReading(vehicle, "externalBatteryLevel", 30);
        app.server.setReading(vehicle, "onlineStatus", "offline");
        // Advancing one poll period triggers a refresh, and settle lets its response arrive, so
        // the new battery level and offline icon appear.
        ShadowLooper.idleMainLooper(main.getResources().getInteger(R.integer.dashboard_refresh_poll_duration), TimeUnit.MILLISECONDS);
        app.settle();
        assertEquals("30%", text(main, R.id.moto_dashboard_bike_battery_level));
        assertEquals(R.drawable.common_icon_offline_status, image(main, R.id.moto_dashboard_device_status_img));

        // a poll still in flight when the tab is left schedules no next one
        ShadowLooper.idleMainLooper(main.getResources().getInteger(R.integer.dashboard_refresh_poll_duration), TimeUnit.MILLISECONDS);
        app.click(R.id.main_btnRide);
        // Had another poll run after leaving the tab, the battery would read 10%. The test expects
        // the last shown 30% to remain.
        app.server.setReading(vehicle, "externalBatteryLevel", 10);
        ShadowLooper.idleMainLooper(main.getResources().getInteger(R.integer.dashboard_refresh_poll_duration), TimeUnit.MILLISECONDS);
        app.settle();
        assertEquals("30%", text(main, R.id.moto_dashboard_bike_battery_level));
    }

    @Test
    public void markerTapExpandsTheMapAndTheBikeNameOpensTheBikesEditing() {
        app.server.addLocation(vehicle, 45.07, 7.68, 30, "N");
        Activity main = app.start();
        GoogleMap map = map(main);

        // Tapping the bike marker also expands the map.
        map.performMarkerClick(map.getMarkers().get(0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, main.findViewById(R.id.moto_dashboard_scrollView).getVisibility());
        // a track of one point: that point is marked
        map.performMapClick(new LatLng(45.2, 7.7));
        assertEquals(2, map.getMarkers().size());
        assertEquals(new LatLng(45.07, 7.68), map.getMarkers().get(1).getPosition());
        main.onBackPressed();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        main.findViewById(R.id.moto_dashboard_info_moto_name).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(AddMotoActivity.class.getName(), edit.getComponent().getClassName());
        // The bike name opens AddMotoActivity with the vehicle id under the edit key.
        assertEquals(vehicle, edit.getStringExtra("KEY_EXTRAS_KEY_EDIT_VEHICLE"));
    }

    @Test
    public void perimeterSensorIsSwitchedFromItsRow() {
        // With legacyRlink set, the first module row is the perimeter sensor.
        app.server.setReading(vehicle, "legacyRlink", true);
        Activity main = app.start();
        LinearLayout modules = main.findViewById(R.id.moto_dashboard_modules_container);
        assertEquals("Perimeter sensor", text(modules.getChildAt(0), R.id.moto_dashboard_item_lbl));

        // The status tap opens an activity that finishes with RESULT_OK. After the result returns
        // to main, the next poll shows the module as ENABLED.
        modules.getChildAt(0).findViewById(R.id.moto_dashboard_item_status).performClick();
        Activity update = app.follow();
        app.settle();
        assertTrue(update.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        app.back(main, update);
        ShadowLooper.idleMainLooper(main.getResources().getInteger(R.integer.dashboard_refresh_poll_duration), TimeUnit.MILLISECONDS);
        app.settle();
        assertEquals("ENABLED", text(modules.getChildAt(0), R.id.moto_dashboard_item_status));
    }

    private static int image(Activity screen, int id) {
        // Resolves the ImageView's drawable to the resource id it was created from, so it can be
        // compared with R.drawable values.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
