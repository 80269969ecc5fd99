package com.dorvivo.ride.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorvivo.ride.android.utils.PassCodeManager;

/**
 * Base of the app's screens. Each pause stores its time and each resume asks PassCodeManager
 * whether the passcode lock must be shown; a screen that must never be locked overrides
 * checkPasscode to return false. Sets no content, so subclasses may request window features
 * after super.onCreate.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * SelectUserActivity broadcasts KEY_CLOSE_ALL each time it shows: every other screen closes, so
     * that no screen of a rider who signed out stays behind it. PreferencesActivity, which is not a
     * BaseActivity, registers the same receiver.
     */
    static BroadcastReceiver registerCloseAllReceiver(final Activity activity) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("KEY_CLOSE_ALL") && !(activity instanceof SelectUserActivity)) {
                    activity.finish();
                }
            }
        };
        activity.registerReceiver(receiver, new IntentFilter(Intent.ACTION_VIEW));
        return receiver;
    }

    private BroadcastReceiver closeAllReceiver;

    /**
     * Whether this screen may be covered by the passcode lock when the app comes back.
     */
    public boolean checkPasscode() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeAllReceiver = registerCloseAllReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PassCodeManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PassCodeManager.onPause(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeAllReceiver);
        super.onDestroy();
    }
}
