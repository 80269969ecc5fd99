/*
 * Lets the user edit a Twitter share message before it is posted. When the arguments hold a
 * pending SocialShareRequest, the field starts with its description and URL joined by a space. OK
 * or the keyboard's Done sends the edited text and that request to the listener; the request is
 * null when none was supplied. The listener is the parent fragment, or the activity when there is
 * no parent.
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
import com.dorvivo.ride.android.utils.social.SocialShareRequest;

public class TwitterShareDialog extends DialogFragment implements TextView.OnEditorActionListener {

    public interface ShareDialogListener {
        void onFinishEditDialog(String inputText, SocialShareRequest shareRequest);
    }

    /**
     * Key under which callers put the Serializable share request in the arguments.
     */
    public static final String PENDING_SHARE_REQUEST_BUNDLE_KEY = "com.dorvivo.ride.android.dialogs:PENDING_SHARE_REQUEST_BUNDLE_KEY";

    private SocialShareRequest mPendingShareRequest;

    private ShareDialogListener mListener;
    private EditText editText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = View.inflate(getActivity(),R.layout.dialog_fragment_new_note, null);

        editText =  (EditText) contentView.findViewById(R.id.dialog_new_note_txtNote);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

        editText.setOnEditorActionListener(this);

        // getArguments() must be non-null here even when no request is passed.
        if(getArguments().containsKey(PENDING_SHARE_REQUEST_BUNDLE_KEY)){
            mPendingShareRequest = (SocialShareRequest) getArguments().getSerializable(PENDING_SHARE_REQUEST_BUNDLE_KEY);
            // For example, description "Nice ride" and URL u give "Nice ride u".
            editText.setText(mPendingShareRequest.getDescription() + " " + mPendingShareRequest.getUrl());
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.twitter_share_dialog_title)
                .setView(contentView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the note dialog, empty text is delivered too, along with the
                        // possibly null request.
                        mListener.onFinishEditDialog(editText.getText().toString(), mPendingShareRequest);
                        dismiss();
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
            // The parent fragment implements ShareDialogListener; with no parent, the activity.
            mListener = (ShareDialogListener) (getParentFragment() != null ? getParentFragment() : activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement ShareDialogListener");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isHandled = false;
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            // Done always submits and closes, whatever the text, and reports the action as
            // handled; other actions return false.
            mListener.onFinishEditDialog(editText.getText().toString(), mPendingShareRequest);
            dismiss();
            isHandled = true;
        }
        return isHandled;
    }
}
