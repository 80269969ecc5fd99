package com.dorvivo.ride.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvivo.ride.android.activities.RideApplication;

/**
 * The app's own stored values (push APID, dates, counters, passcode, last login, API token). They
 * live in the preferences file that RideApplication.APPLICATION_PREFERENCES names; the "prf_*"
 * settings stay in the default preferences.
 */
public class PreferencesManager {

    private static final String KEY_CURRENT_APID = "current_apid";
    private static final String KEY_LAST_DATE_VEHICLE_EVENTS = "last_date_vehicle_events";
    private static final String KEY_APPLICATION_RUN_COUNT = "application_run_count";
    private static final String KEY_APPLICATION_VOTED = "application_voted";
    private static final String KEY_PASS_CODE = "pass_code";
    private static final String KEY_FIRST_ACTIVITY = "first_activity";
    private static final String KEY_LAST_USER_LOGIN = "last_user_login";
    private static final String KEY_API_TOKEN = "api_token";
    private static final String KEY_SHARE_IN_TWITTER_NEW_RIDE = "share_in_twitter_new_ride";
    private static final String KEY_LAST_TIME_ON_PAUSE = "last_time_on_pause";

    private static PreferencesManager instance;

    private final Context context;

    private final SharedPreferences preferences;

    private PreferencesManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(RideApplication.APPLICATION_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Callers pass activities as well as the application; only the application context is kept,
     * and a new application (a new process, or a new test) gets a new instance.
     */
    public static synchronized PreferencesManager getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new PreferencesManager(applicationContext);
        }
        return instance;
    }

    /**
     * Never null: "" until a push APID is stored, and again after setCurrentAPID(null).
     */
    public String getCurrentAPID() {
        return preferences.getString(KEY_CURRENT_APID, "");
    }

    public void setCurrentAPID(String apid) {
        preferences.edit().putString(KEY_CURRENT_APID, apid).commit();
    }

    /**
     * 0 until the notification list has been seen, so the first query asks for every event.
     */
    public long getLastDateVehicleEvents() {
        return preferences.getLong(KEY_LAST_DATE_VEHICLE_EVENTS, 0L);
    }

    public void setLastDateVehicleEvents(long date) {
        preferences.edit().putLong(KEY_LAST_DATE_VEHICLE_EVENTS, date).commit();
    }

    public int getApplicationRunCount() {
        return preferences.getInt(KEY_APPLICATION_RUN_COUNT, 0);
    }

    public void incrementApplicationRunCount() {
        preferences.edit().putInt(KEY_APPLICATION_RUN_COUNT, getApplicationRunCount() + 1).commit();
    }

    public void resetCountRunApplication() {
        preferences.edit().putInt(KEY_APPLICATION_RUN_COUNT, 0).commit();
    }

    public boolean getApplicationVoted() {
        return preferences.getBoolean(KEY_APPLICATION_VOTED, false);
    }

    public void setApplicationVoted() {
        preferences.edit().putBoolean(KEY_APPLICATION_VOTED, true).commit();
    }

    public void setPassCode(String passCode) {
        preferences.edit().putString(KEY_PASS_CODE, passCode).commit();
    }

    /**
     * True when the code equals the one last stored by setPassCode; false while none is stored.
     */
    public boolean isPassCode(String passCode) {
        String stored = preferences.getString(KEY_PASS_CODE, null);
        return stored != null && stored.equals(passCode);
    }

    public void setFirstActivity(boolean firstActivity) {
        preferences.edit().putBoolean(KEY_FIRST_ACTIVITY, firstActivity).commit();
    }

    public String getLastUserLogin() {
        return preferences.getString(KEY_LAST_USER_LOGIN, null);
    }

    public void setLastUserLogin(String user) {
        preferences.edit().putString(KEY_LAST_USER_LOGIN, user).commit();
    }

    /**
     * The backend token, or null while signed out.
     */
    public String getAPIToken() {
        return preferences.getString(KEY_API_TOKEN, null);
    }

    public void setAPIToken(String token) {
        preferences.edit().putString(KEY_API_TOKEN, token).commit();
    }

    public boolean getShareInTwitterNewRide() {
        return preferences.getBoolean(KEY_SHARE_IN_TWITTER_NEW_RIDE, false);
    }

    public void setShareInTwitterNewRide(boolean share) {
        preferences.edit().putBoolean(KEY_SHARE_IN_TWITTER_NEW_RIDE, share).commit();
    }

    /**
     * 0 until the first pause, so the first check after install counts as a long absence.
     */
    public long getLastTimeOnPause() {
        return preferences.getLong(KEY_LAST_TIME_ON_PAUSE, 0L);
    }

    public void setLastTimeOnPause(long time) {
        preferences.edit().putLong(KEY_LAST_TIME_ON_PAUSE, time).commit();
    }
}
