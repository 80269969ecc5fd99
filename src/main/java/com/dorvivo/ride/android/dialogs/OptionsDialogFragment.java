/*
 * Offers "view" and "delete" for one list entry and reports the chosen option with that entry's
 * position. The title resource id and the position come from the arguments. The listener must be
 * set through setListener before a row is tapped. Option 0 is view and 1 is delete, following the
 * items array.
 */
package com.dorvivo.ride.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dorvivo.ride.android.R;

public class OptionsDialogFragment extends DialogFragment {

    public interface OptionsDialogFragmentListener {
        void dialogClicked(int option, int position);
    }

    private OptionsDialogFragmentListener optionsClickListener;

    private int position;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int title = getArguments().getInt("title");
        // Stored so the click callback can send it back, letting the caller know which entry the
        // choice applies to.
        position = getArguments().getInt("position");

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(new CharSequence[]{getString(R.string.view), getString(R.string.delete)},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int itemIndex) {
                                optionsClickListener.dialogClicked(itemIndex, position);
                            }
                        }).create();

        return dialog;
    }

    public void setListener(OptionsDialogFragmentListener listener) {
        this.optionsClickListener = listener;
    }
}
