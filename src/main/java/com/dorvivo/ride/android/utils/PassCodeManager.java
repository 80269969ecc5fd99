/*
 * Decides when to show the passcode screen. Activities call onPause, which stores the current time
 * in PreferencesManager, and onResume, which compares that stored time with now. If more than five
 * seconds have passed and the check is not skipped, goToPassCode reports a foreground event to the
 * API when a profile exists. It then opens PassCodeActivity if the passcode lock preference is on.
 * md5 is a separate hashing helper.
 */
package com.dorvivo.ride.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorvivo.ride.android.activities.BaseActivity;
import com.dorvivo.ride.android.activities.PassCodeActivity;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.request.AppEvent;
import com.dorvivo.ride.android.api.response.ProfileResponse;

import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class PassCodeManager {

    public static void saveTime(Activity activity) {
        Calendar calendar = Calendar.getInstance();
        PreferencesManager.getInstance(activity).setLastTimeOnPause(calendar.getTimeInMillis());
    }

    public static void onPause(Activity activity) {
        saveTime(activity);
    }

    public static void onResume(Activity activity) {
        onResume(activity, false);
    }

    public static void onResume(Activity activity, boolean forceHide) {

        // The check is skipped when forceHide is true, or when a BaseActivity returns false from
        // checkPasscode. Any other activity is always checked.
        boolean skipCheck = forceHide ? true:
                (activity instanceof BaseActivity) ? !((BaseActivity) activity).checkPasscode() : false;

        if (!skipCheck) {
            Calendar calendar = Calendar.getInstance();
            long currentTime = calendar.getTimeInMillis();
            long time = currentTime - PreferencesManager.getInstance(activity).getLastTimeOnPause();
            // Whole seconds are compared after integer division, so at least 6000 ms must pass. A
            // gap of 5999 ms gives 5 and no passcode, while 6000 ms gives 6 and triggers it.
            if (time / 1000 > 5) {
                goToPassCode(activity);
            }

        }

    }

    private static void goToPassCode(Activity activity) {
        // The foreground event is sent whether or not the lock is on, and its callbacks only log
        // the outcome.
        if (APIService.get().getProfile(activity) != null) {
            APIService.get().notifyAppEvent(AppEvent.FOREGROUND, new ContextAwareAPIDelegate<ProfileResponse>(activity,ProfileResponse.class) {
                @Override
                public void onResults(ProfileResponse results) {
                    Log.d("Passcode","notifyAppEvent ok");

                }

                @Override
                public void onError(Throwable error) {
                    Log.d("Passcode","notifyAppEvent fail");
                }
            });

        }

        // The preference defaults to false, so PassCodeActivity opens only after the user has
        // turned the lock on.
        boolean lock = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("prf_passcode_lock", false);
        if (lock) {
            Intent intent = new Intent(activity, PassCodeActivity.class);
            activity.startActivity(intent);
        }
    }

    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Each byte is masked with 0xFF so it is treated as unsigned before being turned into
            // hex.
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
