// Plain stand-in for the Urban Airship SDK (a push service): ties a preference screen's push
// switch, a checkable preference under KEY_PUSH_ENABLE, to the push manager.
package com.urbanairship.preference;

import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;

import com.urbanairship.push.PushManager;

public class UAPreferenceAdapter {

    public static final String KEY_PUSH_ENABLE = "com.urbanairship.preference.PUSH_ENABLE";

    private final TwoStatePreference mPushEnable;

    public UAPreferenceAdapter(PreferenceScreen screen) {
        mPushEnable = (TwoStatePreference) screen.findPreference(KEY_PUSH_ENABLE);
        mPushEnable.setChecked(PushManager.shared().getPreferences().isPushEnabled());
    }

    /**
     * Turns push on or off as the screen's switch says.
     */
    public void applyUrbanAirshipPreferences() {
        if (mPushEnable.isChecked()) {
            PushManager.enablePush();
        } else {
            PushManager.shared().getPreferences().setPushEnabled(false);
        }
    }
}
