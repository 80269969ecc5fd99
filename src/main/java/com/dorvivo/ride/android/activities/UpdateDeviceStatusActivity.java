/*
 * Runs one device command for the profile's active vehicle only after the device meets the state
 * that command needs, then confirms the command took effect. onCreate reads the command and its
 * value from the intent, determineRequiredState picks the checks, and updateDeviceStatus reads the
 * vehicle so checkStatus can either poll again after a second or call sendCommand. After the
 * server accepts the command, doCheck re-reads the user profile until hasValueChanged sees the
 * expected state or the time limit passes. closeWindow ends every path, stopping any pending poll
 * and setting RESULT_OK only when the change was confirmed.
 */
package com.dorvivo.ride.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.request.BXICommand;
import com.dorvivo.ride.android.api.request.TPMSRequest;
import com.dorvivo.ride.android.api.response.ARMStatusType;
import com.dorvivo.ride.android.api.response.DeviceModuleResponse;
import com.dorvivo.ride.android.api.response.DeviceModuleState;
import com.dorvivo.ride.android.api.response.DeviceModuleType;
import com.dorvivo.ride.android.api.response.DeviceStatusResponse;
import com.dorvivo.ride.android.api.response.IgnitionStatusType;
import com.dorvivo.ride.android.api.response.OnlineStatusType;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.api.response.VehicleResponse;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.io.Serializable;
import java.util.Calendar;
import java.util.EnumSet;

public class UpdateDeviceStatusActivity extends BaseActivity {
    /**
     * Public request code for callers; the outcome comes back through the result code that
     * closeWindow sets.
     */
    public static final int DEVICE_STATUS_UPDATE_REQUEST = 0x01;

    /**
     * The command travels as its enum name and is rebuilt with BXICommand.valueOf in onCreate, so
     * the name must match a constant exactly.
     */
    private static final String KEY_DEVICE_COMMAND = "KEY_DEVICE_COMMAND";
    private static final String KEY_DEVICE_COMMAND_VALUE = "KEY_DEVICE_COMMAND_VALUE";

    private EnumSet<StatusChecks> mRequiredChecks;
    private BXICommand mDeviceCommand;
    /**
     * Holds the serializable extra as given: a TPMSRequest for set_tpms_levels, a Boolean for
     * enable_transport_mode, and possibly null.
     */
    private Object mUpdatedValue;
    private OnlineStatusType mOnlineStatusType;
    private IgnitionStatusType mIgnitionStatusType;
    /**
     * Epoch milliseconds at which the server accepted the command; doCheck measures its time limit
     * from here.
     */
    private long mCommandIssuedTime;

    private LinearLayout mWrapperLayout;
    private TextView mMessage;
    private ImageView mImage;

    /**
     * Created lazily by startPolling; together with mUpdateRunnable it drives the one-second
     * status poll.
     */
    private Handler mUpdateHandler;
    private Runnable mUpdateRunnable;

    public enum StatusChecks {
        ONLINE,
        IGNITION_OFF
    }

    /**
     * The command must be non-null because its name is taken here; updatedValue may be null.
     */
    public static Intent newIntent(Context context, BXICommand command, Serializable updatedValue) {
        Intent i = new Intent(context, UpdateDeviceStatusActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra(KEY_DEVICE_COMMAND, command.name());
        i.putExtra(KEY_DEVICE_COMMAND_VALUE, updatedValue);

        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRequiredChecks = EnumSet.allOf(StatusChecks.class);

        setContentView(R.layout.update_device_status_activity);

        ImageButton btnClose = (ImageButton) findViewById(R.id.device_status_check_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWindow(false);
            }
        });

        Button btnCancel = (Button) findViewById(R.id.device_status_check_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWindow(false);
            }
        });

        mMessage = (TextView) findViewById(R.id.device_status_check_message);
        mImage = (ImageView) findViewById(R.id.device_status_check_image);


        // Callers are expected to build the intent with newIntent: determineRequiredState switches
        // on mDeviceCommand, which stays null without these extras.
        if (getIntent().getExtras() != null) {
            mDeviceCommand = BXICommand.valueOf(getIntent().getExtras().getString(KEY_DEVICE_COMMAND));
            mUpdatedValue = getIntent().getExtras().getSerializable(KEY_DEVICE_COMMAND_VALUE);
        }

        // The checks must be set before the first status read, because checkStatus consults
        // mRequiredChecks when that read returns.
        determineRequiredState();
        updateDeviceStatus();
    }

    /**
     * Maps each command to the device state it needs; for example arm needs only ONLINE,
     * perimeter_sensor_enable needs ONLINE and IGNITION_OFF, and commands not listed, such as
     * activate_emergency, get an empty set and are sent at once.
     */
    private void determineRequiredState() {
        switch (mDeviceCommand) {
            case arm:
            case disarm:
            case enable_transport_mode:
            case set_tpms_levels:
            case reset_device_to_factory_settings:
                mRequiredChecks = EnumSet.of(StatusChecks.ONLINE);
                break;

            case perimeter_sensor_enable:
            case perimeter_sensor_disable:
            case update_to_latest_production_firmware:
            case normal_activate_lights_siren:
                mRequiredChecks = EnumSet.of(StatusChecks.ONLINE, StatusChecks.IGNITION_OFF);
                break;

            default:
                mRequiredChecks = EnumSet.noneOf(StatusChecks.class);
                break;
        }
    }

    /**
     * Reads the active vehicle's online and ignition status using the NEVER load policy, so each
     * poll asks the server rather than reusing an earlier answer.
     */
    private void updateDeviceStatus() {
        APIService.get().getVehicle(APIService.get().getProfile(this).getActiveVehicle().getId(), new ContextAwareAPIDelegate<VehicleResponse>(this, VehicleResponse.class, RequestCache.LoadPolicy.NEVER) {
            @Override
            public void onResults(VehicleResponse vehicleResponse) {
                mOnlineStatusType = vehicleResponse.getDeviceStatus().getOnlineStatus();
                mIgnitionStatusType = vehicleResponse.getDeviceStatus().getIgnitionStatus();
                checkStatus();
            }

            // A failed status read is told and closes the window, as a failed command does.
            @Override
            public void onError(Throwable e) {
                Toast.makeText(UpdateDeviceStatusActivity.this, getString(R.string.device_status_error_sending_command), Toast.LENGTH_LONG).show();
                closeWindow(false);
            }
        });
    }

    private void checkStatus() {
        // ONLINE is tested first, and the ignition branch also requires the device to be online,
        // so an offline device shows the online message even if its ignition is on. With an empty
        // check set both conditions fail and the command is sent.
        if (mRequiredChecks.contains(StatusChecks.ONLINE) && !mOnlineStatusType.equals(OnlineStatusType.online)) {
            // Needs to be online but it isn't
            mMessage.setText(R.string.device_status_online_message);
            mImage.setImageResource(R.drawable.device_status_check_2);
            startPolling();
        } else if (mRequiredChecks.contains(StatusChecks.IGNITION_OFF) && mOnlineStatusType.equals(OnlineStatusType.online) && !mIgnitionStatusType.equals(IgnitionStatusType.off)) {
            // Needs the ignition off but it isn't
            mMessage.setText(R.string.device_status_ignition_off_message);
            mImage.setImageResource(R.drawable.device_status_check_3);
            startPolling();
        } else {
            // All requirements passed
            mMessage.setText(R.string.device_status_sending_command_message);
            mImage.setImageResource(R.drawable.device_status_check_4);
            sendCommand();
        }
    }

    private void sendCommand() {
        // TPMS values need the request object in mUpdatedValue, so they go through
        // updateTPMSValues instead of dispatchCommand.
        if (mDeviceCommand == BXICommand.set_tpms_levels) {
            // TPMS levels are sent through a separate API call
            sendTPMSCommand();
        } else {
            APIService.get().dispatchCommand(APIService.get().getProfile(this).getActiveVehicle().getId(), mDeviceCommand, new ContextAwareAPIDelegate<VehicleResponse>(this, VehicleResponse.class, RequestCache.LoadPolicy.NEVER) {
                @Override
                public void onResults(VehicleResponse vehicleResponse) {
                    // The returned vehicle replaces the profile's active vehicle, and the time
                    // stamp starts the verification window before doCheck runs.
                    APIService.get().getProfile(UpdateDeviceStatusActivity.this).replaceActiveVehicle(vehicleResponse);
                    mCommandIssuedTime = Calendar.getInstance().getTimeInMillis();
                    doCheck();
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(UpdateDeviceStatusActivity.this, getString(R.string.device_status_error_sending_command), Toast.LENGTH_LONG).show();
                    closeWindow(false);
                }
            });
        }
    }

    private void sendTPMSCommand() {
        // The cast requires that the caller passed a TPMSRequest as the value for set_tpms_levels.
        TPMSRequest request = (TPMSRequest)mUpdatedValue;

        APIService.get().updateTPMSValues(APIService.get().getProfile(this).getActiveVehicle().getId(), request, new ContextAwareAPIDelegate<VehicleResponse>(this, VehicleResponse.class, RequestCache.LoadPolicy.NEVER) {
            @Override
            public void onResults(VehicleResponse vehicleResponse) {
                APIService.get().getProfile(UpdateDeviceStatusActivity.this).replaceActiveVehicle(vehicleResponse);
                mCommandIssuedTime = Calendar.getInstance().getTimeInMillis();
                doCheck();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(UpdateDeviceStatusActivity.this, getString(R.string.device_status_error_sending_command), Toast.LENGTH_LONG).show();
                closeWindow(false);
            }
        });
    }

    private void doCheck() {
        // Whole seconds since the command was accepted are compared with the timeSendCommand
        // integer resource; for example 12,500 ms gives 12 s, which passes a limit of 15 and fails
        // a limit of 12.
        mMessage.setText(R.string.device_status_verifying_command_message);

        long time = Calendar.getInstance().getTimeInMillis();
        long diff = time - mCommandIssuedTime;
        long diffSeconds = diff / 1000;

        if (diffSeconds < getResources().getInteger(R.integer.timeSendCommand)) {
            // Each round fetches the full user profile; an unchanged result calls doCheck again as
            // soon as the reply arrives, without a delay, so the loop ends only on a change, an
            // error or the time limit.
            APIService.get().getUserProfile(new ContextAwareAPIDelegate<ProfileResponse>(this, ProfileResponse.class, RequestCache.LoadPolicy.NEVER) {
                @Override
                public void onResults(ProfileResponse profileResponse) {
                    boolean changed = hasValueChanged(profileResponse);
                    if (changed) {
                        Toast.makeText(UpdateDeviceStatusActivity.this, getString(R.string.device_status_success_sending_command), Toast.LENGTH_LONG).show();
                        closeWindow(true);
                    } else {
                        doCheck();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(UpdateDeviceStatusActivity.this, getString(R.string.device_status_error_checking_command), Toast.LENGTH_LONG).show();
                    closeWindow(false);
                }
            });
        } else {
            Toast.makeText(UpdateDeviceStatusActivity.this, getString(R.string.device_status_error_timeout_checking_command), Toast.LENGTH_LONG).show();
            closeWindow(false);
        }
    }

    /**
     * Tests the active vehicle's device status in the fresh profile against the outcome the
     * command should cause; commands without a case here, such as set_tpms_levels or
     * reset_device_to_factory_settings, count as done on the first read.
     */
    private boolean hasValueChanged(ProfileResponse profileResponse) {
        DeviceStatusResponse device = profileResponse.getActiveVehicle().getDeviceStatus();
        boolean result;

        switch (mDeviceCommand) {
            case arm:
                result = device.getArmStatus().equals(ARMStatusType.armed);
                break;

            case disarm:
                // Any arm status other than armed counts as disarmed, transport_mode included.
                result = !device.getArmStatus().equals(ARMStatusType.armed);
                break;

            case perimeter_sensor_enable:
                DeviceModuleResponse module = getModule(DeviceModuleType.PerimeterSensor, device);

                // A device that reports no perimeter sensor module never counts as changed, so
                // verification runs on until the time limit.
                result = module != null && module.getModuleState().equals(DeviceModuleState.enabled);
                break;

            case perimeter_sensor_disable:
                DeviceModuleResponse sensorModule = getModule(DeviceModuleType.PerimeterSensor, device);

                result = sensorModule != null && sensorModule.getModuleState().equals(DeviceModuleState.disabled);
                break;

            case enable_transport_mode:
                // A true value expects the transport_mode arm status and false expects any other
                // status; with no value the command is accepted without checking.
                if (mUpdatedValue != null) {
                    boolean checkValue = (Boolean) mUpdatedValue;
                    result = device.getArmStatus().equals(ARMStatusType.transport_mode) == checkValue;
                } else {
                    result = true;
                }
                break;

            case deactivate_emergency:
                result = !device.isEmergencyIsActive();
                break;

            case activate_emergency:
                result = device.isEmergencyIsActive();
                break;

            case update_to_latest_production_firmware:
                // Done only once the current firmware version equals the latest production version
                // reported in the same status.
                result = device.getCurrentFirmwareVersion().equals(device.getLatestProductionFirmwareVersion());
                break;

            default:
                result = true;
                break;

        }

        return result;
    }

    /**
     * Returns the first module of the given type in list order, or null when none matches.
     */
    private DeviceModuleResponse getModule(DeviceModuleType type, DeviceStatusResponse device) {
        DeviceModuleResponse result = null;
        for (DeviceModuleResponse module : device.getModules()) {
            if (module.getModuleType().equals(type)) {
                result = module;
                break;
            }
        }

        return result;
    }

    private void startPolling() {
        if (mUpdateHandler == null) {
            mUpdateHandler = new Handler();
            mUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    updateDeviceStatus();
                }
            };
        }

        // Removing any queued callback before posting keeps at most one poll pending, even when
        // checkStatus lands here on consecutive reads.
        stopPolling();

        // After one second the runnable calls updateDeviceStatus, whose result returns to
        // checkStatus, so polling repeats until the required state appears or the window closes.
        mUpdateHandler.postDelayed(mUpdateRunnable, 1000);
    }

    private void stopPolling() {
        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
        }
    }

    private void closeWindow(boolean success) {
        // Polling stops before finishing so a queued status read cannot run after the window has
        // closed.
        stopPolling();

        setResult(success ? RESULT_OK : RESULT_CANCELED);

        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close and cancel buttons and reports RESULT_CANCELED.
        closeWindow(false);
    }

    @Override
    protected void onDestroy() {
        // Also clears a queued poll when the activity is destroyed without passing through
        // closeWindow.
        stopPolling();
        super.onDestroy();
    }
}
