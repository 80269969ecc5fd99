/*
 * Screen for editing a vehicle's tire pressure and temperature alert levels. Two plain SeekBars
 * hold the front and rear high-temperature alerts, and two RangeSeekBars hold the low and high
 * pressure alerts. When a vehicle id arrives in the extras, the vehicle is fetched and its current
 * levels are loaded into the sliders. Done packs the slider values into a TPMSRequest and hands it
 * to UpdateDeviceStatusActivity with set_tpms_levels; when that activity returns, this one
 * finishes. Temperature sliders are shifted by derivationSeekBar, because SeekBar progress always
 * starts at zero.
 */
package com.dorvivo.ride.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.request.BXICommand;
import com.dorvivo.ride.android.api.request.TPMSRequest;
import com.dorvivo.ride.android.api.response.VehicleResponse;
import com.dorvivo.ride.android.components.RangeSeekBar;
import com.dorvivo.ride.android.utils.FormatUtils;
import com.fortysevendeg.commons.android.utils.GeneralUtils;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ConfigureTPMSActivity extends BaseActivity {

    // Intent extra that holds the vehicle id as a String. Without it vehicleId stays null, nothing
    // is fetched, and the sliders start from their defaults.
    public static final String KEY_EXTRAS_KEY_EDIT_VEHICLE = "KEY_EXTRAS_KEY_EDIT_VEHICLE";

    private ProgressDialog progressDialog;
    private String vehicleId;
    
    private SeekBar sbFrontTemperature;
    private SeekBar sbRearTemperature;
    private TextView tvFrontTemperature;
    private TextView tvRearTemperature;
    
    private RangeSeekBar<Double> seekBarFrontPressure;
    private RangeSeekBar<Double> seekBarRearPressure;

    private TextView tvFrontPressureLow;
    private TextView tvFrontPressureHeight;
    private TextView tvRearPressureLow;
    private TextView tvRearPressureHeight;
    
    // Minimum TPMS temperature read from resources. Adding it to slider progress gives a
    // temperature, and subtracting it turns a temperature back into progress.
    int derivationSeekBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure_tpms_activity);
       
        Bundle extras = getIntent().getExtras();
        
        if (extras != null && extras.containsKey(KEY_EXTRAS_KEY_EDIT_VEHICLE)) {
        	vehicleId = extras.getString(KEY_EXTRAS_KEY_EDIT_VEHICLE);
        }
        
        tvFrontPressureLow = (TextView) findViewById(R.id.add_moto_label_front_pressure_low);
        tvFrontPressureHeight = (TextView) findViewById(R.id.add_moto_label_front_pressure_hight);
        tvRearPressureLow = (TextView) findViewById(R.id.add_moto_label_rear_pressure_low);
        tvRearPressureHeight = (TextView) findViewById(R.id.add_moto_label_rear_pressure_hight);
        sbFrontTemperature = (SeekBar) findViewById(R.id.add_moto_sb_slider_front_temperature);
        sbFrontTemperature.setOnSeekBarChangeListener(changeSeekBarFrontTemperature);
        sbRearTemperature = (SeekBar) findViewById(R.id.add_moto_sb_slider_rear_temperature);
        sbRearTemperature.setOnSeekBarChangeListener(changeSeekBarRearTemperature);
        tvFrontTemperature = (TextView) findViewById(R.id.add_moto_label_front_temperature_low);
        tvRearTemperature = (TextView) findViewById(R.id.add_moto_label_rear_temperature_low);
        derivationSeekBar = getResources().getInteger(R.integer.min_tpms_temp);
        // The slider range spans from the minimum to the maximum temperature. For a minimum of -10
        // and a maximum of 80, setMax(90) is called, and progress 90 maps back to -10 + 90 = 80.
        int maxMotoTemp = Math.abs(derivationSeekBar) + getResources().getInteger(R.integer.max_tpms_temp);
        sbFrontTemperature.setMax(maxMotoTemp);
        sbRearTemperature.setMax(maxMotoTemp);
        
        // Pressure bounds are parsed from string resources. A value that is not numeric throws
        // NumberFormatException inside onCreate.
        Double minMotoPressure = Double.valueOf(getString(R.string.min_tpms_pressure));
        Double maxMotoPressure = Double.valueOf(getString(R.string.max_tpms_pressure));

        // The range bars are built in code and added to layout containers further down, and both
        // share the same pressure bounds.
        seekBarFrontPressure = new RangeSeekBar<Double>(minMotoPressure, maxMotoPressure, this);
        // Notification while dragging lets the listener below refresh the low and high labels as
        // the thumbs move.
        seekBarFrontPressure.setNotifyWhileDragging(true);
        seekBarFrontPressure.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {

            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Double minValue, Double maxValue) {
                tvFrontPressureLow.setText(FormatUtils.formatPressure(ConfigureTPMSActivity.this, minValue.doubleValue()));
                tvFrontPressureHeight.setText(FormatUtils.formatPressure(ConfigureTPMSActivity.this, maxValue.doubleValue()));
            }
        });
        LinearLayout llFrontPressure = (LinearLayout) findViewById(R.id.add_moto_ll_container_slider_front);
        llFrontPressure.addView(seekBarFrontPressure);
        
        seekBarRearPressure = new RangeSeekBar<Double>(minMotoPressure, maxMotoPressure, this);
        seekBarRearPressure.setNotifyWhileDragging(true);
        seekBarRearPressure.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {

            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Double minValue, Double maxValue) {
                tvRearPressureLow.setText(FormatUtils.formatPressure(ConfigureTPMSActivity.this, minValue.doubleValue()));
                tvRearPressureHeight.setText(FormatUtils.formatPressure(ConfigureTPMSActivity.this, maxValue.doubleValue()));
            }
        });
        LinearLayout llRearPressure = (LinearLayout) findViewById(R.id.add_moto_ll_container_slider_rear);
        llRearPressure.addView(seekBarRearPressure);
        
        findViewById(R.id.configure_tpms_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                finish();
            }
        });
        
        findViewById(R.id.configure_tpms_done).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                sendTPMSValues();
            }
        });
        
        // Saved levels are loaded only when an existing vehicle is being edited.
        if (vehicleId != null) {
        	populateFields();
        }
    }
    
    // Shows a spinner the user cannot cancel, then fetches the vehicle with cache policy NEVER.
    // Both the error path and the no-network path show a toast and finish, so the screen is never
    // left open with unloaded values.
    private void populateFields() {
        if (GeneralUtils.isNetworkAvailable(this)) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.connecting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            APIService.get().getVehicle(vehicleId, new ContextAwareAPIDelegate<VehicleResponse>(this, VehicleResponse.class, RequestCache.LoadPolicy.NEVER) {
                @Override
                public void onResults(VehicleResponse vehicleResponse) {
                	if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                	
                	Double valueFrontLow = vehicleResponse.getDeviceStatus().getFrontTirePressureLowAlertLevel();
                	Double valueFrontHigh = vehicleResponse.getDeviceStatus().getFrontTirePressureHighAlertLevel();
                	Double valueRearLow = vehicleResponse.getDeviceStatus().getRearTirePressureLowAlertLevel();
                	Double valueRearHigh = vehicleResponse.getDeviceStatus().getRearTirePressureHighAlertLevel();
                	
                	seekBarFrontPressure.setSelectedMinValue(valueFrontLow);
                	seekBarFrontPressure.setSelectedMaxValue(valueFrontHigh);
                	seekBarRearPressure.setSelectedMinValue(valueRearLow);
                	seekBarRearPressure.setSelectedMaxValue(valueRearHigh);
                	
                	// Converts a stored temperature into slider progress. For example, 24.6 with a
                	// minimum of -10 rounds to 25, and 25 - (-10) gives progress 35.
                	int frontTemp = (int) Math.round(vehicleResponse.getDeviceStatus().getFrontTireTemperatureHighAlertLevel()) - derivationSeekBar;
                	int rearTemp = (int) Math.round(vehicleResponse.getDeviceStatus().getRearTireTemperatureHighAlertLevel()) - derivationSeekBar;
                	
                	// setProgress also fires the temperature listeners, so the labels show the
                	// loaded values.
                	sbFrontTemperature.setProgress(frontTemp);
                	sbRearTemperature.setProgress(rearTemp);
                    
                }

                @Override
                public void onError(Throwable e) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(ConfigureTPMSActivity.this, R.string.noConnection, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else {
            Toast.makeText(this, R.string.noConnection, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    // Reverses the onCreate mapping, so progress 35 with a minimum of -10 gives 25.0. Pressures
    // are sent exactly as selected on the range bars. This method only launches the update screen,
    // and onActivityResult closes this one afterwards.
    private void sendTPMSValues() {
    	
    	double frontTemp = derivationSeekBar + sbFrontTemperature.getProgress();
    	double rearTemp = derivationSeekBar + sbRearTemperature.getProgress();
    	TPMSRequest request = new TPMSRequest();
    	request.setFrontTirePressureHighAlertLevel(seekBarFrontPressure.getSelectedMaxValue());
    	request.setFrontTirePressureLowAlertLevel(seekBarFrontPressure.getSelectedMinValue());
    	request.setFrontTireTemperatureHighAlertLevel(frontTemp);
    	request.setRearTirePressureHighAlertLevel(seekBarRearPressure.getSelectedMaxValue());
    	request.setRearTirePressureLowAlertLevel(seekBarRearPressure.getSelectedMinValue());
    	request.setRearTireTemperatureHighAlertLevel(rearTemp);
    	
    	Intent i = UpdateDeviceStatusActivity.newIntent(this, BXICommand.set_tpms_levels, request);
        startActivityForResult(i, UpdateDeviceStatusActivity.DEVICE_STATUS_UPDATE_REQUEST);
	}
    
    // The listener is a field initialized at construction, so it already exists when onCreate
    // registers it. It ignores fromUser, so programmatic changes update the label too.
    private final SeekBar.OnSeekBarChangeListener changeSeekBarFrontTemperature = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            tvFrontTemperature.setText(FormatUtils.formatTemperature(ConfigureTPMSActivity.this, derivationSeekBar + progress));
        }
    };
    
    private final SeekBar.OnSeekBarChangeListener changeSeekBarRearTemperature = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	tvRearTemperature.setText(FormatUtils.formatTemperature(ConfigureTPMSActivity.this, derivationSeekBar + progress));
        }
    };
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// The screen finishes whatever resultCode comes back, so a failed or cancelled update also
    	// closes it.
    	switch (requestCode) {
        case UpdateDeviceStatusActivity.DEVICE_STATUS_UPDATE_REQUEST:
        	// UpdateDeviceStatusActivity was called. Once the operation is done, finish ConfigureTPMSActivity
        	finish();
    		break;
        }
    }
}
