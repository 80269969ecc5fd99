package com.dorvivo.ride.android.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.activities.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The custom views in the app's layouts that use them: the clear icon of EditTextPlus, the corners
 * of the rounded views from their attributes, the numeric font of TextViewNumeric.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {

    private RideApp app;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void loginFieldShowsTheClearIconWhileItHoldsTextAndATapOnItClears() {
        app.completeOnboarding();
        app.start().findViewById(R.id.select_user_existing_user).performClick();
        Activity login = app.follow();
        assertEquals(LoginActivity.class, login.getClass());
        EditTextPlus email = (EditTextPlus) login.findViewById(R.id.login_email_address);
        assertNull(email.getCompoundDrawables()[2]);

        email.setText("rider@ride.example.com");
        assertNotNull(email.getCompoundDrawables()[2]);
        tap(email, email.getWidth() / 2);
        assertEquals("rider@ride.example.com", email.getText().toString());
        tap(email, email.getWidth() - email.getPaddingRight() - 2);
        assertEquals("", email.getText().toString());
        assertNull(email.getCompoundDrawables()[2]);
    }

    @Test
    public void roundedViewsRoundTheCornersTheirAttributesNameAndNumbersTakeTheAssetFont() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        int around = activity.getResources().getColor(R.color.background_app);

        // the rider's header: all four corners painted in the colour around it, over its own
        View header = activity.getLayoutInflater().inflate(R.layout.rider_header_fragment, null);
        Bitmap pixels = draw(header, 600, 200);
        assertEquals(around, pixels.getPixel(0, 0));
        assertEquals(around, pixels.getPixel(599, 199));
        assertEquals(activity.getResources().getColor(R.color.bar), pixels.getPixel(0, 100));
        // laid out again at another size (a rotation), its corners follow
        layout(header, 800, 300);
        assertEquals(around, draw(header, 800, 300).getPixel(799, 299));

        // its photo, with no colour given, is cut to a circle (radius 36dp on 72dp)
        ImageViewRoundedCorner photo = (ImageViewRoundedCorner) header.findViewById(R.id.rider_rides_profile_image);
        Bitmap square = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        photo.setImageBitmap(square);
        pixels = draw(photo, photo.getWidth(), photo.getHeight());
        assertEquals(Color.TRANSPARENT, pixels.getPixel(8, 8));
        assertEquals(Color.RED, pixels.getPixel(36, 36));
        assertEquals(Color.RED, pixels.getPixel(36, 1));

        // the ride's segment list: only the top corners are cut
        View list = activity.getLayoutInflater().inflate(R.layout.ride_detail_activity, null).findViewById(R.id.ride_detail_list);
        pixels = draw(list, 200, 100);
        assertEquals(Color.TRANSPARENT, pixels.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, pixels.getPixel(199, 0));
        assertEquals(around, pixels.getPixel(0, 99));
        assertEquals(around, pixels.getPixel(199, 99));

        // the bike's info list, framed in the colour around it, keeps its corners when resized
        View info = activity.getLayoutInflater().inflate(R.layout.motorcycle_info_activity, null).findViewById(R.id.motorcycle_info_list);
        assertEquals(around, draw(info, 200, 100).getPixel(199, 99));
        layout(info, 300, 150);
        assertEquals(around, draw(info, 300, 150).getPixel(299, 149));

        // a garage row names no corners: none is cut
        assertEquals(Color.WHITE, draw(activity.getLayoutInflater().inflate(R.layout.garage_row, null), 200, 100).getPixel(0, 0));

        // the header's figures are drawn in the font of the assets, not the default one
        TextView figure = (TextView) header.findViewById(R.id.rider_rides_lblMilesRidden);
        Paint plain = new Paint(figure.getPaint());
        plain.setTypeface(Typeface.DEFAULT);
        assertNotEquals(plain.measureText("0123456789"), figure.getPaint().measureText("0123456789"), 0.5f);
    }

    /** Lays the view out at the given size when it has none, and draws it on a clear bitmap. */
    private static Bitmap draw(View view, int width, int height) {
        if (view.getWidth() == 0) {
            layout(view, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
