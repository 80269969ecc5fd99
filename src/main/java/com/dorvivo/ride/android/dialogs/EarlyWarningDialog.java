/*
 * Offers alarm commands for the active vehicle's tracking device: emergency toggle, arm or disarm,
 * transport mode and siren. Each button's label and visibility come from the device status, which
 * getDevice re-reads from the stored profile on every call. A click launches
 * UpdateDeviceStatusActivity for a result with the chosen BXICommand. When that activity returns,
 * the attached activity gets the refreshed active vehicle and the dialog closes. onAttach must
 * have set the listener before any result arrives.
 */
package com.dorvivo.ride.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.activities.UpdateDeviceStatusActivity;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.request.BXICommand;
import com.dorvivo.ride.android.api.response.ARMStatusType;
import com.dorvivo.ride.android.api.response.DeviceStatusResponse;
import com.dorvivo.ride.android.api.response.VehicleResponse;

import java.io.Serializable;

public class EarlyWarningDialog extends DialogFragment {

    public interface OnDeviceStatusChangedListener {
        void onDeviceStatusChanged(VehicleResponse vehicle);
    }

    private OnDeviceStatusChangedListener mListener;

    public EarlyWarningDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View contentView = View.inflate(getActivity(), R.layout.early_warning_dialog, null);
        ARMStatusType armStatus = getDevice().getArmStatus();

        Button emergencyModeButton = (Button) contentView.findViewById(R.id.early_warning_report_theft);
        // An active emergency turns this button into "vehicle found", which sends
        // deactivate_emergency.
        int emergencyModeLabel = getDevice().isEmergencyIsActive() ? R.string.reportVehicleFound : R.string.reportTheft;
        emergencyModeButton.setText(emergencyModeLabel);

        emergencyModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmergencyMode();
            }
        });

        // Only the armed status counts as theft mode, so transport_mode or any other status shows
        // the arm label.
        final boolean theftMode = armStatus.equals(ARMStatusType.armed);
        final boolean isLegacyRlink = getDevice().isLegacyRlink();

        // Legacy devices show arm/disarm wording; others show early-alert-mode wording for the
        // same commands.
        final int armString = isLegacyRlink ? R.string.arm : R.string.enableEarlyAlertMode;
        final int disarmString = isLegacyRlink ? R.string.disarm : R.string.disableEarlyAlertMode;

        Button theftModeButton = (Button) contentView.findViewById(R.id.early_warning_theft_only_mode);

        theftModeButton.setText(!theftMode ? armString : disarmString);

        theftModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTheftMode();
            }
        });
        Button transportModeButton = (Button) contentView.findViewById(R.id.early_warning_transport_mode);

        // Hidden when the device lacks transport mode or is already in it; for example, status
        // transport_mode gives GONE.
        boolean shouldShowTransportMode = getDevice().isTransportModeSupported() && !armStatus.equals(ARMStatusType.transport_mode);

        transportModeButton.setVisibility(shouldShowTransportMode ? View.VISIBLE : View.GONE);

        transportModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTransportMode();
            }
        });
        Button activateSirenButton = (Button) contentView.findViewById(R.id.early_warning_siren);
        // Shown only when the device supports both lights and siren.
        activateSirenButton.setVisibility(getDevice().isLightsSupported() && getDevice().isSirenSupported() ? View.VISIBLE : View.GONE);

        activateSirenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateSiren();
            }
        });


        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.armStatus)
                .setView(contentView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.mListener = (OnDeviceStatusChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDeviceStatusChangedListener");
        }
    }

    /**
     * The status is read afresh on each call, so the toggles below act on the status at click
     * time, not at build time.
     */
    private DeviceStatusResponse getDevice() {
        final VehicleResponse vehicle = APIService.get().getProfile(getActivity()).getActiveVehicle();
        return vehicle.getDeviceStatus();
    }

    private void toggleEmergencyMode() {
        BXICommand cmd = getDevice().isEmergencyIsActive() ? BXICommand.deactivate_emergency : BXICommand.activate_emergency;

        sendCommand(cmd, null);
    }

    private void toggleTheftMode() {
        // Armed gives disarm; any other status, including transport_mode, gives arm.
        BXICommand cmd = getDevice().getArmStatus().equals(ARMStatusType.armed) ?
                BXICommand.disarm : BXICommand.arm;

        // Arm, disarm and transport mode send true as the command value; emergency and siren send
        // null.
        sendCommand(cmd, true);
    }

    private void toggleTransportMode() {
        sendCommand(BXICommand.enable_transport_mode, true);
    }

    private void activateSiren() {
        sendCommand(BXICommand.normal_activate_lights_siren, null);
    }


    /**
     * Matched in onActivityResult to recognise the update activity's reply.
     */
    private static final int UPDATE_REQUEST_CODE = 1;

    private void sendCommand(BXICommand cmd, Serializable value) {
        Intent intent = UpdateDeviceStatusActivity.newIntent(getActivity(), cmd, value);
        // Started from the fragment, so the result returns to this fragment's onActivityResult.
        startActivityForResult(intent, UPDATE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read, so any return from the update activity, including a
        // cancel, notifies the listener and closes the dialog.
        switch (requestCode) {
            case UPDATE_REQUEST_CODE:
                mListener.onDeviceStatusChanged(APIService.get().getProfile(getActivity()).getActiveVehicle());
                dismiss();
                break;
        }

    }
}
