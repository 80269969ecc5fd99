package com.dorvivo.ride.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorvivo.ride.android.activities.RideApplication;
import com.dorvivo.ride.android.activities.SplashActivity;
import com.dorvivo.ride.android.api.Backend;
import com.dorvivo.ride.android.server.RideBackendServer;
import com.dorvivo.ride.android.server.WeatherServer;
import com.fortysevendeg.android.wunderground.api.service.WundergroundApiProvider;
import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * For tests and the start: the app under Robolectric, as a phone runs it, on the backend and
 * weather stand-ins, driven screen by screen. Each activity the app starts is created, shown and
 * kept in {@link #screens}.
 */
public class RideApp {

    public final RideApplication application;
    public final Backend backend;
    public final RideBackendServer server;
    public final WeatherServer weather;
    public final List<Activity> screens = new ArrayList<>();

    public RideApp() throws IOException {
        // The animations running are kept per thread, and a test's pending frames are dropped with
        // its main looper: left over, they would keep the next test's animations from starting.
        ValueAnimator.clearAllAnimations();
        application = (RideApplication) RuntimeEnvironment.getApplication();
        backend = new Backend(application, application);
        server = backend.server;
        weather = new WeatherServer().start();
        WundergroundApiProvider.setBaseUrl(weather.getBaseUrl());
    }

    public void stop() {
        backend.stop();
        weather.stop();
        WundergroundApiProvider.setBaseUrl(null);
    }

    public void completeOnboarding() {
        PreferenceManager.getDefaultSharedPreferences(application).edit().putBoolean("prf_onboarding_completed", true).commit();
    }

    /**
     * Launches the splash, lets its time pass and follows the screens the app starts; returns the
     * last one.
     */
    public Activity start() {
        launch(new Intent(application, SplashActivity.class));
        ShadowLooper.idleMainLooper(application.getResources().getInteger(R.integer.splash_screen_time), TimeUnit.MILLISECONDS);
        settle();
        return follow();
    }

    /**
     * Creates and shows each activity the app has started since, in turn; returns the last one.
     */
    public Activity follow() {
        Intent next;
        while ((next = shadowOf(application).getNextStartedActivity()) != null) {
            launch(next);
        }
        return current();
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            screens.add(controller.get());
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands the result that the finished screen set to the screen that started it for a result.
     */
    public void returnResult(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /**
     * Runs the main looper until the calls to the stand-ins in flight have answered.
     */
    public void settle() {
        long deadline = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy() ? 0 : quiet + 1;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean busy() {
        return active("it.restrung.rest.client.RestClient", null) + active("com.dorvivo.ride.android.utils.ImageUtils", "instance") > 0;
    }

    /**
     * Threads of the class's executor (of its static field instance, where named). Its idle
     * threads are let go at once, so a thread is there from the moment a call is handed to the
     * executor until the call has posted its answer; a thread at work would only show once it
     * runs, which may take a while on a loaded machine.
     */
    private static int active(String className, String instanceField) {
        try {
            Class<?> type = Class.forName(className);
            Object owner = null;
            if (instanceField != null) {
                Field field = type.getDeclaredField(instanceField);
                field.setAccessible(true);
                owner = field.get(null);
                if (owner == null) {
                    return 0;
                }
            }
            Field executor = type.getDeclaredField("executor");
            executor.setAccessible(true);
            Object pool = executor.get(owner);
            if (pool == null) {
                return 0;
            }
            ((ThreadPoolExecutor) pool).setKeepAliveTime(1, TimeUnit.MILLISECONDS);
            return ((ThreadPoolExecutor) pool).getPoolSize();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
