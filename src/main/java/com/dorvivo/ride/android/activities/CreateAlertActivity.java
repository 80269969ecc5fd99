/*
 * Lets the user create a location alert or edit an existing one: a title, a message, a trigger,
 * SMS and email recipients, and a geofence that is either a circle or a box. onCreate fills the
 * shared fields from an AlertResponse passed in the extras (edit) or from the active vehicle's
 * last known location (new). onResume then sets up a static map preview and draws it after a
 * delay. The map, the trigger row and the recipient rows open other screens or a dialog, whose
 * results come back through onActivityResult and onClick, update the fields and redraw through
 * populateFields. saveAlert checks the input, builds an AlertRequest from the fields and calls the
 * update API when an alert was passed in, otherwise the create API.
 */
package com.dorvivo.ride.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.request.AlertContactRequest;
import com.dorvivo.ride.android.api.request.AlertRequest;
import com.dorvivo.ride.android.api.response.AlertContactResponse;
import com.dorvivo.ride.android.api.response.AlertResponse;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.dialogs.AlertTriggerDialogFragment;
import com.dorvivo.ride.android.fragments.moto.MotoAlertsFragment;
import com.dorvivo.ride.android.utils.MapUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CreateAlertActivity extends BaseActivity implements GoogleMap.OnMapClickListener, DialogInterface.OnClickListener {

    /**
     * Extra key for the AlertResponse to edit; when it is present the screen works in edit mode
     * and saveAlert updates instead of creating.
     */
    public final static String KEY_EXTRAS_ALERT_RESPONSE = "KEY_EXTRAS_ALERT_RESPONSE";
    /**
     * Circle radius in meters used for a new alert until the perimeter screen returns another
     * value.
     */
    public static int RADIUS_RADIAL_DEFAULT = 5000;
    public static int MINIMAL_METERS = 100;
    public static int MAXIMUM_METERS = 80500;
    /**
     * Request codes that let onActivityResult tell the perimeter editor's result from the SMS and
     * email recipient editors' results.
     */
    private static final int REQUEST_CODE_ALERT_PERIMETER = 1;
    private static final int REQUEST_CODE_PICK_CONTACT_SMS = 2;
    private static final int REQUEST_CODE_PICK_CONTACT_EMAIL = 3;
    private TextView lblTrigger;
    private RelativeLayout llTrigger, llRecipientsSMS, llRecipientsEmail;
    private TextView lblRecipientsSMS, lblRecipientsEmail;
    /**
     * Guards initMap so the map listener and UI settings are applied once per activity instance;
     * onCreate resets it to false.
     */
    private boolean initialized;
    /**
     * Both the circle fields and the box fields are kept at once; alertGeoFenceType decides which
     * set populateFields draws and saveAlert sends, and both sets go to the perimeter editor so it
     * can switch type.
     */
    private double latitudeNe;
    private double latitudeSw;
    private double longitudeRadial;
    private double latitudeRadial;
    private double longitudeSw;
    private double longitudeNe;
    private EditText etTitle;
    private EditText etMessage;
    private int fillColor;
    private AlertResponse alertResponseEdit;
    private int strokeColor;
    private ProgressDialog progressDialog;
    private SupportMapFragment mapFragment;
    private String rideId;
    private ImageView imgTopMap;

    /**
     * Recipient maps are keyed by contact name, so two recipients with the same name collapse into
     * one entry, the later put winning.
     */
    private Map<String, String> recipientsSMS = new HashMap<String, String>();
    private Map<String, String> recipientsEmail = new HashMap<String, String>();

    /**
     * Defaults for a new alert; edit mode and the dialog and perimeter results overwrite them.
     */
    private AlertTrigger alertTrigger = AlertTrigger.UPON_ARRIVAL;
    private AlertGeoFenceType alertGeoFenceType = AlertGeoFenceType.RADIAL_PERIMETER;
    private int radiusRadial = RADIUS_RADIAL_DEFAULT;

    public enum AlertTrigger {

        UPON_ARRIVAL,
        UPON_DEPARTURE,
        BOTH;
    }

    public enum AlertGeoFenceType {

        RADIAL_PERIMETER,
        GEO_BOX;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialized = false;

        setContentView(R.layout.create_alert_activity);

        // Both extras are optional; with no extras the screen creates a new alert that has no ride
        // id.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(KEY_EXTRAS_ALERT_RESPONSE)) {
                alertResponseEdit = (AlertResponse) extras.getSerializable(KEY_EXTRAS_ALERT_RESPONSE);
            }
            if (extras.containsKey(MotoAlertsFragment.KEY_RIDE_ID)) {
                rideId = extras.getString(MotoAlertsFragment.KEY_RIDE_ID);
            }
        }

        // Colors are read before any drawing because populateFields uses them for both the circle
        // and the box.
        strokeColor = getResources().getColor(R.color.selected_area_stroke);
        fillColor = getResources().getColor(R.color.selected_area_fill);

        String title = "";
        String message = "";
        // Create mode: center the default circle on the active vehicle's last known location when
        // the profile has one; otherwise the center stays at 0.0, 0.0.
        if (alertResponseEdit == null) {
            
            ProfileResponse profileResponse = APIService.get().getProfile(this);

            if (profileResponse != null
                    && profileResponse.getActiveVehicle() != null
                    && profileResponse.getActiveVehicle().getLastKnownLocationEvent() != null) {
                latitudeRadial = profileResponse.getActiveVehicle().getLastKnownLocationEvent().getLatitude();
                longitudeRadial = profileResponse.getActiveVehicle().getLastKnownLocationEvent().getLongitude();
            }

            // Double.equals treats NaN as equal to NaN, unlike ==, so this test does catch a NaN
            // coordinate and replaces it with 0.0.
            if (Double.valueOf(latitudeRadial).equals(Double.NaN)) {
                latitudeRadial = 0.0;
            }
            if (Double.valueOf(longitudeRadial).equals(Double.NaN)) {
                longitudeRadial = 0.0;
            }
        } else {
            // A positive meters value marks a circle; zero or less marks a box. saveAlert writes 0
            // for a box, so a box saved here reloads as a box. For example, meters 5000 gives a
            // circle of radius 5000, while meters 0 reads the NE and SW corners instead.
            if (alertResponseEdit.getMeters() > 0) {
                alertGeoFenceType = AlertGeoFenceType.RADIAL_PERIMETER;
                latitudeRadial = alertResponseEdit.getLatitude();
                longitudeRadial = alertResponseEdit.getLongitude();
                radiusRadial = alertResponseEdit.getMeters().intValue();
            } else {
                alertGeoFenceType = AlertGeoFenceType.GEO_BOX;
                latitudeNe = alertResponseEdit.getNeLatitude();
                longitudeNe = alertResponseEdit.getNeLongitude();
                latitudeSw = alertResponseEdit.getSwLatitude();
                longitudeSw = alertResponseEdit.getSwLongitude();
            }

            // The stored trigger string must equal an enum constant name, which saveAlert ensures
            // by sending alertTrigger.toString(); Enum.valueOf throws IllegalArgumentException for
            // any other string.
            alertTrigger = AlertTrigger.valueOf(alertResponseEdit.getAlertTrigger());

            title = alertResponseEdit.getTitle();
            message = alertResponseEdit.getMessage();
            // Recipients are split into the two maps by alert type; contacts of any other type are
            // kept in neither map and are left out when saving.
            for (AlertContactResponse contactResponse : alertResponseEdit.getRecipients()) {
                if (contactResponse.getAlertType().equals(AlertResponse.AlertType.SMS)) {
                    recipientsSMS.put(contactResponse.getName(), contactResponse.getRecipient());
                }
                if (contactResponse.getAlertType().equals(AlertResponse.AlertType.EMAIL)) {
                    recipientsEmail.put(contactResponse.getName(), contactResponse.getRecipient());
                }
            }
        }

        //Trigger
        llTrigger = (RelativeLayout) findViewById(R.id.create_alert_ll_trigger);
        llTrigger.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showAlertTriggerDialog();
            }
        });
        lblTrigger = (TextView) findViewById(R.id.create_alert_text_trigger);

        //Recipients SMS
        llRecipientsSMS = (RelativeLayout) findViewById(R.id.create_alert_ll_recipients_sms);
        llRecipientsSMS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showRecipientsSMSActivity();
            }
        });
        lblRecipientsSMS = (TextView) findViewById(R.id.create_alert_text_recipients_sms);

        //Recipients Email
        llRecipientsEmail = (RelativeLayout) findViewById(R.id.create_alert_ll_recipients_email);
        llRecipientsEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showRecipientsEmailActivity();
            }
        });
        lblRecipientsEmail = (TextView) findViewById(R.id.create_alert_text_recipients_email);

        etTitle = (EditText) findViewById(R.id.create_alert_text_title);
        etTitle.setText(title);
        etMessage = (EditText) findViewById(R.id.create_alert_text_message);
        etMessage.setText(message);

        Button btnCreateAlert = (Button) findViewById(R.id.create_alert_create);
        // The same button reads "save" in edit mode and "create" otherwise, and in both cases it
        // runs saveAlert.
        btnCreateAlert.setText((alertResponseEdit != null) ? R.string.save : R.string.create);
        btnCreateAlert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                saveAlert();
            }
        });

        findViewById(R.id.create_alert_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The fragment may not have a map yet, so every map access goes through getGoogleMap,
        // which can return null.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

    }

    //
    // OnMapClickListener callback - invoked when the user taps the map.
    //
    @Override
    public void onMapClick(LatLng latLng) {
        goToAlertPerimeter();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // initMap runs on every resume because the map may not exist yet on the first one; its
        // guard keeps the setup from being repeated once it succeeds.
        initMap();
        // Draw the fields and the map shortly after resuming
        Handler handler = new Handler();
        // The fields and map are drawn 500 ms after resume rather than at once. populateFields
        // draws no map while the fragment has none.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                populateFields();               
            }
        }, 500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive before onResume, so the perimeter case only stores values and the delayed
        // populateFields in onResume redraws the map; the recipient cases redraw at once.
        switch (requestCode) {
            case REQUEST_CODE_ALERT_PERIMETER:
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    // All eight values are read back whichever type was chosen, so the fields of
                    // the other type take the editor's values too; a missing int or double key
                    // reads as 0.
                    alertGeoFenceType = (AlertGeoFenceType) data.getExtras().getSerializable(AlertPerimeterActivity.KEY_ALERT_PERIMETER_TYPE);
                    radiusRadial = data.getExtras().getInt(AlertPerimeterActivity.KEY_ALERT_PERIMETER_RADIAL_RADIUS);
                    latitudeRadial = data.getExtras().getDouble(AlertPerimeterActivity.KEY_ALERT_PERIMETER_RADIAL_LATITUDE);
                    longitudeRadial = data.getExtras().getDouble(AlertPerimeterActivity.KEY_ALERT_PERIMETER_RADIAL_LONGITUDE);
                    latitudeSw = data.getExtras().getDouble(AlertPerimeterActivity.KEY_ALERT_PERIMETER_BOX_SW_LATITUDE);
                    longitudeSw = data.getExtras().getDouble(AlertPerimeterActivity.KEY_ALERT_PERIMETER_BOX_SW_LONGITUDE);
                    latitudeNe = data.getExtras().getDouble(AlertPerimeterActivity.KEY_ALERT_PERIMETER_BOX_NE_LATITUDE);
                    longitudeNe = data.getExtras().getDouble(AlertPerimeterActivity.KEY_ALERT_PERIMETER_BOX_NE_LONGITUDE);
                }
                break;
            case REQUEST_CODE_PICK_CONTACT_SMS:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    // The editor returns two parallel lists, where index i of the names belongs to
                    // index i of the numbers or addresses. The map is cleared first, so the
                    // returned lists replace the whole recipient set instead of adding to it.
                    if (extras != null
                            && extras.containsKey(EditRecipientsActivity.KEY_EXTRAS_NAME_RECIPIENTS)
                            && extras.containsKey(EditRecipientsActivity.KEY_EXTRAS_DATA_RECIPIENTS)) {
                        
                        ArrayList<String> nameRecipients = extras.getStringArrayList(EditRecipientsActivity.KEY_EXTRAS_NAME_RECIPIENTS);
                        ArrayList<String> dataRecipients = extras.getStringArrayList(EditRecipientsActivity.KEY_EXTRAS_DATA_RECIPIENTS);
                        recipientsSMS.clear();
                        for (int i = 0; i < nameRecipients.size(); i++) {                           
                            recipientsSMS.put(nameRecipients.get(i), dataRecipients.get(i));
                        }
                    }
                    // Runs even when the lists were missing, so the counters are refreshed in
                    // either case.
                    populateFields();
                }
                break;
            case REQUEST_CODE_PICK_CONTACT_EMAIL:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null
                            && extras.containsKey(EditRecipientsActivity.KEY_EXTRAS_NAME_RECIPIENTS)
                            && extras.containsKey(EditRecipientsActivity.KEY_EXTRAS_DATA_RECIPIENTS)) {
                        
                        ArrayList<String> nameRecipients = extras.getStringArrayList(EditRecipientsActivity.KEY_EXTRAS_NAME_RECIPIENTS);
                        ArrayList<String> dataRecipients = extras.getStringArrayList(EditRecipientsActivity.KEY_EXTRAS_DATA_RECIPIENTS);
                        // Same replace-all rule as the SMS case, applied to the email map.
                        recipientsEmail.clear();
                        for (int i = 0; i < nameRecipients.size(); i++) {                            
                            recipientsEmail.put(nameRecipients.get(i), dataRecipients.get(i));
                        }
                    }
                    populateFields();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gestures and zoom buttons are turned off so the map is a fixed preview, and a tap reaches
     * onMapClick, which opens the perimeter editor instead of moving the camera.
     */
    private void initMap() {
       
        if (!initialized && getGoogleMap() != null) {
            getGoogleMap().setOnMapClickListener(this);

            getGoogleMap().getUiSettings().setZoomControlsEnabled(false);
            getGoogleMap().getUiSettings().setAllGesturesEnabled(false);

            initialized = true;
        }
    }

    /**
     * getMap() returns null until the map is available, which is why initMap and populateFields
     * check for null.
     */
    private GoogleMap getGoogleMap() {
        return (mapFragment != null) ? mapFragment.getMap() : null;
    }

    /**
     * Sends the current type and both shapes so the perimeter editor opens on what is drawn here;
     * its answer is read in the REQUEST_CODE_ALERT_PERIMETER case of onActivityResult.
     */
    private void goToAlertPerimeter() {
        Intent i = new Intent(this, AlertPerimeterActivity.class);
        i.putExtra(AlertPerimeterActivity.KEY_ALERT_PERIMETER_TYPE, alertGeoFenceType);
        i.putExtra(AlertPerimeterActivity.KEY_ALERT_PERIMETER_RADIAL_RADIUS, radiusRadial);
        i.putExtra(AlertPerimeterActivity.KEY_ALERT_PERIMETER_RADIAL_LATITUDE, latitudeRadial);
        i.putExtra(AlertPerimeterActivity.KEY_ALERT_PERIMETER_RADIAL_LONGITUDE, longitudeRadial);
        i.putExtra(AlertPerimeterActivity.KEY_ALERT_PERIMETER_BOX_SW_LATITUDE, latitudeSw);
        i.putExtra(AlertPerimeterActivity.KEY_ALERT_PERIMETER_BOX_SW_LONGITUDE, longitudeSw);
        i.putExtra(AlertPerimeterActivity.KEY_ALERT_PERIMETER_BOX_NE_LATITUDE, latitudeNe);
        i.putExtra(AlertPerimeterActivity.KEY_ALERT_PERIMETER_BOX_NE_LONGITUDE, longitudeNe);

        startActivityForResult(i, REQUEST_CODE_ALERT_PERIMETER);
    }

    /**
     * Called after resume, after each recipient result and after a trigger choice. It sets the
     * labels first so they update even when the map is not ready, and then redraws the one shape
     * that matches alertGeoFenceType.
     */
    private void populateFields() {

        // Trigger
        if (alertTrigger == AlertTrigger.UPON_ARRIVAL)
            lblTrigger.setText(R.string.uponArrival);
        else if (alertTrigger == AlertTrigger.UPON_DEPARTURE)
            lblTrigger.setText(R.string.uponDeparture);
        else if (alertTrigger == AlertTrigger.BOTH)
            lblTrigger.setText(R.string.both);

        // Recipients       
        lblRecipientsSMS.setText(getResources().getQuantityString(R.plurals.counterSelecteds, recipientsSMS.size(), recipientsSMS.size()));
        // The recipient count both picks the plural form and fills the number, so 0, 1 and 3
        // recipients each get their matching form.
        lblRecipientsEmail.setText(getResources().getQuantityString(R.plurals.counterSelecteds, recipientsEmail.size(), recipientsEmail.size()));

        // Map
        if (getGoogleMap() == null) {
            return;
        }
        // Clearing first keeps repeated calls from stacking old circles or boxes on the map.
        getGoogleMap().clear();
        if (alertGeoFenceType == AlertGeoFenceType.RADIAL_PERIMETER) {

            LatLng location = new LatLng(latitudeRadial, longitudeRadial);
            getGoogleMap().addCircle(new CircleOptions()
                            .center(location)
                            .radius(radiusRadial) // In meters
                            .strokeWidth(3)
                            .strokeColor(strokeColor)
                            .fillColor(fillColor)
            );

            // The four points lie one radius north, east, south and west of the center (headings
            // 0, 90, 180, 270), so their bounds hold the whole circle. With a radius of 5000 the
            // bounds are about 10 km on each side, plus the 50 px padding in animateMap.
            setBetterZoom(
                    SphericalUtil.computeOffset(location, radiusRadial, 0),
                    SphericalUtil.computeOffset(location, radiusRadial, 90),
                    SphericalUtil.computeOffset(location, radiusRadial, 180),
                    SphericalUtil.computeOffset(location, radiusRadial, 270));
        } else {
            
            LatLng locationSW = new LatLng(latitudeSw, longitudeSw);
            LatLng locationNE = new LatLng(latitudeNe, longitudeNe);
            
            getGoogleMap().addPolygon(new PolygonOptions()
                    .addAll(MapUtils.getRectangle(locationSW, locationNE))
                    .fillColor(fillColor)
                    .strokeColor(strokeColor)
                    .strokeWidth(3));

            // The two opposite corners are enough for the bounds to contain the whole box.
            setBetterZoom(locationSW, locationNE);
        }
    }

    /**
     * Builds bounds around every given point and moves the camera to fit them. The builder always
     * gets at least two points from populateFields.
     */
    private void setBetterZoom(LatLng... locations) {
        final LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (LatLng location : locations) {
            bounds.include(location);
        }
        try {
            animateMap(bounds.build());
        } catch (IllegalStateException exception) {

            final View mapView = mapFragment.getView();
            if (mapView.getViewTreeObserver().isAlive()) {
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself first, so the camera moves only once
                                // and later layouts do not move it again.
                                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                animateMap(bounds.build());
                            }
                        });
            }
        }
    }

    /**
     * Padding of 50 px keeps the drawn shape off the map's edges; this expects getGoogleMap to be
     * non-null, which populateFields has already checked.
     */
    private void animateMap(LatLngBounds bounds) {
        getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngBounds(
                bounds,
                50)); //Map padding
    }

    /**
     * Flattens the SMS map into two parallel lists built in one pass over the entries, so names
     * and numbers stay aligned even though HashMap order is not defined.
     */
    private void showRecipientsSMSActivity() {

        Intent intent = new Intent(this, EditRecipientsActivity.class);
        // The type is passed by its enum name so the shared recipient editor knows whether it is
        // editing SMS or email contacts.
        intent.putExtra(EditRecipientsActivity.KEY_EXTRAS_TYPE_RECIPIENTS, AlertResponse.AlertType.SMS.name());

        Set set = recipientsSMS.entrySet();
        Iterator it = set.iterator();
        ArrayList<String> nameRecipients = new ArrayList<String>();
        ArrayList<String> dataRecipients = new ArrayList<String>();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            nameRecipients.add(e.getKey().toString());
            dataRecipients.add(e.getValue().toString());
        }

        intent.putStringArrayListExtra(EditRecipientsActivity.KEY_EXTRAS_NAME_RECIPIENTS, nameRecipients);
        intent.putStringArrayListExtra(EditRecipientsActivity.KEY_EXTRAS_DATA_RECIPIENTS, dataRecipients);

        startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT_SMS);
    }

    /**
     * Same flattening as the SMS case, but for email addresses and with the email request code.
     */
    private void showRecipientsEmailActivity() {

        Intent intent = new Intent(this, EditRecipientsActivity.class);
        intent.putExtra(EditRecipientsActivity.KEY_EXTRAS_TYPE_RECIPIENTS, AlertResponse.AlertType.EMAIL.name());

        Set set = recipientsEmail.entrySet();
        Iterator it = set.iterator();
        ArrayList<String> nameRecipients = new ArrayList<String>();
        ArrayList<String> dataRecipients = new ArrayList<String>();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            nameRecipients.add(e.getKey().toString());
            dataRecipients.add(e.getValue().toString());
        }

        intent.putStringArrayListExtra(EditRecipientsActivity.KEY_EXTRAS_NAME_RECIPIENTS, nameRecipients);
        intent.putStringArrayListExtra(EditRecipientsActivity.KEY_EXTRAS_DATA_RECIPIENTS, dataRecipients);

        startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT_EMAIL);
    }

    /**
     * Shows the trigger choice dialog with its title passed as a string resource id; onClick below
     * maps the chosen item index to a trigger.
     */
    public void showAlertTriggerDialog() {
        AlertTriggerDialogFragment frag = new AlertTriggerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", R.string.trigger);
        frag.setArguments(args);
        frag.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Uses the window token of whichever view has focus; when nothing has focus there is no
     * keyboard to hide and nothing is done.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    private void saveAlert() {

        // Checks run in order, so a missing title is reported before missing recipients. Only an
        // exactly empty title fails; a title of spaces passes.
        if (etTitle.getText().toString().equals("")) {
            Toast.makeText(this, R.string.titleIsNecessary, Toast.LENGTH_SHORT).show();
        } else if (recipientsEmail.size() + recipientsSMS.size() <= 0) {
            Toast.makeText(this, R.string.recipientIsNecessary, Toast.LENGTH_SHORT).show();
        } else {

            AlertRequest request = new AlertRequest();
            // The ride id is sent only when the screen was opened with a non-empty one.
            if (rideId != null && !rideId.equals("")) {
                request.setRideId(rideId);
            }
            
            request.setTitle(etTitle.getText().toString());
            // toString of an enum is its constant name, the form onCreate parses back with
            // valueOf.
            request.setAlertTrigger(alertTrigger.toString());
            request.setMessage(etMessage.getText().toString());
            if (alertGeoFenceType == AlertGeoFenceType.RADIAL_PERIMETER) {
                request.setLatitude(latitudeRadial);
                request.setLongitude(longitudeRadial);
                request.setMeters(radiusRadial);
            } else {
                // Meters of 0 mark the alert as a box; onCreate uses the same test (meters > 0
                // means circle) to tell the two types apart.
                request.setMeters(0L);
                request.setNeLatitude(latitudeNe);
                request.setNeLongitude(longitudeNe);
                request.setSwLatitude(latitudeSw);
                request.setSwLongitude(longitudeSw);
            }

            // SMS contacts are added before email contacts, and each carries its type name so the
            // server can tell the channels apart.
            ArrayList<AlertContactRequest> recipients = new ArrayList<AlertContactRequest>();
            AlertContactRequest contact;

            Set set = recipientsSMS.entrySet();
            Iterator it = set.iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                contact = new AlertContactRequest();
                contact.setAlertType(AlertResponse.AlertType.SMS.name());
                contact.setName(e.getKey().toString());
                contact.setRecipient(e.getValue().toString());

                recipients.add(contact);
            }

            set = recipientsEmail.entrySet();
            it = set.iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                contact = new AlertContactRequest();                
                contact.setAlertType(AlertResponse.AlertType.EMAIL.name());
                contact.setName(e.getKey().toString());
                contact.setRecipient(e.getValue().toString());

                recipients.add(contact);
            }
            request.setRecipients(recipients);

            // The dialog cannot be cancelled, so the user waits until one of the callbacks below
            // dismisses it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.creatingAlert));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Edit mode updates the alert by its id without using the request cache; create mode
            // posts a new alert. Both share the same success and error handling.
            if (alertResponseEdit != null) {
               
                APIService.get().updateAlert(alertResponseEdit.getId(), request, new ContextAwareAPIDelegate<AlertResponse>(this, AlertResponse.class,
                        RequestCache.LoadPolicy.NEVER) {
                    
                    @Override
                    public void onResults(AlertResponse alertResponse) {
                        if (CreateAlertActivity.this.progressDialog != null) {
                            CreateAlertActivity.this.progressDialog.dismiss();
                        }
                        // On success the caller gets RESULT_OK and the screen closes, so the
                        // caller can reload its alert list.
                        Toast.makeText(CreateAlertActivity.this, R.string.alertCreated, Toast.LENGTH_SHORT).show();
                        hideKeyboard();                        
                        CreateAlertActivity.this.setResult(Activity.RESULT_OK);
                        CreateAlertActivity.this.finish();

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CreateAlertActivity.this.progressDialog != null) {
                            CreateAlertActivity.this.progressDialog.dismiss();
                        }                   
                        // On failure the dialog is closed but the activity stays open, so the user
                        // can try saving again with the same input.
                        Toast.makeText(CreateAlertActivity.this, R.string.noConnection, Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
              
                APIService.get().createAlert(request, new ContextAwareAPIDelegate<AlertResponse>(this, AlertResponse.class) {

                    @Override
                    public void onResults(AlertResponse alertResponse) {
                        if (CreateAlertActivity.this.progressDialog != null) {
                            CreateAlertActivity.this.progressDialog.dismiss();
                        }
                        Toast.makeText(CreateAlertActivity.this, R.string.alertCreated, Toast.LENGTH_SHORT).show();
                        hideKeyboard();                    
                        CreateAlertActivity.this.setResult(Activity.RESULT_OK);
                        CreateAlertActivity.this.finish();

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CreateAlertActivity.this.progressDialog != null) {
                            CreateAlertActivity.this.progressDialog.dismiss();
                        }                       
                        Toast.makeText(CreateAlertActivity.this, R.string.noConnection, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

    }

    @Override
    public void onClick(DialogInterface dialog, int itemIndex) {
        // Item indexes 0, 1 and 2 select arrival, departure and both; any other index leaves the
        // trigger as it was, and the labels are refreshed either way.
        switch (itemIndex) {
            case 0:
                alertTrigger = AlertTrigger.UPON_ARRIVAL;
                break;
            case 1:
                alertTrigger = AlertTrigger.UPON_DEPARTURE;
                break;
            case 2:
                alertTrigger = AlertTrigger.BOTH;
                break;
        }
        populateFields();
    }
}
