/*
 * Shows the app's settings screen from the preferences XML and wires each entry to an action:
 * opening other screens, changing the device's firmware or factory state, linking Twitter, editing
 * alarm recipients and sending a test notification. Device and recipient data come from the
 * profile that APIService returns through getProfile. Recipient edits go out to
 * EditRecipientsActivity and come back through onActivityResult, which sends them to the server. A
 * shared-preference listener is active only between onResume and onPause and pushes the metrics
 * flag to the server. The Facebook and Twitter managers get the activity's lifecycle and result
 * calls forwarded to them.
 */
package com.dorvivo.ride.android.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.request.AlarmContactRequest;
import com.dorvivo.ride.android.api.request.AuthenticationRequest;
import com.dorvivo.ride.android.api.request.BXICommand;
import com.dorvivo.ride.android.api.request.ProfileRequest;
import com.dorvivo.ride.android.api.response.AlarmContactResponse;
import com.dorvivo.ride.android.api.response.AlertResponse;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.api.response.ThirdPartyProfileResponse;
import com.dorvivo.ride.android.api.response.VehicleEventResponse;
import com.dorvivo.ride.android.utils.PassCodeManager;
import com.dorvivo.ride.android.utils.social.BaseSocialManager;
import com.dorvivo.ride.android.utils.social.FacebookManager;
import com.dorvivo.ride.android.utils.social.TwitterManager;
import com.urbanairship.preference.UAPreferenceAdapter;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Each preference click listener here returns false, which leaves the click to the framework's
 * default handling after the listener's own action.
 */
public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Request codes for EditRecipientsActivity; onActivityResult uses them to choose whether the
     * returned list replaces the SMS or the email recipients.
     */
    private static final int REQUEST_CODE_PICK_CONTACT_SMS = 1;
    private static final int REQUEST_CODE_PICK_CONTACT_EMAIL = 2;
    private TwitterManager mTwitterManager;
    private FacebookManager mFacebookManager;
    private Preference mTwitterPreference;
    private Preference mFacebookPreference;
    private UAPreferenceAdapter mPreferenceAdapter;
    private BroadcastReceiver mCloseAllReceiver;

    private Preference mSMSRecipientsPreference;
    private Preference mEmailReceipientsPreference;
    private Preference mSendTestNotificationsPreference;

    /**
     * Shared by the Twitter and Facebook managers. All three outcomes, from whichever manager
     * reports them, refresh the Twitter summary by reading the linked account again.
     */
    private BaseSocialManager.RideLinkStatusCallback mRideLinkStatusCallback = new BaseSocialManager.RideLinkStatusCallback() {
        @Override
        public void onRideAccountLinked(ProfileResponse profileResponse) {
            updateTwitterSummary();
        }

        @Override
        public void onRideAccountDisconnected(ProfileResponse profileResponse) {
            updateTwitterSummary();
        }

        @Override
        public void onRideAccountDoesntExist(AuthenticationRequest authenticationRequest) {
            updateTwitterSummary();
        }
    };

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content view is set, so this comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Kept so onDestroy can unregister the same receiver.
        mCloseAllReceiver = BaseActivity.registerCloseAllReceiver(this);

        // The custom layout holds the preference list plus the logout and back buttons that are
        // looked up by id further down.
        setContentView(R.layout.preferences_activity);

        addPreferencesFromResource(R.xml.preferences);

        mTwitterManager = new TwitterManager(PreferencesActivity.this);
        mTwitterManager.setRideLinkStatusCallback(mRideLinkStatusCallback);

        mFacebookManager = new FacebookManager(PreferencesActivity.this);
        // The Facebook manager gets the saved state here and, later, the pause, resume, destroy,
        // save and result calls, in step with this activity.
        mFacebookManager.onCreate(savedInstanceState);
        mFacebookManager.setRideLinkStatusCallback(mRideLinkStatusCallback);

        // Wraps the whole screen; onStop asks it to apply the push-related preference values.
        mPreferenceAdapter = new UAPreferenceAdapter(getPreferenceScreen());

        Preference accountSettings = findPreference("prf_account_settings");
        accountSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                Intent intent = new Intent(PreferencesActivity.this, CreateAccountActivity.class);
                startActivity(intent);

                return false;
            }
        });


        Preference resetFactory = findPreference("prf_reset_factory");
        resetFactory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                new AlertDialog.Builder(PreferencesActivity.this)
                    .setTitle(R.string.settings_confirm_factory_reset_title)
                    .setMessage(R.string.settings_confirm_factory_reset_message)
                    .setPositiveButton(R.string.reset_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The reset is not run here; UpdateDeviceStatusActivity receives
                                // the factory-reset command and handles it.
                                Intent i = UpdateDeviceStatusActivity.newIntent(PreferencesActivity.this,
                                    BXICommand.reset_device_to_factory_settings, null);
                                startActivity(i);
                            }
                        }
                    )
                    .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            // Left empty: the dialog closes itself and nothing is changed.
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }
                    )
                    .show();
                return false;
            }
        });


        Button logoutButton = (Button) findViewById(R.id.settings_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RideApplication app = (RideApplication) getApplication();
                // Logout is handed to the application, which clears user data, ends the session
                // and sends the user to SelectUserActivity, finishing this activity.
                app.logOut(PreferencesActivity.this);
            }
        });

        CheckBoxPreference passcodeLock = (CheckBoxPreference) findPreference("prf_passcode_lock");
        passcodeLock.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Turning the lock on opens PassCodeActivity in edit mode so a code can be set.
                // Turning it off opens nothing.
                Boolean checked = (Boolean) newValue;

                if (checked) {
                    Intent intent = new Intent(PreferencesActivity.this, PassCodeActivity.class);
                    intent.putExtra(PassCodeActivity.KEY_EXTRAS_EDIT, true);
                    startActivity(intent);
                }

                // Returning true lets the checkbox store the new value, whether or not a code is
                // then set.
                return true;
            }
        });

        Preference rateGooglePlay = findPreference("prf_rate_google_play");
        rateGooglePlay.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                // The market scheme needs an app that can handle it. Without one, the store's web
                // page opens instead.
                String link = "market://details?id=" + getPackageName();

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // Fallback to the https-less web page of the same store listing, keyed by this
                    // app's package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }

                return false;
            }
        });


        mTwitterPreference = findPreference("prf_twitter");
        mTwitterPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference pref) {
                // Acts as a toggle: no linked account starts authorization, and a linked one is
                // disconnected. The summary refreshes through mRideLinkStatusCallback.
                ThirdPartyProfileResponse account = mTwitterManager.getLinkedAccount();
                if (account == null) {
                    mTwitterManager.authorize();
                } else {
                    mTwitterManager.deauthorize(account);
                }
                return false;
            }
        });

        ImageButton backButton = (ImageButton) findViewById(R.id.settings_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Preference viewOnboarding = findPreference("prf_onboarding");
        viewOnboarding.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                Intent i = new Intent(PreferencesActivity.this, OnboardingActivity.class);
                i.putExtra(OnboardingActivity.KEY_OPENED_FROM_SETTINGS, true);
                // NEW_TASK with CLEAR_TOP starts onboarding at the top of the task and clears any
                // activities above an existing instance of it.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                return false;
            }
        });

        Preference viewUserManual = findPreference("prf_user_manual");
        // findPreference returns null when the key isn't in the inflated XML, so the listener is
        // attached only when the entry is present.
        if (viewUserManual != null) {
            viewUserManual.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference pref) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_user_manual)));
                    startActivity(i);

                    return false;
                }
            });
        }

        mSMSRecipientsPreference = findPreference("prf_notification_sms");

        mSMSRecipientsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                showRecipientsSMSActivity();
                return false;
            }
        });


        mEmailReceipientsPreference = findPreference("prf_notification_email");

        mEmailReceipientsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                showRecipientsEmailActivity();
                return false;
            }
        });


        mSendTestNotificationsPreference = findPreference("prf_notification_test");

        mSendTestNotificationsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                // Sends only when a profile with an active vehicle is present. Otherwise the click
                // does nothing. The toasts report that the request started, then whether it
                // succeeded or failed.
                if (getProfile() != null && getProfile().getActiveVehicle() != null) {
                    Toast.makeText(PreferencesActivity.this, R.string.settings_sending_notification, Toast.LENGTH_SHORT).show();
                    APIService.get().
                        sendTestNotification(getProfile().getActiveVehicle().getId(),
                            new ContextAwareAPIDelegate<VehicleEventResponse>(PreferencesActivity.this,
                                VehicleEventResponse.class,
                                RequestCache.LoadPolicy.NEVER) {
                                @Override
                                public void onResults(VehicleEventResponse vehicleEventResponse) {
                                    Toast.makeText(PreferencesActivity.this, R.string.settings_sent_notification, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    Toast.makeText(PreferencesActivity.this, R.string.settings_notification_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        );
                }
                return false;
            }
        });

        populateFields(getProfile());
    }

    /**
     * Every read of profile data here goes through this method instead of keeping a copy, so each
     * summary reflects what APIService returns at the time of the call.
     */
    private ProfileResponse getProfile() {
        return APIService.get().getProfile(PreferencesActivity.this);
    }

    /**
     * Called once from onCreate. Firmware versions come from the first vehicle in the list, so the
     * profile must hold at least one vehicle.
     */
    private void populateFields(ProfileResponse profileResponse) {
        final Double currentVersion = profileResponse.getVehicles().get(0).getDeviceStatus().getCurrentFirmwareVersion();
        final Double serverVersion = profileResponse.getVehicles().get(0).getDeviceStatus().getLatestProductionFirmwareVersion();

        updateTwitterSummary();

        updateRecipientSummary();

        StringBuilder stringBuilderTitle = new StringBuilder();
        stringBuilderTitle.append(getString(R.string.currentVersion));
        stringBuilderTitle.append(" ");
        stringBuilderTitle.append(currentVersion);

        StringBuilder stringBuilderSummary = new StringBuilder();
        // Example: current 1.2 and latest 1.3 give the title "<currentVersion> 1.2" and the
        // summary "<avalaibleUpdate> 1.3". Equal versions give the summary latestVersionInstalled.
        if (currentVersion < serverVersion) {
            stringBuilderSummary.append(getString(R.string.avalaibleUpdate));
            stringBuilderSummary.append(" ");
            stringBuilderSummary.append(serverVersion);
        } else {
            stringBuilderSummary.append(getString(R.string.latestVersionInstalled));
        }

        Preference updateFirmware = findPreference("prf_update_firmware");
        updateFirmware.setTitle(stringBuilderTitle.toString());
        updateFirmware.setSummary(stringBuilderSummary.toString());

        // The listener captures the two versions read in onCreate. A click compares those same
        // values again and does not reload the profile.
        updateFirmware.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                if (currentVersion < serverVersion) {
                    Intent i = UpdateDeviceStatusActivity.newIntent(PreferencesActivity.this,
                        BXICommand.update_to_latest_production_firmware, null);
                    startActivity(i);
                } else {
                    Toast.makeText(PreferencesActivity.this, getString(R.string.latestVersionInstalled), Toast.LENGTH_LONG).show();
                }

                return false;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save the Urban Airship preferences.
        mPreferenceAdapter.applyUrbanAirshipPreferences();


    }

    @Override
    protected void onPause() {
        // The passcode manager is told about the pause before the framework's own handling, and
        // the same ordering is used in onResume.
        PassCodeManager.onPause(this);
        super.onPause();
        mFacebookManager.onPause();

        // unregister for changes in setting...
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        PassCodeManager.onResume(this);
        super.onResume();
        mFacebookManager.onResume();

        // register for changes in setting...
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFacebookManager.onDestroy();
        // Pairs with the registration in onCreate. Without it the receiver would outlive the
        // activity.
        unregisterReceiver(mCloseAllReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Both social managers see every result, whatever its request code, before the recipient
        // codes are checked.
        mFacebookManager.onActivityResult(requestCode, resultCode, data);
        mTwitterManager.onActivityResult(requestCode, resultCode, data);

        // Handles only results from EditRecipientsActivity that came back with RESULT_OK. Other
        // codes, and canceled edits, change nothing.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_PICK_CONTACT_EMAIL || requestCode == REQUEST_CODE_PICK_CONTACT_SMS)) {
            Bundle extras = data.getExtras();

            if (extras != null && extras.containsKey(EditRecipientsActivity.KEY_EXTRAS_NAME_RECIPIENTS) && extras.containsKey(EditRecipientsActivity.KEY_EXTRAS_DATA_RECIPIENTS)) {
                // The request starts from the current profile, and only one recipient list is
                // replaced below, so the other list goes back to the server as it was.
                ProfileRequest request = new ProfileRequest(getProfile());

                List<AlarmContactRequest> recipients = new ArrayList<>();

                ArrayList<String> nameRecipiens = extras.getStringArrayList(EditRecipientsActivity.KEY_EXTRAS_NAME_RECIPIENTS);
                ArrayList<String> dataRecipiens = extras.getStringArrayList(EditRecipientsActivity.KEY_EXTRAS_DATA_RECIPIENTS);
                // Names and addresses are paired by index. Example: names ["A","B"] and data
                // ["x","y"] give the contacts (A,x) and (B,y). The data list must be at least as
                // long as the names list.
                for (int i = 0; i < nameRecipiens.size(); i++) {
                    recipients.add(new AlarmContactRequest(nameRecipiens.get(i), dataRecipiens.get(i)));
                }
                if (requestCode == REQUEST_CODE_PICK_CONTACT_SMS) {
                    request.setSmsRecipients(recipients);
                } else {
                    request.setEmailRecipients(recipients);
                }

                APIService.get().updateProfile(
                    request,
                    new ContextAwareAPIDelegate<ProfileResponse>(PreferencesActivity.this,
                        ProfileResponse.class,
                        RequestCache.LoadPolicy.NEVER) {
                        @Override
                        public void onResults(ProfileResponse user) {
                            // Success and failure both redraw the counts from whatever profile
                            // getProfile returns afterwards.
                            updateRecipientSummary();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            updateRecipientSummary();
                        }
                    });
            }
        }
    }

    /**
     * Fills both recipient summaries with the settings_notifications_count string, formatted with
     * the size of each list. When there is no profile, the summaries are left unchanged.
     */
    private void updateRecipientSummary() {
        ProfileResponse profileResponse = getProfile();

        if (profileResponse != null) {
            mEmailReceipientsPreference.setSummary(getString(R.string.settings_notifications_count, profileResponse.getEmailRecipients().size()));
            mSMSRecipientsPreference.setSummary(getString(R.string.settings_notifications_count, profileResponse.getSmsRecipients().size()));
        }
    }

    /**
     * Save data to Bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the Facebook manager store its session state along with the activity's.
        mFacebookManager.onSaveInstanceState(outState);
    }

    private void updateTwitterSummary() {
        ThirdPartyProfileResponse thirtyPartyProfile = mTwitterManager.getLinkedAccount();
        // A linked account shows its name in the userConnected string. Otherwise the summary reads
        // no_account_linked.
        if (thirtyPartyProfile != null) {
            mTwitterPreference.setSummary(getString(R.string.userConnected, thirtyPartyProfile.getThirdPartyName()));
        } else {
            mTwitterPreference.setSummary(R.string.no_account_linked);
        }
    }

    /**
     * Sends the SMS recipients to EditRecipientsActivity as two index-aligned string lists, tagged
     * with the type name SMS. The edited lists come back under REQUEST_CODE_PICK_CONTACT_SMS.
     */
    private void showRecipientsSMSActivity() {
        Intent intent = new Intent(this, EditRecipientsActivity.class);

        intent.putExtra(EditRecipientsActivity.KEY_EXTRAS_TYPE_RECIPIENTS, AlertResponse.AlertType.SMS.name());

        ArrayList<String> nameRecipiens = new ArrayList<>();
        ArrayList<String> dataRecipiens = new ArrayList<>();
        for (AlarmContactResponse recipient : getProfile().getSmsRecipients()) {
            nameRecipiens.add(recipient.getName());
            dataRecipiens.add(recipient.getRecipient());
        }

        intent.putStringArrayListExtra(EditRecipientsActivity.KEY_EXTRAS_NAME_RECIPIENTS, nameRecipiens);
        intent.putStringArrayListExtra(EditRecipientsActivity.KEY_EXTRAS_DATA_RECIPIENTS, dataRecipiens);

        startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT_SMS);
    }

    /**
     * Same as the SMS version but with the email recipients, the type name EMAIL and
     * REQUEST_CODE_PICK_CONTACT_EMAIL.
     */
    private void showRecipientsEmailActivity() {
        Intent intent = new Intent(this, EditRecipientsActivity.class);

        intent.putExtra(EditRecipientsActivity.KEY_EXTRAS_TYPE_RECIPIENTS, AlertResponse.AlertType.EMAIL.name());

        ArrayList<String> nameRecipiens = new ArrayList<>();
        ArrayList<String> dataRecipiens = new ArrayList<>();
        for (AlarmContactResponse recipient : getProfile().getEmailRecipients()) {
            nameRecipiens.add(recipient.getName());
            dataRecipiens.add(recipient.getRecipient());
        }

        intent.putStringArrayListExtra(EditRecipientsActivity.KEY_EXTRAS_NAME_RECIPIENTS, nameRecipiens);
        intent.putStringArrayListExtra(EditRecipientsActivity.KEY_EXTRAS_DATA_RECIPIENTS, dataRecipiens);

        startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT_EMAIL);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the metrics key is sent to the server. A failure is told with a toast; the local
        // value stays as set.
        if (key.equals("prf_metrics")) {
            ProfileRequest request = new ProfileRequest(getProfile());
            // The stored flag is read back from the shared preferences, with false when the key
            // holds no value, and is sent along with the rest of the current profile.
            request.setMetric(sharedPreferences.getBoolean("prf_metrics", false));

            APIService.get()
                .updateProfile(request,
                    new ContextAwareAPIDelegate<ProfileResponse>(this,
                        ProfileResponse.class,
                        RequestCache.LoadPolicy.NEVER) {
                        // Nothing to update on success, since the local preference already holds
                        // the value.
                        @Override
                        public void onResults(ProfileResponse profileResponse) {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            Toast.makeText(PreferencesActivity.this, R.string.noConnection, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
}
