/*
 * Collects note text in an edit field and hands it to the parent fragment through
 * NewNoteDialogListener. The OK button and the keyboard's Done action both submit, and both skip
 * empty text. The listener is taken in onAttach from the parent fragment, so the dialog must be
 * shown as a child of a fragment that implements the interface.
 */
package com.dorvivo.ride.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvivo.ride.android.R;

public class NewNoteDialog extends DialogFragment implements TextView.OnEditorActionListener{

    private NewNoteDialogListener mListener;
    private EditText editText;

    public interface NewNoteDialogListener {
        void onFinishEditDialog(String inputText);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = View.inflate(getActivity(),R.layout.dialog_fragment_new_note, null);

        editText =  (EditText) contentView.findViewById(R.id.dialog_new_note_txtNote);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

        editText.setOnEditorActionListener(this);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.newNote)
                .setView(contentView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty text is not delivered, but the AlertDialog button still closes the
                        // dialog. Whitespace such as " " counts as non-empty and is delivered.
                        if (!editText.getText().toString().equals("")) {
                            mListener.onFinishEditDialog(editText.getText().toString());
                            dismiss();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
        // The text view is not shown yet when the keyboard is asked for above; the window shows
        // the keyboard once the dialog is up.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Uses the parent fragment, not the activity, as the listener, unlike the other
            // dialogs here.
            mListener = (NewNoteDialogListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement NewNoteDialogListener");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isHandled = false;
        // Only the Done action submits; other editor actions fall through unhandled.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            // On Done with empty text nothing is sent and false is returned, so the dialog stays
            // open for the user to type.
            if (!editText.getText().toString().equals("")){
                mListener.onFinishEditDialog(editText.getText().toString());
                dismiss();
                isHandled = true;
            }
        }
        // Returning true tells the editor the action was consumed.
        return isHandled;
    }
}
