/*
 * Exercises the add-motorcycle screen for a signed-in rider who has no bike. setUp requires that
 * start() opens AddMotoActivity. The first test chooses make and model through the list screen
 * with pick, fills the other fields, attaches a photo and saves. It then checks the bike in
 * APIService's profile and in the backend record. The second test enters a mileage that cannot be
 * stored and checks that nothing is saved. pick expects follow() to return a
 * MotorcycleInfoActivity, and goes back to addMoto only once the tapped list finishes.
 */
package com.dorvivo.ride.android.activities;

import static com.dorvivo.ride.android.RideApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.response.VehicleResponse;
import com.dorvivo.ride.android.utils.FormatUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding a motorcycle, where the start takes a signed-in rider who has none.
 */
@RunWith(RobolectricTestRunner.class)
public class AddMotoTest {

    private RideApp app;
    /**
     * The bike form start() opened; pick returns to it and the text fields are read from it.
     */
    private Activity addMoto;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        app.completeOnboarding();
        app.server.addRider("mo@example.com", "secret", "Mo Rider");
        app.backend.authenticate("mo@example.com", "secret");
        addMoto = app.start();
        assertEquals(AddMotoActivity.class, addMoto.getClass());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aRiderPicksMakeAndModelFillsInTheBikeWithAPhotoAndGoesOnToItsDevice() throws Exception {
        // One tap on make is followed by two picks, so after the make is chosen the next followed
        // screen must again be the list, now offering models.
        app.click(R.id.add_moto_btn_make);
        pick("Honda");
        pick("CB500F");
        assertEquals("Honda", text(addMoto, R.id.add_moto_text_make));
        assertEquals("CB500F", text(addMoto, R.id.add_moto_text_model));
        // Tapping model alone reopens only the model list, and the new choice replaces CB500F
        // while the make stays.
        app.click(R.id.add_moto_btn_model);
        pick("Gold Wing");
        assertEquals("Gold Wing", text(addMoto, R.id.add_moto_text_model));

        app.type(R.id.add_moto_text_year, "2019");
        app.type(R.id.add_moto_text_vin, "JH2PC4000KK000001");
        app.type(R.id.add_moto_text_mileage, "12000");
        app.type(R.id.add_moto_text_maintenance, "6000");
        app.type(R.id.add_moto_text_last_maintenance, "9000");
        // The photo taken here is what makes the stored record's photo non-null below.
        app.takePhoto(R.id.add_moto_camera);
        app.click(R.id.add_moto_done);

        // Saving a new bike goes straight on to registering its device.
        assertEquals(AddDeviceActivity.class, app.follow().getClass());
        VehicleResponse bike = APIService.get().getProfile(app.application).getActiveVehicle();
        assertEquals("Gold Wing", bike.getModel());
        assertEquals("2019", bike.getReleaseYear());
        // The backend record is fetched by id on its own, apart from the profile the app cached.
        VehicleResponse stored = app.backend.vehicle(bike.getId());
        // The expected mileage passes through distanceForSaving, so the stored number is the typed
        // 12000 converted the way the app saves distances, not the raw text.
        assertEquals(Long.valueOf(FormatUtils.distanceForSaving(app.application, "12000")), stored.getCurrentMileage());
        assertNotNull(stored.getPhoto());
    }

    @Test
    public void aDistanceThatIsNoNumberIsRefused() {
        // Make and model are typed here, not picked, so the mileage is the only field that can
        // fail.
        app.type(R.id.add_moto_text_make, "Honda");
        app.type(R.id.add_moto_text_model, "CB500F");
        app.type(R.id.add_moto_text_year, "2019");
        // Twenty nines exceed the largest long (about 9.2 × 10^18), so this cannot become the Long
        // mileage a stored bike holds.
        app.type(R.id.add_moto_text_mileage, "99999999999999999999");
        app.type(R.id.add_moto_text_maintenance, "6000");
        app.type(R.id.add_moto_text_last_maintenance, "9000");
        app.click(R.id.add_moto_done);

        assertEquals(app.application.getString(R.string.invalidDataField), ShadowToast.getTextOfLatestToast());
        assertFalse(addMoto.isFinishing());
        assertNull(shadowOf(app.application).getNextStartedActivity());
        // No bike was saved, so the profile still has no active vehicle.
        assertFalse(APIService.get().getProfile(app.application).hasActiveVehicle());
    }

    /**
     * Taps the item in the make and model list, and gives the bike screen the pair once it is
     * picked.
     */
    private void pick(String item) {
        // Each call expects the next followed screen to be the list, so the picks must come in the
        // order the screens open.
        Activity info = app.follow();
        assertEquals(MotorcycleInfoActivity.class, info.getClass());
        ListView list = (ListView) info.findViewById(R.id.motorcycle_info_list);
        // The search compares each adapter item with equals, so the items must be plain strings
        // equal to the shown names.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                app.settle();
                // If the tap leaves the list open, pick stays there and the next pick reads
                // whatever screen follow() returns.
                if (info.isFinishing()) {
                    app.back(addMoto, info);
                }
                // Stops at the first match, so a duplicate name later in the list is never tapped.
                return;
            }
        }
        // Reached only when no item equals the name, failing the test.
        fail("No " + item + " in the list");
    }
}
