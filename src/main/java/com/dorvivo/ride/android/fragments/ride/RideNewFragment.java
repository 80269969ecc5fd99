/*
 * Screen for starting a new ride: it fills in a date-based title, shows weather for the active
 * vehicle's last known location, and lets the user choose Twitter sharing before sending a
 * create-ride request. The Facebook manager is handed the fragment's lifecycle callbacks, while
 * the Twitter manager receives activity results and reports link changes through a callback that
 * resyncs the checkbox. The start button posts a request marked in progress and passes the
 * server's ride to the parent fragment's listener. onFragmentSelected resets the title,
 * description and sharing choice on each visit and uses the views bound in onCreateView.
 */
package com.dorvivo.ride.android.fragments.ride;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.activities.MainActivity;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.request.AuthenticationRequest;
import com.dorvivo.ride.android.api.request.RideRequest;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.api.response.RideResponse;
import com.dorvivo.ride.android.api.response.VehicleEventResponse;
import com.dorvivo.ride.android.fragments.TabChildFragment;
import com.dorvivo.ride.android.utils.FormatUtils;
import com.dorvivo.ride.android.utils.PreferencesManager;
import com.dorvivo.ride.android.utils.WeatherUtils;
import com.dorvivo.ride.android.utils.social.BaseSocialManager;
import com.dorvivo.ride.android.utils.social.FacebookManager;
import com.dorvivo.ride.android.utils.social.TwitterManager;
import com.fortysevendeg.android.wunderground.api.service.response.WundergroundResponse;
import com.fortysevendeg.commons.android.utils.GeneralUtils;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RideNewFragment extends TabChildFragment {

    private View view;
    private EditText txtTitle, txtDescription;
    private TextView mWeatherTextView, mSocialNetworksTextView;
    private ImageView mWeatherImageView;
    private Button btnStartRide;
    private CheckBox chkTwitter;
    private FacebookManager mFacebookManager;
    private TwitterManager mTwitterManager;
    private ScrollView mScrollView;
    private ProgressBar mProgressBar;

    /**
     * Set in onAttach from the parent fragment; a null parent leaves it null, which the success
     * handler checks before calling it.
     */
    private OnCurrentRideChangedListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook manager gets the saved state here and writes to it again in
        // onSaveInstanceState, so both calls must stay paired.
        mFacebookManager = new FacebookManager(getActivity());
        mFacebookManager.onCreate(savedInstanceState);
        mTwitterManager = new TwitterManager(getActivity());
        // Registered before any authorize call can happen, so every link outcome reaches the
        // checkbox.
        mTwitterManager.setRideLinkStatusCallback(mRideTwitterLinkStatusCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the fragment manager adds the returned view to the
        // container.
        view = inflater.inflate(R.layout.ride_new_fragment, container, false);

        mProgressBar = (ProgressBar)view.findViewById(R.id.new_ride_progress);
        mScrollView = (ScrollView)view.findViewById(R.id.new_ride_scrollview);

        mWeatherImageView = (ImageView)view.findViewById(R.id.ride_new_imgWeather);
        mWeatherTextView = (TextView)view.findViewById(R.id.ride_new_lblTemp);

        txtTitle = (EditText)view.findViewById(R.id.ride_new_txtTitle);
        // The watcher ties the start button to a non-empty title, so clearing the title disables
        // starting a ride.
        txtTitle.addTextChangedListener(onTextChanged);
        // Focus on either text field asks the host to go full screen; the cast means the host
        // activity must be a MainActivity.
        txtTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    ((MainActivity) getActivity()).maximizeScreen();
                }
            }
        });

        txtDescription = (EditText)view.findViewById(R.id.ride_new_txtDescription);
        txtDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    ((MainActivity) getActivity()).maximizeScreen();
                }
            }
        });

        btnStartRide= (Button)view.findViewById(R.id.ride_new_btnStartRide);
        btnStartRide.setOnClickListener(click_btnStartRide);

        mSocialNetworksTextView = (TextView)view.findViewById(R.id.ride_new_lblSocialNetworks);

        chkTwitter = (CheckBox)view.findViewById(R.id.ride_new_chkTwitter);
        chkTwitter.setOnClickListener(click_shareInTwitter);
        // The checkbox starts from the saved preference, and the label is refreshed right after so
        // it matches.
        chkTwitter.setChecked(PreferencesManager.getInstance(getActivity()).getShareInTwitterNewRide());
        updateSharingStatusText();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mFacebookManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mFacebookManager.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFacebookManager.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mFacebookManager.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on without checking the request code; the Twitter manager decides
        // what to do with them.
        mTwitterManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The listener comes from the parent fragment, not the activity; a wrong type is
            // rethrown with a message naming the parent.
            mListener = (OnCurrentRideChangedListener)getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement OnCurrentRideChangedListener");
        }
    }

    private TextWatcher onTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // s is the text after the change, so its length decides whether the button is enabled.
            btnStartRide.setEnabled(s.length() > 0);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener click_btnStartRide = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            // When offline, only a toast is shown, and the form and preference stay untouched.
            if (GeneralUtils.isNetworkAvailable(getActivity())) {
                toggleProgress(true);

                PreferencesManager preferences = PreferencesManager.getInstance(getActivity());

                // The choice is saved before the request runs, so it becomes the next visit's
                // default even if creation fails.
                preferences.setShareInTwitterNewRide(chkTwitter.isChecked());

                RideRequest rideRequest = new RideRequest();

                // Needs a cached profile with an active vehicle; its id links the ride to that
                // vehicle.
                rideRequest.setVehicleId(APIService.get().getProfile(getActivity()).getActiveVehicle().getId());
                rideRequest.setTitle(txtTitle.getText().toString());
                rideRequest.setDescription(txtDescription.getText().toString());
                rideRequest.setShareProgressToTwitter(chkTwitter.isChecked());
                // The start time is the device clock at the moment of the click.
                rideRequest.setStartDate(Calendar.getInstance().getTime());
                rideRequest.setCurrentState(RideRequest.RideState.IN_PROGRESS);

                APIService.get().createRide(rideRequest, new ContextAwareAPIDelegate<RideResponse>(RideNewFragment.this, RideResponse.class, RequestCache.LoadPolicy.NEVER) {

                    @Override
                    public void onResults(RideResponse rideResponse) {
                        // Success leaves the progress bar showing; only the error path calls
                        // toggleProgress(false).
                        if (mListener != null) {
                            mListener.onCurrentRideChanged(rideResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The form comes back so the user can retry, and every error shows the
                        // same no-connection message.
                        toggleProgress(false);
                        Toast.makeText(RideNewFragment.this.getActivity(), R.string.noConnection, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(getActivity(), R.string.noConnection, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener click_shareInTwitter = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Checking the box with no linked account starts authorization instead, and the label
            // is refreshed later by the link callback; unchecking, or checking with an account
            // already linked, refreshes the label at once.
            if (chkTwitter.isChecked() && mTwitterManager.getLinkedAccount() == null) {
                mTwitterManager.authorize();
            } else {
                updateSharingStatusText();
            }
        }
    };

    /**
     * Each of the three outcomes sets the checkbox to whether an account is linked now, so a
     * failed or missing link leaves it unchecked.
     */
    private BaseSocialManager.RideLinkStatusCallback mRideTwitterLinkStatusCallback = new BaseSocialManager.RideLinkStatusCallback() {

        @Override
        public void onRideAccountLinked(ProfileResponse profileResponse) {
            chkTwitter.setChecked(mTwitterManager.getLinkedAccount() != null);
            updateSharingStatusText();
        }

        @Override
        public void onRideAccountDisconnected(ProfileResponse profileResponse) {
            chkTwitter.setChecked(mTwitterManager.getLinkedAccount() != null);
            updateSharingStatusText();
        }

        @Override
        public void onRideAccountDoesntExist(AuthenticationRequest authenticationRequest) {
            chkTwitter.setChecked(mTwitterManager.getLinkedAccount() != null);
            updateSharingStatusText();
        }
    };

    private void toggleProgress(boolean show) {
        // The form and the spinner are shown one at a time, never together.
        mScrollView.setVisibility(show ? View.GONE : View.VISIBLE);
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateSharingStatusText() {
        // count tracks the checked networks. With Twitter checked, sb becomes the twitter string
        // and count is 1, so the "just" string and a space are put in front. With nothing checked,
        // count stays 0 and the sharing_nowhere string is used. The comma branch only matters once
        // a second network is appended before this point.
        int count = 0;

        StringBuilder sb = new StringBuilder();

        if (chkTwitter.isChecked()) {
            count++;
            if (sb.length() > 0) {
                sb.append(", ");
            }

            sb.append(getString(R.string.twitter));
        }

        if (count == 0) {
            sb.append(getString(R.string.sharing_nowhere));
        } else if (count == 1) {
            sb.insert(0, getString(R.string.just) + " ");
        }

        mSocialNetworksTextView.setText(sb.toString());
    }

    @Override
    protected void onFragmentSelected() {
        super.onFragmentSelected();

        // Needs an active vehicle; with no last known location, no weather is fetched and the
        // weather views stay as they were.
        VehicleEventResponse lastKnownEvent = APIService.get().getProfile(getActivity()).getActiveVehicle().getLastKnownLocationEvent();

        if (lastKnownEvent != null) {
            WeatherUtils.getWeatherForLocation(getActivity(), lastKnownEvent.getLatitude(), lastKnownEvent.getLongitude(), new WeatherUtils.OnWeatherObtainedListener() {
                @Override
                public void onWeatherObtained(WundergroundResponse response) {
                    // The reply arrives asynchronously, so it is only applied while the fragment
                    // is still attached and the response has a current observation.
                    if (getActivity() != null && isAdded() && response != null && response.getCurrentObservation() != null) {
                        mWeatherTextView.setVisibility(View.VISIBLE);
                        mWeatherImageView.setImageResource(WeatherUtils.getWeatherResourceFromURL(response.getCurrentObservation().getIconUrl()));
                        // Both scales are rounded before formatting, for example 71.6°F becomes 72
                        // and 22.0°C becomes 22.
                        mWeatherTextView.setText(FormatUtils.formatTemperature(getActivity(), Math.round(response.getCurrentObservation().getTempF()), Math.round(response.getCurrentObservation().getTempC())));
                    } else {
                        // A missing reply or a detached fragment clears the icon and hides the
                        // temperature.
                        mWeatherImageView.setImageBitmap(null);
                        mWeatherTextView.setVisibility(View.GONE);
                    }
                }
            });
        }

        Calendar c = Calendar.getInstance();
        // The pattern gives the short month name, the day without padding and a four-digit year,
        // in the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy");

        // Setting a non-empty title fires the text watcher, which enables the start button.
        txtTitle.setText(formatter.format(c.getTime()));
        txtDescription.setText("");

        // Sharing goes back to the saved preference on every visit, as onCreateView loaded it.
        chkTwitter.setChecked(PreferencesManager.getInstance(getActivity()).getShareInTwitterNewRide());
        updateSharingStatusText();
    }

    @Override
    public int getTitleResource() {
        // String resource used as this tab's title.
        return R.string.tab_ride_new_title;
    }
}
