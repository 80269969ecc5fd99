/*
 * Validates a data plan code for one vehicle and opens the main screen on success. The vehicle id
 * comes from the KEY_VEHICLE_ID extra (set by AddDeviceActivity) or, failing that, from the active
 * vehicle in the cached profile. The text field and buttons are wired only once an id has been
 * found, and the Enter key and done button both lead to verifyCode.
 */
package com.dorvivo.ride.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.response.VehicleResponse;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

public class AddSubscriptionActivity extends BaseActivity {

    /**
     * Intent extra holding the id of the vehicle the plan is validated against.
     */
    public static final String KEY_VEHICLE_ID = "KEY_VEHICLE_ID";

    private EditText edPlanID;
    private String vehicleId;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_subscription_activity);

        // An explicit extra wins over the cached profile. If neither yields an id, no listeners
        // are attached and the screen's controls do nothing.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(KEY_VEHICLE_ID)) {
            vehicleId = extras.getString(KEY_VEHICLE_ID);
            assignButtonsClicks();
        } else if (APIService.get().getProfile(this) != null && APIService.get().getProfile(this).getActiveVehicle() != null) {
            vehicleId = APIService.get().getProfile(this).getActiveVehicle().getId();
            assignButtonsClicks();
        }
    }

    private void assignButtonsClicks() {
        edPlanID = (EditText) findViewById(R.id.add_subscription_text_id);
        edPlanID.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Acting only on key-down keeps one Enter press from sending two validations.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            verifyCode();
                            return true;
                    }
                }
                // Other keys are not consumed, so the code can still be typed normally.
                return false;
            }
        });

        findViewById(R.id.add_subscription_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.add_subscription_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCode();
            }
        });
        findViewById(R.id.add_subscription_data_plan_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_data_plan_page)));
                startActivity(browserIntent);
            }
        });
    }

    public void verifyCode() {
        // The dialog reuses the device-adding message and is not cancelable while the request is
        // pending.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.addingDevice));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The plan code is sent untrimmed together with vehicleId. Response storage is disabled,
        // and unlike device registration the returned vehicle is not written into the cached
        // profile.
        APIService.get().validateSubscription(edPlanID.getText().toString(), vehicleId, new ContextAwareAPIDelegate<VehicleResponse>(this, VehicleResponse.class, RequestCache.LoadPolicy.NEVER, RequestCache.StoragePolicy.DISABLED) {
            @Override
            public void onResults(VehicleResponse vehicleResponse) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // On success the main screen opens and this one closes, so Back doesn't return to
                // plan entry.
                Intent intent = new Intent(AddSubscriptionActivity.this, MainActivity.class);
                startActivity(intent);

                finish();
            }

            @Override
            public void onError(Throwable error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // On failure the rider stays here with the code still typed, and a long toast
                // shows the validation error.
                Toast.makeText(AddSubscriptionActivity.this, getString(R.string.errorValidatingSubcription), Toast.LENGTH_LONG).show();
            }
        });
    }
}
