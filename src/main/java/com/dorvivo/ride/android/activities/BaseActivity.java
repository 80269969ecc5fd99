package com.dorvivo.ride.android.activities;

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
     * Whether this screen may be covered by the passcode lock when the app comes back.
     */
    public boolean checkPasscode() {
        return true;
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
}
