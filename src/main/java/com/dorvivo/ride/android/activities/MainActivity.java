/*
 * Hosts the ride, moto and rider tab fragments in a pager that cannot be swiped. It keeps the
 * title bar, the paginator dots and the bottom status bar in step with the active tab and its
 * child, and sends notification intents to the alert screen or to the current ride. While resumed,
 * it polls the active vehicle: updateUI fetches it, patches the profile's vehicle list, repaints
 * the arm-status bar and refreshes the unacknowledged-event count, and each callback schedules the
 * next run through startPolling. The mPaused flag, set in onResume and onPause, stops late
 * callbacks from scheduling more runs. The merge and cancel buttons are lent to tab children
 * through startMergeRides and endMergeRides.
 */
package com.dorvivo.ride.android.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.request.DeviceType;
import com.dorvivo.ride.android.api.request.PushRegistrationRequest;
import com.dorvivo.ride.android.api.response.ARMStatusType;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.api.response.PushRegistrationResponse;
import com.dorvivo.ride.android.api.response.UnacknowledgedEventResponse;
import com.dorvivo.ride.android.api.response.VehicleEventResponse;
import com.dorvivo.ride.android.api.response.VehicleEventType;
import com.dorvivo.ride.android.api.response.VehicleResponse;
import com.dorvivo.ride.android.components.FragmentViewPager;
import com.dorvivo.ride.android.components.TitleActionBarTouchListener;
import com.dorvivo.ride.android.dialogs.EarlyWarningDialog;
import com.dorvivo.ride.android.fragments.TabChildFragment;
import com.dorvivo.ride.android.fragments.TabFragment;
import com.dorvivo.ride.android.fragments.moto.MotoAlertsFragment;
import com.dorvivo.ride.android.fragments.moto.MotoTabFragment;
import com.dorvivo.ride.android.fragments.ride.RideTabFragment;
import com.dorvivo.ride.android.fragments.rider.RiderTabFragment;
import com.dorvivo.ride.android.utils.AnimationUtils;
import com.dorvivo.ride.android.utils.PreferencesManager;
import com.dorvivo.ride.android.utils.ResourceUtils;
import com.fortysevendeg.commons.android.utils.GeneralUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The main activity of the app, hosts the bulk of the core functionality and
 * backing tabs and paginators.
 */
public class MainActivity extends BaseActivity implements TabFragment.FragmentChangedListener, EarlyWarningDialog.OnDeviceStatusChangedListener {

    /**
     * Extra keys shared by handleOpen and showAlertActivity, which forwards the same keys to
     * AlertActivity; KEY_OPEN_CRITICAL_NOTIFICATION and KEY_OPEN_CURRENT_RIDE are only tested for
     * presence, and their values are never read.
     */
    public static final String KEY_OPEN_CRITICAL_NOTIFICATION = "KEY_OPEN_CRITICAL_NOTIFICATION";
    public static final String KEY_OPEN_CURRENT_RIDE = "KEY_OPEN_CURRENT_RIDE";
    public static final String KEY_TEXT_CRITICAL_NOTIFICATION = "KEY_TEXT_CRITICAL_NOTIFICATION";
    public static final String KEY_EVENT_TYPE_NOTIFICATION = "KEY_EVENT_TYPE_NOTIFICATION";
    public static final String KEY_EVENT_ACK_ID_NOTIFICATION = "KEY_EVENT_ACK_ID_NOTIFICATION";
    public static final String KEY_TIMESTAMP_NOTIFICATION = "KEY_TIMESTAMP_NOTIFICATION";

    /**
     * Request codes that onActivityResult switches on, after it has passed every result on to the
     * current pager page.
     */
    public static final int REQUEST_ALERT_ACTIVITY = 1002;
    private static final int REQUEST_PREFERENCES = 1001;

    private TextView lblStateConnection;
    private LinearLayout mConnectivityStatus;
    private TextView lblCounterNotifications;
    private RelativeLayout rlActionBar;
    private RelativeLayout mBottomToolbar;
    private RelativeLayout llTitleFragmentActive;
    private EarlyWarningDialog mEarlyWarningDialog;
    private LinearLayout mPaginator;
    private LinearLayout earlyWarningContainer;
    private TextView mTitleTextView;
    private Button btnEdit;
    private Button btnCancel;
    private Button btnMerge;
    private ImageButton btnRide;
    private ImageButton btnMoto;
    private ImageButton btnRider;
    private ImageView mainMenuTitle;

    /**
     * A new receiver is created in each onResume and unregistered in onPause, so it only receives
     * broadcasts while the screen is resumed.
     */
    private ConnectivityChangeReceiver mConnectivityReceiver;

    /**
     * Attached to the title area and driven by maximize, minimize and back presses; fragments can
     * hook into it through setTitleActionBarListener.
     */
    private TitleActionBarTouchListener titleActionBarTouchListener;
    private RideTabFragment mRideTab;
    private MotoTabFragment mMotoTab;
    private RiderTabFragment mRiderTab;
    /**
     * The order of this list defines the pager positions (0 ride, 1 moto, 2 rider), and the
     * adapter, getFragmentTag and activateTab(int, int) all index by it.
     */
    private List<TabFragment> mTabs;
    /**
     * Always one of the instances held in mTabs and only set by activateTab; getActiveTab uses its
     * index to find the fragment the fragment manager actually holds, which after a restore may be
     * a different instance.
     */
    private TabFragment mActiveTab;
    private FragmentViewPager mFragmentPager;

    private Runnable mUpdateRunnable;
    /**
     * Delay in milliseconds between the end of one vehicle refresh and the start of the next.
     */
    private int pollDuration;
    private Handler mUpdateHandler;
    /**
     * True between onPause and the next onResume; startPolling reads it so that request callbacks
     * arriving while paused schedule nothing.
     */
    private boolean mPaused;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, which is why this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main_activity);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app is showing once the main screen is created.
        nm.cancelAll();


        mConnectivityStatus = (LinearLayout) findViewById(R.id.main_connection_status);

        mEarlyWarningDialog = new EarlyWarningDialog();
        earlyWarningContainer = (LinearLayout)findViewById(R.id.main_earlyWarningContainer);
        earlyWarningContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogEarlyWaring();
            }
        });
        lblStateConnection = (TextView) findViewById(R.id.main_lblStateConnection);
        lblCounterNotifications = (TextView) findViewById(R.id.main_lblNotifications);
        lblCounterNotifications.setOnClickListener(click_counterNotifications);
        rlActionBar = (RelativeLayout) findViewById(R.id.main_rlActionBar);
        // Raises the action bar above its sibling views so it is drawn over them where they
        // overlap.
        rlActionBar.bringToFront();

        btnRide = (ImageButton) findViewById(R.id.main_btnRide);
        btnRide.setOnClickListener(click_btnRide);

        btnMoto = (ImageButton) findViewById(R.id.main_btnMoto);
        btnMoto.setOnClickListener(click_btnMoto);

        btnRider = (ImageButton) findViewById(R.id.main_btnRider);
        btnRider.setOnClickListener(click_btnRider);

        mainMenuTitle = (ImageView) findViewById(R.id.main_menu_title);

        btnMerge = (Button) findViewById(R.id.main_merge);
        // Merge, edit and cancel start hidden; onFragmentChanged shows edit for children that
        // enable it, and startMergeRides shows merge and cancel.
        btnMerge.setVisibility(View.GONE);

        btnEdit = (Button) findViewById(R.id.main_btnTitle);
        btnEdit.setVisibility(View.GONE);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClicked();
            }
        });

        btnCancel = (Button) findViewById(R.id.main_btnCancelTitle);
        btnCancel.setVisibility(View.GONE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });

        mPaginator = (LinearLayout) findViewById(R.id.main_paginatorContainer);

        mTitleTextView = (TextView) findViewById(R.id.main_lblTitleFramgmentActive);

        mBottomToolbar = (RelativeLayout) findViewById(R.id.main_rlBottonActionBar);

        mRideTab = new RideTabFragment();
        mMotoTab = new MotoTabFragment();
        mRiderTab = new RiderTabFragment();
        // Anonymous subclass filled in its initializer; the order of the add calls fixes each
        // tab's pager position.
        mTabs = new ArrayList<TabFragment>() {{
            add(mRideTab);
            add(mMotoTab);
            add(mRiderTab);
        }};

        mFragmentPager = (FragmentViewPager) findViewById(R.id.main_fragment_pager);
        // With the limit equal to the number of tabs, all three pages stay instantiated whichever
        // page is shown.
        mFragmentPager.setOffscreenPageLimit(mTabs.size());
        // Swiping is off, so the code here changes page only through activateTab.
        mFragmentPager.setSwipeEnabled(false);
        mFragmentPager.setAdapter(new TabFragmentPagerAdapter(getSupportFragmentManager()));
        // Puts the pager on the moto page up front; the call to activateTab(mMotoTab) below then
        // repeats the same position when its posted runnable runs.
        mFragmentPager.setCurrentItem(mTabs.indexOf(mMotoTab));

        findViewById(R.id.main_btnOptions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent i = new Intent(MainActivity.this, PreferencesActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing preferences screen rather than
                // stacking a second one; the result comes back as REQUEST_PREFERENCES.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(i, REQUEST_PREFERENCES);
            }
        });

        titleActionBarTouchListener = new TitleActionBarTouchListener(
                this,
                rlActionBar,
                (LinearLayout) findViewById(R.id.main_llHeader),
                mFragmentPager);

        llTitleFragmentActive = (RelativeLayout) findViewById(R.id.main_llTitleFragmentActive);
        llTitleFragmentActive.setOnTouchListener(titleActionBarTouchListener);

        // Integer resource read once and used as the postDelayed delay in startPolling.
        pollDuration = getResources().getInteger(R.integer.alert_refresh_poll_duration);

        // mActiveTab is still null here, so this always takes activateTab's switch branch and
        // posts selection of child 0.
        activateTab(mMotoTab);

        // Runs after the tabs exist, because a current-ride intent switches to the ride tab's
        // second child.
        handleOpen(getIntent());
    }

    public void setTitleActionBarListener(TitleActionBarTouchListener.TitleActionBarListener titleActionBarListener){
        titleActionBarTouchListener.setTitleActionBarListener(titleActionBarListener);
    }

    /**
     * A critical-notification intent takes precedence when both keys are present; a missing
     * timestamp extra becomes 0L.
     */
    private void handleOpen(Intent intent){
        Bundle bundle = intent.getExtras();
        if(bundle != null){
            if(intent.getExtras().containsKey(KEY_OPEN_CRITICAL_NOTIFICATION)){
                showAlertActivity(
                        intent.getStringExtra(KEY_EVENT_TYPE_NOTIFICATION),
                        intent.getStringExtra(KEY_TEXT_CRITICAL_NOTIFICATION),
                        intent.getStringExtra(KEY_EVENT_ACK_ID_NOTIFICATION),
                        intent.getLongExtra(KEY_TIMESTAMP_NOTIFICATION, 0L));
            } else if (intent.getExtras() != null && intent.getExtras().containsKey(KEY_OPEN_CURRENT_RIDE)){
                // open current ride
                activateTab(mRideTab, 1);
            }
        }
    }

    private void showAlertActivity(String eventType, String content, String ackId, Long timestamp){
        // The extras are copied under the same keys, so AlertActivity reads the values that
        // handleOpen or refreshNotificationCount supplied.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setClass(this, AlertActivity.class);
        i.putExtra(KEY_EVENT_TYPE_NOTIFICATION, eventType);
        i.putExtra(KEY_TEXT_CRITICAL_NOTIFICATION, content);
        i.putExtra(KEY_EVENT_ACK_ID_NOTIFICATION, ackId);
        i.putExtra(KEY_TIMESTAMP_NOTIFICATION, timestamp);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Started for a result so that onActivityResult can react to RESULT_GO_TO_DASHBOARD under
        // REQUEST_ALERT_ACTIVITY.
        startActivityForResult(i, REQUEST_ALERT_ACTIVITY);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleOpen(intent);
    }

    private void showDialogEarlyWaring(){
        // The isAdded check keeps the single dialog instance from being shown twice;
        // executePendingTransactions commits the show at once, so a quick second tap already sees
        // it as added.
        if(!mEarlyWarningDialog.isAdded()) {
            mEarlyWarningDialog.show(getSupportFragmentManager(), "dialog");
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Called back by the early-warning dialog when it changes the device state, so the status bar
     * repaints without waiting for the next poll.
     */
    public void onDeviceStatusChanged(VehicleResponse vehicle){
        updateDeviceStatusBar(vehicle);
    }

    @Override
    public void onActivityResult(int req, int res, Intent i) {
        super.onActivityResult(req, res, i);

        // Every result, including those handled below, is first passed to the page the pager
        // shows, found by the tag FragmentPagerAdapter gives it.
        Fragment page = getSupportFragmentManager().findFragmentByTag(getFragmentTag(mFragmentPager.getCurrentItem()));
        if (page != null) {
            page.onActivityResult(req, res, i);
        }

        switch (req) {
            case REQUEST_PREFERENCES:
                // The preferences screen reports quitting through the result code R.id.quit_ride,
                // and this screen then finishes as well.
                if (res == R.id.quit_ride) {
                    finish();
                }
                break;
            case REQUEST_ALERT_ACTIVITY:
                // RESULT_GO_TO_DASHBOARD from the alert screen switches to the moto tab's first
                // child.
                if(res == AlertActivity.RESULT_GO_TO_DASHBOARD){
                    // activateTab would do nothing for the tab that is already active, so in that
                    // case only the child is changed.
                    if (mMotoTab.equals(mActiveTab)) {
                        goToChildTab(0);
                    } else {
                        activateTab(mMotoTab, 0);
                    }
                }
                break;
        }
    }

    /**
     * Opens the alert list filtered to one ride; the same flags reuse an existing list screen.
     */
    public void goToAlertsForRide(String rideId){
        Intent intent = new Intent(this, MotoAlertListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(MotoAlertsFragment.KEY_RIDE_ID, rideId);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared before updateUI, so that its callbacks may start polling again.
        mPaused = false;
        updateUI();
        // Called on each resume, so a changed push ID is sent the next time the screen comes up.
        notifyAPIDPushToBackend();

        mConnectivityReceiver = new ConnectivityChangeReceiver();
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Registration runs only with a network, a push ID and a cached profile; a successful response
     * stores the ID, so later resumes skip the request until the push ID changes again.
     */
    private void notifyAPIDPushToBackend(){
        PushPreferences prefs = PushManager.shared().getPreferences();
        final String APIDPushNotifications = prefs.getPushId();
        //Only notify API if local ID is different from backend
        if(GeneralUtils.isNetworkAvailable(getApplicationContext()) && (APIDPushNotifications != null) &&
                (APIService.get().getProfile(getApplicationContext()) != null)) {
            String currentAPID = PreferencesManager.getInstance(getApplicationContext()).getCurrentAPID();
            if(!currentAPID.equals(APIDPushNotifications)){
                PushRegistrationRequest pushRegistrationRequest = new PushRegistrationRequest();
                pushRegistrationRequest.setDeviceToken(APIDPushNotifications);
                // The same push ID is sent as both the device token and the device ID.
                pushRegistrationRequest.setDeviceId(APIDPushNotifications);
                pushRegistrationRequest.setDeviceType(DeviceType.ANDROID);
                APIService.get().registerForPush(pushRegistrationRequest, new ContextAwareAPIDelegate<PushRegistrationResponse>(this, PushRegistrationResponse.class) {
                    @Override
                    public void onResults(PushRegistrationResponse results) {
                        PreferencesManager.getInstance(getApplicationContext()).setCurrentAPID(APIDPushNotifications);

                    }

                    @Override
                    public void onError(Throwable exception) {
                        // It's ok if this fails. We'll retry the next time the app is open.
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The flag is set first, then any queued refresh is removed; a request already in flight
        // still completes, but its callback sees mPaused and schedules nothing.
        mPaused = true;
        stopPolling();
        // Matches the registration in onResume, which creates a fresh receiver each time.
        unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    protected void onStop() {
        PushManager.enablePush();
        stopPolling();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back first shrinks a maximized title bar, then gives the active tab a chance to consume
        // it, and only then falls back to the default behaviour.
        if (titleActionBarTouchListener.isMaximized()) {
            titleActionBarTouchListener.minimize();
        } else if (!getActiveTab().onBackPressed()) {
            super.onBackPressed();
        }
    }

    public void maximizeScreen(){
        titleActionBarTouchListener.maximize();
    }

    private void updateUI(){
        // Without a profile or an active vehicle, no request is made and nothing is scheduled, so
        // polling stays stopped until the next onResume.
        final ProfileResponse profile = APIService.get().getProfile(this);
        if(profile != null && profile.getActiveVehicle() != null){
            String uniqueId = APIService.get().getProfile(this).getActiveVehicle().getId();
            APIService.get().getVehicle(uniqueId, new ContextAwareAPIDelegate<VehicleResponse>(this, VehicleResponse.class, RequestCache.LoadPolicy.NETWORK_ENABLED) {
                @Override
                public void onResults(VehicleResponse vehicleResponse) {
                    // The profile read at call time is the one patched, so a profile fetched later
                    // does not see this update.
                    final List<VehicleResponse> vehicles = profile.getVehicles();
                    if(vehicleResponse != null){
                        // Replaces the cached copy in its place in the profile's vehicle list, so
                        // the active (first) one stays first. The match uses VehicleResponse.equals.
                        if (vehicles.contains(vehicleResponse)) {
                            vehicles.set(vehicles.indexOf(vehicleResponse), vehicleResponse);
                        } else {
                            vehicles.add(vehicleResponse);
                        }

                        // The status bar and counter are refreshed only when a vehicle came back;
                        // a null result still lets polling continue.
                        updateDeviceStatusBar(vehicleResponse);
                        refreshNotificationCount();
                    }

                    // Polling resumes from the result or the error callback, unless the screen was
                    // paused while the request was in flight.
                    startPolling();
                }
                @Override
                public void onError(Throwable exception) {
                    startPolling();
                }
            });
        }
    }


    /**
     * The handler and runnable are created once and reused, so stopPolling can remove the same
     * runnable that was posted. Nothing is scheduled while the screen is paused; onResume starts
     * polling again.
     */
    private void startPolling() {
        if (mPaused) {
            return;
        }
        // Created lazily on the first scheduling call and then kept, so later calls post and
        // remove the same runnable object.
        if (mUpdateHandler == null) {
            mUpdateHandler = new Handler();
            mUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    updateUI();
                }
            };
        }
        stopPolling();
        // Any pending run is removed first, so at most one refresh is queued. Each updateUI result
        // or error schedules the next one, so the data is re-polled every pollDuration
        // milliseconds.
        mUpdateHandler.postDelayed(mUpdateRunnable, pollDuration);
    }

    /**
     * Does nothing before polling has ever been started, because the handler does not exist yet.
     */
    private void stopPolling() {
        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
        }
    }

    /**
     * Emergency mode wins over the arm state: it shows the emergency text with its PIN on a red
     * bar and keeps the disarmed icon. Otherwise armed and transport mode each set their own icon
     * and text, and any other status shows the disarmed icon. For example, a disarmed legacy
     * device shows the legacyDisarmed text on the default footer bar.
     */
    public void updateDeviceStatusBar(VehicleResponse vehicle){
        final boolean isLegacyRlink = vehicle.getDeviceStatus().isLegacyRlink();
        int iconResource = R.drawable.common_icon_alarm_state_disarmed_light;
        int statusBarResource = R.drawable.footer_background_bar;
        String currentStr = getString(isLegacyRlink ? R.string.legacyDisarmed : R.string.theftOnlyTracking);

        if (vehicle.getDeviceStatus().isEmergencyIsActive()) {
            currentStr = getString(R.string.emergencyModeActive, vehicle.getDeviceStatus().getEmergencyPin());
            statusBarResource = R.drawable.footer_tiled_bar_red;
        } else {
            if (vehicle.getDeviceStatus().getArmStatus().equals(ARMStatusType.armed)) {
                iconResource = R.drawable.common_icon_alarm_state_armed_light;
                currentStr = getString(isLegacyRlink ? R.string.legacyArmed : R.string.fullyArmed);
            } else if (vehicle.getDeviceStatus().getArmStatus().equals(ARMStatusType.transport_mode)) {
                currentStr = getString(R.string.transportModeActive);
                iconResource = R.drawable.common_icon_alarm_state_transport_mode_light;
            }
        }
        lblStateConnection.setCompoundDrawablesWithIntrinsicBounds(iconResource, 0, 0, 0);
        lblStateConnection.setText(currentStr);
        mBottomToolbar.setBackgroundResource(statusBarResource);
    }

    public void refreshNotificationCount() {
        // Counts events since the stored last date, converted to a Date through the Calendar; the
        // result carries one event and a total count.
        Long lastDate = PreferencesManager.getInstance(this).getLastDateVehicleEvents();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastDate);

        APIService.get().getUnacknowledgedEventSinceDate(APIService.get().getProfile(this).getActiveVehicle().getId(),
                calendar.getTime(), new ContextAwareAPIDelegate<UnacknowledgedEventResponse>(this, UnacknowledgedEventResponse.class) {
                    @Override
                    public void onResults(final UnacknowledgedEventResponse unacknowledgedEventResponse) {
                        final VehicleEventResponse vehicleEventResponse = unacknowledgedEventResponse.getEvent();
                        // The alert screen opens only for an event that has an ack ID, is not yet
                        // acknowledged and has an event type that VehicleEventType marks as
                        // critical.
                        if(vehicleEventResponse != null && vehicleEventResponse.getAckId() != null &&
                                !vehicleEventResponse.isAcknowledged() &&
                                vehicleEventResponse.getEventTypeEnum() != null &&
                                VehicleEventType.isCriticalNotification(vehicleEventResponse.getEventTypeEnum())){
                            showAlertActivity(
                                    vehicleEventResponse.getEventTypeEnum().name(),
                                    ResourceUtils.getEventDisplay(MainActivity.this, vehicleEventResponse),
                                    vehicleEventResponse.getAckId(),
                                    vehicleEventResponse.getEventTime().getTime());
                        }

                        // The counter is updated on the UI thread whether or not an alert was
                        // shown; on error the callback does nothing and the old count stays on
                        // screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AnimationUtils.updateWithPulse(lblCounterNotifications, String.valueOf(unacknowledgedEventResponse.getCount()));
                            }
                        });
                    }

                    @Override
                    public void onError(final Throwable error) {
                    }
                });
    }

    /**
     * Public entry by pager position, for example activateTab(0, 1) opens the ride tab on its
     * second child.
     */
    public void activateTab(int tabIndex, int childIndex) {
        activateTab(mTabs.get(tabIndex), childIndex);
    }

    private void activateTab(final TabFragment tab) {
        activateTab(tab, 0);
    }

    private void activateTab(final TabFragment tab, final int initChildIndex) {
        // Tapping the button of the tab that is already active is a no-op, so the child it shows
        // is not reset.
        if (mActiveTab == null || !mActiveTab.equals(tab)) {
            mActiveTab = tab;
            // Exactly one of the three buttons ends up selected, chosen by the tab's type.
            btnRide.setSelected(tab instanceof RideTabFragment);
            btnMoto.setSelected(tab instanceof MotoTabFragment);
            btnRider.setSelected(tab instanceof RiderTabFragment);
            mainMenuTitle.setImageResource(tab.getDrawableResource());
            // Must follow the assignment of mActiveTab, because updatePaginator reads the active
            // tab through getActiveTab.
            updatePaginator();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Switch page and child on a later pass of the message loop
                    mFragmentPager.setCurrentItem(mTabs.indexOf(tab), true);
                    goToChildTab(initChildIndex);
                }
            }, 0);
        }
    }

    /**
     * Dots are rebuilt only when the count differs, so a tab with the same number of children
     * reuses the existing dots, and onFragmentChanged recolours them.
     */
    private void updatePaginator() {
        TabFragment activeTab = getActiveTab();
        if (activeTab != null && activeTab.getChildCount() != mPaginator.getChildCount()) {
            mPaginator.removeAllViews();
            for (int i = 0; i < activeTab.getChildCount(); ++i) {
                ImageView iv = new ImageView(MainActivity.this);
                iv.setImageResource(
                        i == activeTab.getSelectedChildIndex() ? R.drawable.menu_paginator_selected : R.drawable.menu_paginator_default);
                // A right padding of 5 pixels separates neighbouring dots.
                iv.setPadding(0, 0, 5, 0);
                mPaginator.addView(iv);
            }
        }
    }

    public void moveChildTab(int direction) {
        // The direction is passed to the active tab as given, and the tab decides how to move.
        getActiveTab().moveToChild(direction);
    }

    public void goToChildTab(int childIndex) {
        getActiveTab().goToChild(childIndex);
    }

    @Override
    public void onFragmentChanged(TabChildFragment tabChildFragment) {
        // Each child change updates the title and the edit button, then marks the dot at the
        // selected index; a dot whose index is past the last view changes nothing.
        mTitleTextView.setText(tabChildFragment.getTitleResource());
        btnEdit.setVisibility(tabChildFragment.isEditEnabled() ? View.VISIBLE : View.GONE);
        btnEdit.setText(tabChildFragment.getEditTitleResource());

        for (int i = 0; i < mPaginator.getChildCount(); ++i) {
            ((ImageView) mPaginator.getChildAt(i)).setImageResource(i == getActiveTab().getSelectedChildIndex() ? R.drawable.menu_paginator_selected : R.drawable.menu_paginator_default);
        }
    }

    private void onEditClicked() {
        getActiveTab().onEditClicked();
    }

    public View getEditButton(){
        return btnEdit;
    }

    private void onCancelClicked(){
        getActiveTab().onCancelClicked();
    }

    private TabFragment getActiveTab() {
        // If mActiveTab were not in mTabs, indexOf would give -1, and getChildAt would then return
        // null rather than indexing the list.
        return getChildAt(mTabs.indexOf(mActiveTab));
    }

    private TabFragment getChildAt(int index) {
        // The fragment manager's instance is preferred over the one in mTabs, because
        // FragmentPagerAdapter reuses a fragment it already holds under this tag.
        TabFragment tab = (TabFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag(index));
        if (tab == null && index > -1) {
            tab = mTabs.get(index);
        }
        return tab;
    }

    private String getFragmentTag(int pos) {
        // Builds the tag FragmentPagerAdapter gives each page, for example "android:switcher:"
        // plus the pager ID, ":" and 2 for the rider page.
        return "android:switcher:" + mFragmentPager.getId() + ":" + pos;
    }

    public void startMergeRides(View.OnClickListener onClickListenerMerge, final View.OnClickListener onClickListenerCancel){
        // Runs only while merge is hidden; both buttons slide in from 200 pixels off their final
        // spots, merge from the right and cancel from the left.
        if(btnMerge.getVisibility() == View.GONE) {
            btnMerge.setVisibility(View.VISIBLE);
            btnMerge.setOnClickListener(onClickListenerMerge);
            ViewHelper.setTranslationX(btnMerge, 200);
            // setListener(null) drops the hide listener a previous endMergeRides may have set,
            // which would otherwise make the button GONE at the end of this slide-in.
            ViewPropertyAnimator.animate(btnMerge).translationX(0).setListener(null).start();

            btnCancel.setText(R.string.cancel);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(onClickListenerCancel);
            ViewHelper.setTranslationX(btnCancel, -200);
            ViewPropertyAnimator.animate(btnCancel).translationX(0).setListener(null).start();
        }
    }

    public void setMergeCount(int count){
        // Fills the count into the merge label string, for example 3 for three selected rides.
        btnMerge.setText(getString(R.string.merge, count));
    }

    public void endMergeRides(){
        // The click listeners are cleared at once, so taps during the slide-out do nothing; each
        // button only becomes GONE when its own animation ends.
        if(btnMerge.getVisibility() == View.VISIBLE) {
            btnMerge.setOnClickListener(null);
            ViewPropertyAnimator.animate(btnMerge).translationX(200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    btnMerge.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();

            btnCancel.setOnClickListener(null);
            ViewPropertyAnimator.animate(btnCancel).translationX(-200).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    btnCancel.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
        }
    }

    /**
     * getItem is only asked for positions with no fragment under their tag yet, so after a restore
     * the live pages may not be the instances in mTabs.
     */
    private class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mTabs.get(position);
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }
    }

    /**
     * Shows the offline banner when there is no active network or it is neither connected nor
     * connecting, and hides it otherwise.
     */
    private class ConnectivityChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            final boolean connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
            mConnectivityStatus.setVisibility(connected ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Each tab button opens its tab on child 0 unless that tab is already active.
     */
    private View.OnClickListener click_btnRide = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            activateTab(mRideTab);
        }
    };

    private View.OnClickListener click_btnMoto = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            activateTab(mMotoTab);
        }
    };

    private View.OnClickListener click_btnRider = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            activateTab(mRiderTab);
        }
    };

    /**
     * Opens the notification list with a scale-in animation for the new screen and none for this
     * one.
     */
    private View.OnClickListener click_counterNotifications = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent i = new Intent(MainActivity.this, NotificationListActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.scale_in, 0);
        }
    };
}
