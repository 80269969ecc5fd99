/*
 * Registers a tracking device, identified by a typed or barcode-scanned code, to the first vehicle
 * in the stored profile. It writes the returned vehicle back into the cached profile, then opens
 * either the main screen or subscription entry. The Enter key, the done button and a successful
 * scan all end in verifyCode. The progressDialog field is shared between verifyCode and its
 * asynchronous callbacks, so whichever callback runs closes the dialog that call opened.
 */
package com.dorvivo.ride.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.request.DeviceRegistrationRequest;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.api.response.VehicleResponse;
import com.google.zxing.integration.android.IntentIntegrator;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

public class AddDeviceActivity extends BaseActivity {

    private EditText edDeviceID;
    /**
     * Reassigned on every verifyCode call; the callbacks dismiss whatever dialog the field holds
     * when they run.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_activity);

        edDeviceID = (EditText) findViewById(R.id.add_device_text_id);
        edDeviceID.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down event is acted on, so one Enter press triggers one
                // verification instead of one for the down event and another for the up event.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            verifyCode();
                            return true;
                    }
                }
                // Returning false for every other key lets normal typing reach the text field.
                return false;
            }
        });

        findViewById(R.id.add_device_connect_rlink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the ZXing scanner; its result comes back through onActivityResult.
                IntentIntegrator intentIntegrator = new IntentIntegrator(AddDeviceActivity.this);
                intentIntegrator.initiateScan();
            }
        });
        findViewById(R.id.add_device_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.add_device_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCode();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only this request code is handled; a cancelled scan or any other code falls through with
        // no effect.
        switch (requestCode) {
            case 49374:
                if (resultCode == RESULT_OK) {
                    // The scanned text replaces whatever was typed and is verified straight away,
                    // so the rider doesn't have to press done.
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    edDeviceID.setText(contents);
                    verifyCode();
                }
                break;
        }
    }

    public void verifyCode() {
        // A new dialog is built on each call and is not cancelable, so the rider can't start a
        // second registration while one is pending.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.addingDevice));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        DeviceRegistrationRequest request = new DeviceRegistrationRequest();
        // The field text is sent as-is; nothing here checks it for emptiness or format.
        request.setImei(edDeviceID.getText().toString());
        // Requires a stored profile holding at least one vehicle; the device is always bound to
        // vehicles.get(0), not to the active vehicle.
        request.setVehicleId(APIService.get().getProfile(this).getVehicles().get(0).getId());
        request.setType("motorcycle");

        APIService.get().registerDevice(request, new ContextAwareAPIDelegate<VehicleResponse>(this, VehicleResponse.class, RequestCache.LoadPolicy.NEVER) {
            @Override
            public void onResults(VehicleResponse vehicleResponse) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // The cached profile is reread inside the callback and saved again after the
                // active vehicle is swapped for the server's copy, so later screens see the new
                // device state.
                ProfileResponse profileResponse = APIService.get().getProfile(getContextProvider().getContext());
                profileResponse.replaceActiveVehicle(vehicleResponse);
                APIService.get().setProfile(getContextProvider().getContext(), profileResponse);

                // With a live subscription the flow goes straight to the main screen; otherwise
                // the new vehicle's id is passed so AddSubscriptionActivity validates a plan for
                // that vehicle.
                if (vehicleResponse.getDeviceStatus().getActiveSubscription()) {
                    Intent intent = new Intent(AddDeviceActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(AddDeviceActivity.this, AddSubscriptionActivity.class);
                    intent.putExtra(AddSubscriptionActivity.KEY_VEHICLE_ID, vehicleResponse.getId());
                    startActivity(intent);
                }

                // Closing this screen keeps Back on the next screen from returning to device
                // entry.
                finish();
            }

            @Override
            public void onError(Throwable error) {
                // On failure the rider stays on this screen with the entered code intact and can
                // retry.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(AddDeviceActivity.this, R.string.noConnection, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
