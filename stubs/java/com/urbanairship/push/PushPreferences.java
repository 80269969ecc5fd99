// Plain stand-in for the Urban Airship SDK (a push service): the push switch and the push id
// (APID) that enabling push gives, kept in the app's shared preferences.
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences {

    private static final String KEY_PUSH_ID = "push_id";
    private static final String KEY_PUSH_ENABLED = "push_enabled";

    private final SharedPreferences mPreferences;

    PushPreferences(Context context) {
        mPreferences = context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
    }

    /**
     * Null until push is first enabled.
     */
    public String getPushId() {
        return mPreferences.getString(KEY_PUSH_ID, null);
    }

    void setPushId(String pushId) {
        mPreferences.edit().putString(KEY_PUSH_ID, pushId).apply();
    }

    public boolean isPushEnabled() {
        return mPreferences.getBoolean(KEY_PUSH_ENABLED, false);
    }

    public void setPushEnabled(boolean enabled) {
        mPreferences.edit().putBoolean(KEY_PUSH_ENABLED, enabled).apply();
    }
}
