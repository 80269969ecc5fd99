package com.dorvivo.ride.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the manifest's RideApplication does not compile yet
public class BaseLoaderTest {

    @Test
    public void eachExecuteLoadsInTheBackgroundAndHandsTheResultOnTheMainThread() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<Object> results = new ArrayList<>();
        BaseLoader loader = new BaseLoader(activity, new BaseLoader.BaseLoaderListener() {
            @Override
            public Object loadInBackground(BaseLoader baseLoader, Bundle bundle) {
                assertNotEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
                return bundle.getString("name") + " loaded";
            }

            @Override
            public void onLoadFinished(BaseLoader baseLoader, Object object) {
                results.add(object);
            }
        });
        for (String name : new String[]{"first", "second"}) {
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            loader.execute(bundle);
            long deadline = System.currentTimeMillis() + 10000;
            while (!results.contains(name + " loaded") && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        }
        assertEquals("[first loaded, second loaded]", results.toString());
    }
}
