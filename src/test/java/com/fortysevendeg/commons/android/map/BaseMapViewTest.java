/*
 * Tests BaseMapView's my-location button and its movement overlay inside a plain activity, with
 * GPS fixes fed through the shadow LocationManager. An anonymous subclass counts
 * OnMapMovingFinished calls in finished. The test follows the rider, drags the map by sending
 * touch events straight to onTouchEvent, and then draws the view repeatedly to see when the
 * overlay reports that the map has stopped.
 */
package com.fortysevendeg.commons.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dorvivo.ride.android.R;
import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The Maps v1 view on its stand-in: the my-location button and the overlay that reports the end
 * of a pan.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseMapViewTest {

    /**
     * Number of OnMapMovingFinished calls so far; JUnit makes a fresh instance for each test, so
     * it starts at 0.
     */
    private int finished;

    @Test
    public void myLocationButtonFollowsTheRiderUntilTheMapIsDragged() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseMapView map = new BaseMapView(activity, "key", true) {
            @Override
            public void OnMapMovingFinished() {
                finished++;
            }
        };
        activity.setContentView(map);
        // The button shows the second drawable while not following and the first while following,
        // as the assertions below check.
        map.addViewCurrentLocation(R.drawable.common_icon_remote, R.drawable.common_icon_pushpin);
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE));
        // The fixes fed below come from the GPS provider, which is enabled before
        // enableMyLocation.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        map.enableMyLocation();
        fix(locations, 41.5, 2.25);

        // The button is the first child of the map's first child.
        ImageButton button = (ImageButton) ((ViewGroup) map.getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.common_icon_pushpin, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        // GeoPoint takes microdegrees: 41.5 becomes 41500000 and 2.25 becomes 2250000.
        assertEquals(new GeoPoint(41500000, 2250000), map.getMapCenter());
        assertEquals(R.drawable.common_icon_remote, shadowOf(button.getDrawable()).getCreatedFromResId());
        // While following, each new fix recenters the map.
        fix(locations, 41.75, 2.5);
        assertEquals(new GeoPoint(41750000, 2500000), map.getMapCenter());

        // a drag leaves following; the map stops where the finger left it
        touch(map, MotionEvent.ACTION_DOWN, 100);
        touch(map, MotionEvent.ACTION_MOVE, 60);
        touch(map, MotionEvent.ACTION_UP, 60);
        assertEquals(R.drawable.common_icon_pushpin, shadowOf(button.getDrawable()).getCreatedFromResId());
        GeoPoint dragged = map.getMapCenter();
        assertNotEquals(new GeoPoint(41750000, 2500000), dragged);
        fix(locations, 42, 2.75);
        assertEquals(dragged, map.getMapCenter());

        // the overlay reports the stop once the map holds still between two frames
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // The first draw after the drag reports nothing; the second, with the center unchanged,
        // reports the stop; a third does not report it again.
        map.draw(canvas);
        assertEquals(0, finished);
        map.draw(canvas);
        assertEquals(1, finished);
        map.draw(canvas);
        assertEquals(1, finished);
    }

    /** A fix from the GPS, past the overlay's one-second update interval. */
    private static void fix(ShadowLocationManager locations, double latitude, double longitude) {
        // Idling a second first puts this fix past the interval since the last one; idling after
        // delivers it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    private static void touch(BaseMapView map, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // A one-pointer event at x and y 200, with down time and event time both now; it is
        // recycled once delivered.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 200, 0);
        map.onTouchEvent(event);
        event.recycle();
    }
}
