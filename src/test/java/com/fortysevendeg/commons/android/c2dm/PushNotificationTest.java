/*
 * Exercises the C2DM client. AbstractPushEnabledActivity asks for registration when created and
 * for unregistration when destroyed, by starting service intents that the test reads back from the
 * shadow application. C2DMReceiver handles callbacks the test builds by hand: registration results
 * are stored through C2DMessaging and reported to the application, while messages and errors are
 * forwarded to the service class named by a string resource.
 */
package com.fortysevendeg.commons.android.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dorvivo.ride.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The C2DM push client. The C2DM service is gone: the requests it would get are the services the
 * app starts, and its replies are the intents the test hands to the receiver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushNotificationTest.PushApplication.class)
public class PushNotificationTest {

    /** An app that takes the registration events, as the receiver asks of the context it is given. */
    public static class PushApplication extends Application implements PushNotificationReceiver {
        /**
         * Each entry is "registered" or "unregistered" plus the id, in arrival order; the first
         * test compares this list.
         */
        final List<String> events = new ArrayList<>();

        /**
         * Messages and errors are not recorded here; the second test checks them through the
         * forwarded service intents.
         */
        public void onPushNotification(Intent message) {
        }

        public void onPushRegistrationError(String errorId) {
        }

        public void onPushRegistered(String registrationID) {
            events.add("registered " + registrationID);
        }

        public void onPushUnregistered(String registrationID) {
            events.add("unregistered " + registrationID);
        }
    }

    public static class RiderActivity extends AbstractPushEnabledActivity {
        @Override
        public String getPushNotificationUsername() {
            // Sent as the "sender" extra of the registration request.
            return "push@ride.example.com";
        }
    }

    @Test
    public void registersOnCreateAndUnregistersOnDestroy() {
        PushApplication app = (PushApplication) RuntimeEnvironment.getApplication();
        // setup runs onCreate, which starts the REGISTER service.
        ActivityController<RiderActivity> screen = Robolectric.buildActivity(RiderActivity.class).setup();
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("push@ride.example.com", register.getStringExtra("sender"));

        C2DMReceiver receiver = new C2DMReceiver();
        // A callback carrying a registration_id stores it and reports it to the application.
        receiver.onReceive(app, new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT).putExtra("registration_id", "reg-1"));
        assertEquals("reg-1", C2DMessaging.getRegistrationId(app));
        assertEquals(Arrays.asList("registered reg-1"), app.events);

        // with an id kept, the next screen hands it to the app without asking the service again
        Robolectric.buildActivity(RiderActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(Arrays.asList("registered reg-1", "registered reg-1"), app.events);

        screen.destroy();
        // Destroying the screen starts UNREGISTER; the callback naming the package reports the id
        // that was kept.
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
        receiver.onReceive(app, new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT).putExtra("unregistered", app.getPackageName()));
        assertEquals("unregistered reg-1", app.events.get(2));
        assertEquals("", C2DMessaging.getRegistrationId(app));
    }

    @Test
    public void messagesAndErrorsGoToTheNamedService() {
        Application app = RuntimeEnvironment.getApplication();
        String service = app.getString(R.string.service_class_push_notification);
        C2DMReceiver receiver = new C2DMReceiver();

        // A C2DM message is passed on, extras included, to the named service.
        receiver.onReceive(app, new Intent(C2DMBaseReceiver.C2DM_INTENT).putExtra("alert", "Tilt alert"));
        Intent message = shadowOf(app).getNextStartedService();
        assertEquals(service, message.getComponent().getClassName());
        assertEquals("Tilt alert", message.getStringExtra("alert"));

        // An error callback is forwarded with an errorId extra and stores no id.
        receiver.onReceive(app, new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT).putExtra("error", "ACCOUNT_MISSING"));
        Intent error = shadowOf(app).getNextStartedService();
        assertEquals(service, error.getComponent().getClassName());
        assertEquals("ACCOUNT_MISSING", error.getStringExtra("errorId"));
        assertEquals("", C2DMessaging.getRegistrationId(app));
    }
}
