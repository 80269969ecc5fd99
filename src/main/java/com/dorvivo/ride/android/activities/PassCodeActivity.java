/*
 * Provides a numeric keypad screen that either checks an entered passcode or sets a new one,
 * chosen by an intent extra. Digits build up in passCode, clear deletes one digit or logs out when
 * nothing is entered, and OK calls verifyCode. In edit mode the new code must be typed twice and
 * match before it is saved. In both modes success clears the first-activity flag, calls
 * PassCodeManager.saveTime and finishes. The back key does not leave the screen.
 */
package com.dorvivo.ride.android.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.utils.PassCodeManager;
import com.dorvivo.ride.android.utils.PreferencesManager;

public class PassCodeActivity extends FragmentActivity {

    /**
     * When this extra is true the screen sets a new passcode instead of checking the stored one.
     */
    public static final String KEY_EXTRAS_EDIT = "edit_passcode";

    /**
     * passCode holds the digits typed so far, and firstPassCode holds the first entry in edit mode
     * until it is repeated.
     */
    private String passCode = "";
    private String firstPassCode = "";
    private boolean isEditPassCode = false;
    /**
     * This is true between the first and second entry of a new code in edit mode.
     */
    private boolean isRepeatPassCode = false;

    private TextView lblTextTop;
    private TextView lblPassCode;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.passcode_activity);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(KEY_EXTRAS_EDIT)) {
                isEditPassCode = bundle.getBoolean(KEY_EXTRAS_EDIT);
            }
        }

        lblTextTop = (TextView)findViewById(R.id.passcode_text_top);
        if (isEditPassCode)
        {
            lblTextTop.setText(R.string.writeNewPassCode);
        }

        lblPassCode = (TextView)findViewById(R.id.passcode_code);
        // The entry starts empty, which is why the clear button starts with the logout label.
        lblPassCode.setText("");

        ((Button)findViewById(R.id.passcode_btn_clear)).setText(R.string.settings_logout);
    }

    /**
     * Shared click handler for every keypad button, wired from the layout by android:onClick. Digits
     * append with no length limit, and the label is refreshed after every press.
     */
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.passcode_btn_1:
                passCode += "1";
                break;

            case R.id.passcode_btn_2:
                passCode += "2";
                break;

            case R.id.passcode_btn_3:
                passCode += "3";
                break;

            case R.id.passcode_btn_4:
                passCode += "4";
                break;

            case R.id.passcode_btn_5:
                passCode += "5";
                break;

            case R.id.passcode_btn_6:
                passCode += "6";
                break;

            case R.id.passcode_btn_7:
                passCode += "7";
                break;

            case R.id.passcode_btn_8:
                passCode += "8";
                break;

            case R.id.passcode_btn_9:
                passCode += "9";
                break;

            case R.id.passcode_btn_0:
                passCode += "0";
                break;

            case R.id.passcode_btn_clear:
                // Clear on an empty entry logs the user out; otherwise it deletes one digit.
                if (passCode.equals(""))
                {
                    ((RideApplication)getApplication()).logOut(this);
                }
                else
                {
                    // This drops the last digit, so "123" becomes "12".
                    passCode = passCode.substring(0, passCode.length() - 1);
                }
                break;

            case R.id.passcode_btn_ok:
                verifyCode();
                break;

        }

        // This runs after every case, including after verifyCode resets passCode, so the label and
        // the clear button's text match the current entry: logout when empty, clear otherwise.
        lblPassCode.setText(passCode);

        // Set Text to Button
        if (passCode.equals(""))
        {
            ((Button)findViewById(R.id.passcode_btn_clear)).setText(R.string.settings_logout);
        }
        else
        {
            ((Button)findViewById(R.id.passcode_btn_clear)).setText(R.string.clear);
        }
    }

    /**
     * In edit mode the first OK stores the entry and asks for a repeat, and the second OK compares
     * the two entries; in verify mode the entry is checked against the stored code.
     */
    private void verifyCode(){
        if (isEditPassCode)
        {
           if (isRepeatPassCode)
           {
               // For example, entering 1234 and then 1234 saves 1234, while 1234 followed by 1243
               // clears both entries and returns to the first prompt.
               if (firstPassCode.equals(passCode))
               {
                    Toast.makeText(this,R.string.changedPassCode, Toast.LENGTH_SHORT).show();
                    PreferencesManager.getInstance(PassCodeActivity.this).setPassCode(passCode);
                    PreferencesManager.getInstance(PassCodeActivity.this).setFirstActivity(false);
                    // saveTime runs just before finish on both success paths.
                    PassCodeManager.saveTime(this);
                    finish();
               }
               else
               {
                   Toast.makeText(this, R.string.wrongRepeatPassCode, Toast.LENGTH_SHORT).show();
                   lblTextTop.setText(R.string.writeNewPassCode);
                   firstPassCode = "";
                   passCode = "";
                   lblPassCode.setText(passCode);
                   isRepeatPassCode = false;
               }
           }
           else
           {
               lblTextTop.setText(R.string.repeatNewPassCode);
               // The first entry is kept and the field is emptied for the repeat.
               firstPassCode = passCode;
               passCode = "";
               lblPassCode.setText(passCode);
               isRepeatPassCode = true;
           }
        }
        else
        {
            // A wrong code clears the entry and keeps the screen open, so the only ways out are a
            // correct code or logging out.
            if (PreferencesManager.getInstance(PassCodeActivity.this).isPassCode(passCode))
            {
                PreferencesManager.getInstance(PassCodeActivity.this).setFirstActivity(false);
                PassCodeManager.saveTime(this);
                finish();
            }
            else
            {
                firstPassCode = "";
                passCode = "";
                lblPassCode.setText(passCode);
                isRepeatPassCode = false;

                Toast.makeText(this, R.string.wrongPassCode, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key this returns false without calling super, so the default back handling
        // does not run.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
