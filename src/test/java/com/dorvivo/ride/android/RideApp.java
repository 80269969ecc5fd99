package com.dorvivo.ride.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorvivo.ride.android.activities.RideApplication;
import com.dorvivo.ride.android.activities.SplashActivity;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.Backend;
import com.dorvivo.ride.android.server.RideBackendServer;
import com.dorvivo.ride.android.server.WeatherServer;
import com.dorvivo.ride.android.utils.PreferencesManager;
import com.fortysevendeg.android.wunderground.api.service.WundergroundApiProvider;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * For tests and the start: the app under Robolectric, as a phone runs it, on the backend and
 * weather stand-ins, driven screen by screen. Each activity the app starts is created, shown and
 * kept in {@link #screens}.
 */
public class RideApp {

    public static final String RIDER = "rider@example.com";

    public final RideApplication application;
    public final Backend backend;
    public final RideBackendServer server;
    public final WeatherServer weather;
    public final List<Activity> screens = new ArrayList<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    public RideApp() throws IOException {
        // The animations running are kept per thread, and a test's pending frames are dropped with
        // its main looper: left over, they would keep the next test's animations from starting.
        ValueAnimator.clearAllAnimations();
        application = (RideApplication) RuntimeEnvironment.getApplication();
        backend = new Backend(application, application);
        server = backend.server;
        weather = new WeatherServer().start();
        WundergroundApiProvider.setBaseUrl(weather.getBaseUrl());
        busy(); // gives the pools their thread-keeping factories before the first call
    }

    public void stop() {
        backend.stop();
        weather.stop();
        WundergroundApiProvider.setBaseUrl(null);
    }

    /**
     * Cuts the app off from the backend stand-in, so that its calls fail as with no connection
     * (port 0 takes none), or joins it again.
     */
    public void connect(boolean connected) {
        APIService.get().setEndpoint(connected ? server.getUrl() : "http://127.0.0.1:0/");
    }

    /**
     * Makes the phone one with no app store: an activity that nothing handles throws when started,
     * and a browser takes the store's web page of the app.
     */
    public void noStore() {
        shadowOf(application).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + application.getPackageName())), browser);
    }

    public void completeOnboarding() {
        PreferenceManager.getDefaultSharedPreferences(application).edit().putBoolean("prf_onboarding_completed", true).commit();
    }

    /**
     * Onboarding done, and the rider {@link #RIDER} signed in with a bike all set up (see
     * {@link Backend#signIn}); returns the bike's id.
     */
    public String signIn() {
        completeOnboarding();
        return backend.signIn(RIDER, "secret");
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
            controllers.put(controller.get(), controller);
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Closes the finished screen and hands its result to the screen that started it for a result,
     * which pauses and resumes as the system does; returns that screen.
     */
    public Activity back(Activity caller, Activity finished) {
        ActivityController<? extends Activity> controller = controllers.get(caller);
        ActivityController<? extends Activity> done = controllers.remove(finished);
        screens.remove(finished);
        done.pause();
        controller.pause();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        controller.resume();
        done.stop();
        settle();
        return caller;
    }

    /**
     * The system recreates the screen, as on a rotation; returns the new one.
     */
    public Activity recreate(Activity screen) {
        ActivityController<? extends Activity> controller = controllers.remove(screen);
        controller.recreate();
        screens.set(screens.indexOf(screen), controller.get());
        controllers.put(controller.get(), controller);
        settle();
        return controller.get();
    }

    /**
     * {@link #back} from the current screen to the one before it.
     */
    public Activity returnResult() {
        return back(screens.get(screens.size() - 2), current());
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s; returns whether it held.
     */
    public boolean until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            settle();
        }
        return condition.getAsBoolean();
    }

    /**
     * Types the text into the current screen's view of this id.
     */
    public void type(int viewId, CharSequence text) {
        ((TextView) current().findViewById(viewId)).setText(text);
    }

    /**
     * Clicks the current screen's view of this id and lets what it started answer.
     */
    public void click(int viewId) {
        current().findViewById(viewId).performClick();
        settle();
    }

    /**
     * The text of the screen's view of this id.
     */
    public static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    /**
     * The text of the view of this id within the parent.
     */
    public static String text(View parent, int viewId) {
        return ((TextView) parent.findViewById(viewId)).getText().toString();
    }

    /**
     * The map of the screen: the one of the maps stand-in's fragment with id map, among the
     * screen's fragments or theirs.
     */
    public static GoogleMap map(Activity screen) {
        return map(((FragmentActivity) screen).getSupportFragmentManager());
    }

    private static GoogleMap map(FragmentManager fragments) {
        Fragment map = fragments.findFragmentById(R.id.map);
        if (map instanceof SupportMapFragment) {
            return ((SupportMapFragment) map).getMap();
        }
        for (Fragment fragment : fragments.getFragments() == null ? new ArrayList<Fragment>() : fragments.getFragments()) {
            GoogleMap found = fragment == null ? null : map(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Picks a photo on the current screen as the rider does: the view of this id opens the photo
     * dialog, "camera" is chosen, the camera writes a picture where it is asked to, and the photo
     * editor's result goes back to the screen.
     */
    public void takePhoto(int viewId) throws IOException {
        Activity screen = current();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        click(viewId);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(application).getNextStartedActivity();
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        settle();
        follow();
        back(screen, screens.get(screens.size() - 1));
    }

    /**
     * Writes a small JPEG picture to the file, its folder made; returns the file.
     */
    public static File picture(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * On the recipients screen shown: types the entry, adds it as typed, and returns the list to
     * the screen that asked for it.
     */
    public void addRecipient(String entry) {
        type(R.id.edit_recipients_search, entry);
        settle();
        click(R.id.edit_recipients_iv_accept_free_form);
        click(R.id.edit_recipients_done);
        returnResult();
    }

    /**
     * The phone's media store, as far as starting the camera asks it (file Uris are scanned on
     * the way out): a file stays at its file Uri.
     */
    public static class MediaStoreProvider extends ContentProvider {

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The rider leaves the app from the screen and comes back to it after some time. The passcode
     * lock reads the time of the last pause from java.util.Calendar, which Robolectric's clock
     * does not move, so that stored time is moved back instead.
     */
    public void comeBack(Activity screen, long awayMillis) {
        controllers.get(screen).pause().stop();
        PreferencesManager preferences = PreferencesManager.getInstance(application);
        preferences.setLastTimeOnPause(preferences.getLastTimeOnPause() - awayMillis);
        controllers.get(screen).restart().resume();
        settle();
    }

    /**
     * Clicks the preference of this key in the settings screen's list.
     */
    public void clickPreference(PreferenceActivity settings, String key) {
        ListAdapter items = settings.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) instanceof Preference && key.equals(((Preference) items.getItem(i)).getKey())) {
                shadowOf(settings.getListView()).performItemClick(i);
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("No preference " + key);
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
        return busy(pool("it.restrung.rest.client.RestClient", null, "executor"))
                | busy(pool("com.dorvivo.ride.android.utils.ImageUtils", "instance", "executor"))
                | busy(pool("android.support.v4.content.ModernAsyncTask", null, "THREAD_POOL_EXECUTOR"));
    }

    /**
     * Whether the pool runs or holds a task, or one of its threads is awake: a thread given a task
     * is awake before it counts as active. Idle threads beyond the core leave at once, so that a
     * task goes to a new thread rather than to a parked one that is slow to wake.
     */
    private static boolean busy(ThreadPoolExecutor pool) {
        if (pool == null) {
            return false;
        }
        if (!(pool.getThreadFactory() instanceof Workers)) {
            pool.setThreadFactory(new Workers(pool.getThreadFactory()));
            pool.setKeepAliveTime(1, TimeUnit.NANOSECONDS);
        }
        return pool.getActiveCount() + pool.getQueue().size() > 0 || ((Workers) pool.getThreadFactory()).awake();
    }

    /** The executor in the class's field (of its static field instance, where named). */
    private static ThreadPoolExecutor pool(String className, String instanceField, String executorField) {
        try {
            Class<?> type = Class.forName(className);
            Object owner = null;
            if (instanceField != null) {
                Field field = type.getDeclaredField(instanceField);
                field.setAccessible(true);
                owner = field.get(null);
                if (owner == null) {
                    return null;
                }
            }
            Field executor = type.getDeclaredField(executorField);
            executor.setAccessible(true);
            return (ThreadPoolExecutor) executor.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes a pool's threads, and keeps them to tell whether one is awake. */
    private static class Workers implements ThreadFactory {

        private final ThreadFactory factory;
        private final List<Thread> threads = new CopyOnWriteArrayList<>();

        Workers(ThreadFactory factory) {
            this.factory = factory;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = factory.newThread(runnable);
            threads.add(thread);
            return thread;
        }

        boolean awake() {
            for (Thread thread : threads) {
                Thread.State state = thread.getState();
                if (state == Thread.State.TERMINATED) {
                    threads.remove(thread);
                } else if (state != Thread.State.WAITING && state != Thread.State.TIMED_WAITING) {
                    return true;
                }
            }
            return false;
        }
    }
}
