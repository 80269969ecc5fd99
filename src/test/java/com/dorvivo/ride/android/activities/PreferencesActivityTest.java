/*
 * Exercises each settings row in PreferencesActivity, opened from the main screen's options
 * button. Each row is checked against the stored preference and against what app.server records in
 * the rider's profile, read through profile(). Rows that launch another screen are checked with
 * next(), which takes the next started intent from the activity's shadow, so each call consumes
 * one intent. The second test starts with metric units stored and the firmware at the latest
 * version. The third links and unlinks a Twitter account through TwitterSignIn's test account,
 * which tearDown clears.
 */
package com.dorvivo.ride.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.RideApp;
import com.dorvivo.ride.android.api.request.BXICommand;
import com.twitter.signin.TwitterSignIn;
import com.urbanairship.push.PushManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings (PreferencesActivity from the main screen's options button) and the Twitter link,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    private RideApp app;
    private String vehicleId;

    @Before
    public void setUp() throws Exception {
        app = new RideApp();
        vehicleId = app.signIn();
        // The recipient screens opened from the notification rows read contacts through this
        // provider.
        PhoneContacts.register();
    }

    @After
    public void tearDown() {
        TwitterSignIn.setTestAccount(null, null);
        app.stop();
    }

    @Test
    public void settingsRowsDoWhatTheySay() {
        PreferencesActivity settings = openSettings();

        app.clickPreference(settings, "prf_metrics");
        app.settle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("prf_metrics", false));
        // The row writes both the local preference and the profile's "metric" flag.
        assertTrue(profile().optBoolean("metric"));

        // The summary counts the profile's SMS recipients, going from 0 to 1 after one is added.
        assertEquals("0 recipients", settings.findPreference("prf_notification_sms").getSummary());
        app.clickPreference(settings, "prf_notification_sms");
        assertEquals("SMS", app.follow().getIntent().getStringExtra("type_recipients"));
        app.addRecipient("5551234");
        assertEquals("1 recipients", settings.findPreference("prf_notification_sms").getSummary());
        assertEquals("5551234", profile().optJSONArray("smsRecipients").optJSONObject(0).optString("recipient"));

        app.clickPreference(settings, "prf_notification_test");
        app.settle();
        assertEquals("Test notification sent", ShadowToast.getTextOfLatestToast());

        Preference firmware = settings.findPreference("prf_update_firmware");
        // Here 1.1 is available against 1.0 installed; the second test sets the latest version to
        // 1.0 to get the other summary.
        assertEquals("Firmware 1.0", firmware.getTitle());
        assertEquals("Update available: 1.1", firmware.getSummary());
        app.clickPreference(settings, "prf_update_firmware");
        // The update row starts a command screen whose KEY_DEVICE_COMMAND extra is the command's
        // enum name.
        assertEquals(BXICommand.update_to_latest_production_firmware.name(), next(settings).getStringExtra("KEY_DEVICE_COMMAND"));

        app.clickPreference(settings, "prf_reset_factory");
        // Factory reset asks first, and only the positive button leads to the command.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals(BXICommand.reset_device_to_factory_settings.name(), next(settings).getStringExtra("KEY_DEVICE_COMMAND"));

        app.clickPreference(settings, "prf_passcode_lock");
        Intent passcode = next(settings);
        assertEquals(PassCodeActivity.class.getName(), passcode.getComponent().getClassName());
        // The first tap turns the lock on and opens PassCodeActivity in edit mode; the second tap
        // turns it off and starts nothing.
        assertTrue(passcode.getBooleanExtra(PassCodeActivity.KEY_EXTRAS_EDIT, false));
        app.clickPreference(settings, "prf_passcode_lock");
        assertNull(next(settings));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("prf_passcode_lock", true));

        app.clickPreference(settings, "prf_user_manual");
        assertEquals("https://ride.example.com/manual", next(settings).getDataString());
        app.clickPreference(settings, "prf_rate_google_play");
        assertEquals("market://details?id=com.dorvivo.ride.android", next(settings).getDataString());
        // After noStore the market URI gives way to the web store address.
        app.noStore();
        app.clickPreference(settings, "prf_rate_google_play");
        assertEquals("http://play.google.com/store/apps/details?id=com.dorvivo.ride.android", next(settings).getDataString());

        assertTrue(PushManager.shared().getPreferences().isPushEnabled());
        // Turning push off shows no change until the settings screen has finished and returnResult
        // has handed its result back. deliverPush then returns 0.
        app.clickPreference(settings, "com.urbanairship.preference.PUSH_ENABLE");
        settings.findViewById(R.id.settings_back).performClick();
        assertTrue(settings.isFinishing());
        app.returnResult();
        assertFalse(PushManager.shared().getPreferences().isPushEnabled());
        assertEquals(0, PushManager.shared().deliverPush("Tilt", null));
    }

    @Test
    public void metricUnitsEmailRecipientsAndAnUpToDateFirmware() {
        // With the latest production version at the installed 1.0, the row reports no update, and
        // tapping it starts no command.
        app.server.setReading(vehicleId, "latestProductionFirmwareVersion", 1.0);
        // Committed before the start so the main screen already reads metric units and shows KM.
        PreferenceManager.getDefaultSharedPreferences(app.application).edit().putBoolean("prf_metrics", true).commit();
        Activity main = app.start();
        TextView unit = (TextView) main.findViewById(R.id.rider_rides_list).findViewById(R.id.rider_rides_lblMilesRiddenTitle);
        assertEquals("KM RIDDEN", unit.getText().toString());
        main.findViewById(R.id.main_btnOptions).performClick();
        PreferencesActivity settings = (PreferencesActivity) app.follow();

        app.clickPreference(settings, "prf_notification_email");
        assertEquals("EMAIL", app.follow().getIntent().getStringExtra("type_recipients"));
        app.addRecipient("friend@example.com");
        assertEquals("1 recipients", settings.findPreference("prf_notification_email").getSummary());
        // E-mail recipients are counted apart from SMS ones, which stay at 0.
        assertEquals("0 recipients", settings.findPreference("prf_notification_sms").getSummary());
        assertEquals("friend@example.com", profile().optJSONArray("emailRecipients").optJSONObject(0).optString("recipient"));

        assertEquals("The latest version is installed", settings.findPreference("prf_update_firmware").getSummary());
        app.clickPreference(settings, "prf_update_firmware");
        assertNull(next(settings));
        assertEquals("The latest version is installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twitterLinkedAndUnlinkedFromSettings() {
        PreferencesActivity settings = openSettings();
        Preference twitter = settings.findPreference("prf_twitter");
        assertEquals("No account linked", twitter.getSummary());

        app.clickPreference(settings, "prf_twitter");
        app.settle();
        // With no test account set, linking fails with a toast and the summary stays as it was.
        assertEquals("Could not connect to Twitter", ShadowToast.getTextOfLatestToast());
        assertEquals("No account linked", twitter.getSummary());

        TwitterSignIn.setTestAccount("tw42", "ridertweets");
        app.clickPreference(settings, "prf_twitter");
        app.settle();
        assertEquals("Linked as ridertweets", twitter.getSummary());
        JSONObject account = profile().optJSONArray("thirdPartyAccounts").optJSONObject(0);
        assertEquals("twitter", account.optString("network"));
        assertEquals("tw42", account.optString("thirdPartyId"));

        // Tapping a linked row asks for confirmation. Negative keeps the link, while positive
        // removes it from both the summary and the profile's thirdPartyAccounts.
        app.clickPreference(settings, "prf_twitter");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle();
        assertEquals("Linked as ridertweets", twitter.getSummary());
        app.clickPreference(settings, "prf_twitter");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals("No account linked", twitter.getSummary());
        assertEquals(0, profile().optJSONArray("thirdPartyAccounts").length());
    }

    private PreferencesActivity openSettings() {
        Activity main = app.start();
        main.findViewById(R.id.main_btnOptions).performClick();
        return (PreferencesActivity) app.follow();
    }

    /**
     * Returns null when the activity started nothing since the last call.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The profile as app.server holds it for RideApp.RIDER, read as JSON.
     */
    private JSONObject profile() {
        return app.server.profileOf(RideApp.RIDER);
    }
}
