/*
 * Shows a titled list of strings and reports the tapped row's index to the host activity. The
 * items come from the argument bundle when arguments are set, and the title resource id comes from
 * the "title" argument. onAttach takes the activity as the listener.
 */
package com.dorvivo.ride.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class AlertItemsDialog extends DialogFragment {

    public static final String ITEMS_ARG_KEY = "items_arg_key";

    public interface AlertItemsDialogListener {
        void OnItemClick(int position);
    }

    private AlertItemsDialogListener alertItemsDialogListener;

    private CharSequence[] items;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        // Items are read as soon as arguments are supplied, so they must be stored under
        // ITEMS_ARG_KEY.
        items = args.getCharSequenceArray(ITEMS_ARG_KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Passed to setTitle(int), so this must be a string resource id.
        int title = getArguments().getInt("title");

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int itemIndex) {
                        // Tapping a row closes the dialog whether or not a listener is set.
                        if (alertItemsDialogListener != null)
                            alertItemsDialogListener.OnItemClick(itemIndex);
                    }
                }).create();

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            alertItemsDialogListener = (AlertItemsDialogListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the activity class, so a host that doesn't implement
            // the listener fails on attach rather than on the first tap.
            throw new ClassCastException(activity.getClass() + " must implement AlertItemsDialogListener");
        }
    }
}
