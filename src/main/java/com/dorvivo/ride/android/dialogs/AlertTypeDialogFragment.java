package com.dorvivo.ride.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dorvivo.ride.android.R;

/**
 * Lists the alert area types, radial perimeter (0) then geo box (1), and hands the tapped index to
 * the host activity, which must implement DialogInterface.OnClickListener.
 */
public class AlertTypeDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int title = getArguments().getInt("title");

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(new CharSequence[]{getString(R.string.radialPerimeter), getString(R.string.geoBox)},
                        (DialogInterface.OnClickListener) getActivity())
                .create();

        return dialog;
    }
}
