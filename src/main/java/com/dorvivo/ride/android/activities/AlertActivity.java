/*
 * Shows a full-screen critical alert whose message, time and event type come from intent extras,
 * both when the screen is created and when a new intent reuses it. `populate` fills the text,
 * sends an acknowledgement for the event, and picks which buttons to show: a tire pressure alarm
 * hides the theft report button and relabels the other button. The close icon finishes without a
 * result. The report button opens an `EarlyWarningDialog`. The view button returns
 * `RESULT_GO_TO_DASHBOARD` to the caller before finishing.
 */
package com.dorvivo.ride.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.api.response.VehicleEventResponse;
import com.dorvivo.ride.android.api.response.VehicleEventType;
import com.dorvivo.ride.android.api.response.VehicleResponse;
import com.dorvivo.ride.android.dialogs.EarlyWarningDialog;
import com.dorvivo.ride.android.utils.FormatUtils;

import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.util.Date;

public class AlertActivity extends BaseActivity implements EarlyWarningDialog.OnDeviceStatusChangedListener {

    /**
     * Result code set when the view button is pressed; the close icon finishes without setting any
     * result.
     */
    public static final int RESULT_GO_TO_DASHBOARD = 99;

    private TextView mAlertTextView;
    private TextView mTimeStampTextView;
    private Button mReportTheftButton;
    private Button mViewBikeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before `setContentView`, so this call
        // must stay ahead of the layout being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_activity);

        ImageView imgBtnClose = (ImageView) findViewById(R.id.alert_activity_imgBtnClose);
        imgBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertActivity.this.finish();
            }
        });

        mAlertTextView = (TextView) findViewById(R.id.alert_activity_txtAlert);
        mTimeStampTextView = (TextView) findViewById(R.id.alert_activity_timestamp);

        mReportTheftButton = (Button) findViewById(R.id.alert_activity_btnReportTheft);
        mReportTheftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EarlyWarningDialog frag = new EarlyWarningDialog();
                // The dialog gets an empty argument bundle.
                Bundle args = new Bundle();
                frag.setArguments(args);
                frag.show(AlertActivity.this.getSupportFragmentManager(), "dialog");
            }
        });

        mViewBikeButton = (Button) findViewById(R.id.alert_activity_btnViewBikeLocation);
        mViewBikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_GO_TO_DASHBOARD);
                finish();
            }
        });

        populate(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is passed in directly, because `getIntent()` keeps returning the first
        // intent unless `setIntent` is called.
        populate(intent);
    }

    private void populate(Intent intent) {
        // Stays false when the extras or the message key are missing, so the screen then shows the
        // theft layout. The text views keep their earlier content, which matters when the screen
        // is reused.
        boolean isTPMS = false;
        Bundle extras = intent.getExtras();
        if(extras != null && extras.containsKey(MainActivity.KEY_TEXT_CRITICAL_NOTIFICATION)) {
            mAlertTextView.setText(extras.getString(MainActivity.KEY_TEXT_CRITICAL_NOTIFICATION));
            String eventString = extras.getString(MainActivity.KEY_EVENT_TYPE_NOTIFICATION);
            // The event type extra must hold the exact name of a `VehicleEventType` constant.
            // `valueOf` throws on an unknown name and on null.
            VehicleEventType eventType = VehicleEventType.valueOf(eventString);
            isTPMS = (eventType == VehicleEventType.Tire_Pressure_Alarm);

            // A missing timestamp falls back to 0, which leaves the time view empty. Any positive
            // millisecond value is formatted as a date.
            final Long timestamp = extras.getLong(MainActivity.KEY_TIMESTAMP_NOTIFICATION, 0l);
            mTimeStampTextView.setText((timestamp > 0l) ? FormatUtils.formatDate(new Date(timestamp)) : "");

            String ackId = extras.getString(MainActivity.KEY_EVENT_ACK_ID_NOTIFICATION);
            final ProfileResponse profile = APIService.get().getProfile(this);
            // The acknowledgement is sent only when an id came with the alert and a profile with an
            // active vehicle is available; the results and errors are both ignored.
            if((ackId != null) && (profile != null) && (profile.getActiveVehicle() != null)) {
                APIService.get().acknowledgeVehicleEvent(profile.getActiveVehicle().getId(), ackId,
                    new ContextAwareAPIDelegate<VehicleEventResponse>(this, VehicleEventResponse.class) {
                        @Override
                        public void onResults(VehicleEventResponse vehicleEventResponse) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    }
                );
            }
        }

        // `INVISIBLE` keeps the hidden button's space in the layout, so the view button does not
        // shift position.
        if(isTPMS) {
            mReportTheftButton.setVisibility(View.INVISIBLE);
            mViewBikeButton.setText(R.string.alert_view_dashboard);
        }
        else {
            mReportTheftButton.setVisibility(View.VISIBLE);
            mViewBikeButton.setText(R.string.viewBikeLocation);
        }
    }

    @Override
    public void onDeviceStatusChanged(VehicleResponse vehicle) {
        // Nothing here shows the device status; the main screen reads it again when it resumes.
    }

    @Override
    public void onBackPressed() {
        // Back button is ignored so the alert stays on screen
    }
}
