/*
 * Acts as the process-wide application object. At startup it sets up crash reporting and the API
 * client, registering itself as the client's credentials delegate, then sets up push notifications
 * and the image loader. redirectBasedOnUserState and nextScreen decide which screen to open from
 * the onboarding flag, the login state and the profile's vehicle, device and subscription. logOut
 * tears the session down and returns to SelectUserActivity. Two flags are shared with other code
 * through getters and setters. userIsLogging suppresses the redirect on invalid credentials.
 */
package com.dorvivo.ride.android.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.api.response.PushRegistrationResponse;
import com.dorvivo.ride.android.utils.ImageUtils;
import com.dorvivo.ride.android.utils.PreferencesManager;
import com.dorvivo.ride.android.utils.UrbanAirShipReceiver;
import com.dorvivo.ride.android.utils.Utils;
import com.dorvivo.ride.android.utils.social.FacebookManager;
import com.dorvivo.ride.android.utils.social.TwitterManager;
import com.crashlytics.android.Crashlytics;
import com.fortysevendeg.commons.android.utils.GeneralUtils;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.CustomPushNotificationBuilder;
import com.urbanairship.push.PushManager;

import io.fabric.sdk.android.Fabric;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.APICredentialsDelegate;
import it.restrung.rest.client.ContextAwareAPIDelegate;
import it.restrung.rest.exceptions.InvalidCredentialsException;

public class RideApplication extends Application implements APICredentialsDelegate {

    public static String APPLICATION_PREFERENCES = "app_ride";
    private boolean onPauseDetected = false;
    /**
     * While true, onInvalidCredentials neither clears the cache nor redirects.
     */
    private boolean userIsLogging = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set up Crashlytics
        Fabric.with(this, new Crashlytics());

        // Passing this as the second argument makes the API client call onInvalidCredentials here.
        APIService.get().init(this, this);
        initPushNotification();
    }

    private void initPushNotification() {
        // Set up Urban Airship options
        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
        // Push setup has to take off before PushManager.shared() is used below.
        UAirship.takeOff(this, options);

        // Set up the push notification builder
        CustomPushNotificationBuilder nb = new CustomPushNotificationBuilder();
        nb.statusBarIconDrawableId = R.drawable.icon; //custom status bar icon
        nb.layout = R.layout.push_notification;
        nb.layoutIconDrawableId = R.drawable.icon;
        nb.layoutIconId = R.id.push_notfication_icon;
        nb.layoutSubjectId = R.id.push_notfication_subject;
        nb.layoutMessageId = R.id.push_notfication_message;
        nb.constantNotificationId = Integer.MAX_VALUE; //Replace any previous notifications

        PushManager.shared().setNotificationBuilder(nb);

        // Incoming push events are delivered to UrbanAirShipReceiver.
        PushManager.shared().setIntentReceiver(UrbanAirShipReceiver.class);

        PushManager.enablePush();

        // Intialize ImageLoader
        ImageUtils.getInstance().init(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onInvalidCredentials(InvalidCredentialsException e) {
        // Outside a login in progress, a credentials failure invalidates every cached request and
        // reroutes from the application context. With no last activity, nothing is finished.
        if (!userIsLogging) {
            RequestCache.invalidateAll(this);
            redirectBasedOnUserState(RideApplication.this.getApplicationContext(), null);
        }
    }

    /**
     * When online and authenticated, the profile is first refreshed from the server. Either
     * result, or being offline or logged out, leads to nextScreen.
     */
    public void redirectBasedOnUserState(final Context context, final Activity lastActivity) {
        if (GeneralUtils.isNetworkAvailable(context) && APIService.get().isAuthenticated()) {
            APIService.get().getAuthenticatedProfile(new ContextAwareAPIDelegate<ProfileResponse>(this, ProfileResponse.class, RequestCache.LoadPolicy.NEVER) {
                @Override
                public void onResults(ProfileResponse user) {
                    nextScreen(context, lastActivity);
                }

                @Override
                public void onError(Throwable throwable) {
                    nextScreen(context, lastActivity);
                }
            });
        } else {
            nextScreen(context, lastActivity);
        }
    }

    private void nextScreen(Context context, Activity lastActivity) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showOnboarding = false;
        // A missing preferences object or a completed flag skips onboarding.
        if (preference != null && !preference.getBoolean("prf_onboarding_completed", false)) {
            showOnboarding = true;
        }

        if (showOnboarding) {
            goToActivity(OnboardingActivity.class, lastActivity);
        } else {
            // Checks run in order, and the first missing item picks the screen. Example: a
            // logged-in user with a vehicle but no active device goes to AddDeviceActivity, even
            // when no subscription exists either.
            if (APIService.get().isAuthenticated()) {
                ProfileResponse user = APIService.get().getProfile(context);

                if (!user.hasActiveVehicle()) {
                    goToActivity(AddMotoActivity.class, lastActivity);
                } else if (!user.hasActiveDevice()) {
                    goToActivity(AddDeviceActivity.class, lastActivity);
                } else if (!user.hasValidDeviceSubscription()) {
                    goToActivity(AddSubscriptionActivity.class, lastActivity);
                } else {
                    goToActivity(MainActivity.class, lastActivity);
                }
            } else {
                goToActivity(SelectUserActivity.class, lastActivity);
            }
        }
    }

    public void logOut(Activity activity) {
        // Push unregistration only starts here. Its reply arrives later, after the token and the
        // session have already been cleared below.
        unregisterForPush();

        clearUserData(activity);

        // Remove profile picture from storage
        Utils.deleteImageProfile(activity);

        // Reset the current auth token
        PreferencesManager.getInstance(this).setAPIToken(null);

        APIService.get().logout(this);

        // Sets the result the caller of this activity will receive, just before goToActivity
        // finishes it.
        activity.setResult(R.id.quit_ride);

        goToActivity(SelectUserActivity.class, activity);
    }

    private void unregisterForPush() {
        APIService.get().unregisterForPush(PushManager.shared().getPreferences().getPushId(),
                new ContextAwareAPIDelegate<PushRegistrationResponse>(this, PushRegistrationResponse.class) {
                    @Override
                    public void onResults(PushRegistrationResponse response) {
                        // Success clears the stored push id. Failure leaves it as it was.
                        PreferencesManager.getInstance(RideApplication.this.getApplicationContext()).setCurrentAPID(null);
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
    }

    public void clearUserData(Activity activity) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        // commit writes synchronously, so the lock is off before the social sessions are closed
        // and the next screen starts.
        editor.putBoolean("prf_passcode_lock", false);
        editor.commit();


        // Facebook & Twitter
        TwitterManager twitter = new TwitterManager(activity);
        twitter.close();

        FacebookManager facebookManager = new FacebookManager(activity);
        facebookManager.close();
    }

    /**
     * Started from the application context, which outside an activity requires
     * FLAG_ACTIVITY_NEW_TASK. The previous activity is finished only when one is given.
     */
    private void goToActivity(Class activityClass, Activity lastActivity) {
        Intent i = new Intent(RideApplication.this, activityClass);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        if (lastActivity != null)
            lastActivity.finish();
    }

    public boolean isOnPauseDetected() {
        return onPauseDetected;
    }

    public void setOnPauseDetected(boolean onPauseDetected) {
        this.onPauseDetected = onPauseDetected;
    }

    public boolean isUserIsLogging() {
        return userIsLogging;
    }

    public void setUserIsLogging(boolean userIsLogging) {
        this.userIsLogging = userIsLogging;
    }

}
