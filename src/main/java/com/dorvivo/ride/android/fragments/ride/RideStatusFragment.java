/*
 * Shows the live status of the active ride (distance, top speed, elapsed time, weather, photo and
 * note counters) and offers pause/resume, stop, add photo, add note and alerts. The ride comes
 * either from newInstance or from the backend's active-ride call in onCreateView. Every successful
 * backend response replaces mCurrentRide and passes through updateUI, which redraws the labels and
 * re-arms a one-shot poll that calls reload again after mPollDuration milliseconds. A separate
 * one-second tick on the same Handler redraws the elapsed time while the ride is in progress.
 * Stopping the ride opens the ride detail screen and reports a null ride to the parent through
 * OnCurrentRideChangedListener.
 */
package com.dorvivo.ride.android.fragments.ride;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.activities.MainActivity;
import com.dorvivo.ride.android.activities.RideDetailActivity;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.RideBackendAPI;
import com.dorvivo.ride.android.api.request.NoteRequest;
import com.dorvivo.ride.android.api.request.PhotoRequest;
import com.dorvivo.ride.android.api.request.RideRequest;
import com.dorvivo.ride.android.api.response.RideResponse;
import com.dorvivo.ride.android.api.response.VehicleEventResponse;
import com.dorvivo.ride.android.dialogs.NewNoteDialog;
import com.dorvivo.ride.android.fragments.TabChildPhotoFragment;
import com.dorvivo.ride.android.utils.AnimationUtils;
import com.dorvivo.ride.android.utils.FormatUtils;
import com.dorvivo.ride.android.utils.WeatherUtils;
import com.fortysevendeg.android.wunderground.api.service.response.ForecastDayResponse;
import com.fortysevendeg.android.wunderground.api.service.response.WundergroundResponse;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.APIPostParams;
import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.io.File;

/**
 * Implements NewNoteDialogListener so that the NewNoteDialog shown from click_btnAddNote hands its
 * text back to onFinishEditDialog; picked photos arrive through the overridden onImageSelected.
 */
public class RideStatusFragment extends TabChildPhotoFragment implements NewNoteDialog.NewNoteDialogListener {

    /**
     * Shared by the poll runnable and the elapsed-time runnable. It is created with the field, so
     * it is bound to the Looper of the thread that constructs the fragment.
     */
    private Handler mUpdateHandler = new Handler();
    /**
     * Set in onAttach from the parent fragment. It is null when there is no parent fragment,
     * because casting null never throws, so callers check it before use.
     */
    private OnCurrentRideChangedListener mListener;
    private ImageView imgWeather;
    private TextView lblTemperature;
    private TextView lblForecast;
    private TextView imgCounterPhotos;
    private TextView imgCounterNotes;
    private TextView lblPause;
    private View view;
    /**
     * Created once in startPolling and then reused, so that removeCallbacks in stopPolling matches
     * the instance that was posted.
     */
    private Runnable mUpdateRunnable;
    /**
     * Delay in milliseconds between backend reloads, read from an integer resource in
     * onCreateView.
     */
    private int mPollDuration;
    /**
     * Kept in a field so that both callbacks of the stop request can dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * The ride that is shown, replaced by every backend response. updateUI, refreshElapsedTime and
     * the button handlers dereference it unchecked, so it must be non-null before any of them
     * runs.
     */
    private RideResponse mCurrentRide;
    private TextView lblTotalDistance;
    private TextView lblTotalDistanceUnits;
    private TextView lblTopSpeed;
    private TextView lblTopSpeedUnits;
    private RelativeLayout llBtnPauseRide;
    private ImageView imgPause;

    private View.OnClickListener click_btnStopRide = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The non-cancelable spinner blocks further taps until the stop request answers, and
            // each of the two callbacks dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getActivity().getString(R.string.connecting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Launch STOP ride state
            final Context context = v.getContext();
            // Uses the Context captured at click time for the error toast, rather than
            // getActivity(), which is null once the fragment is detached.
            RideBackendAPI apiService = APIService.get();
            apiService.updateRideState(mCurrentRide.getId(),
                    RideRequest.RideState.STOPPED, new ContextAwareAPIDelegate<RideResponse>(RideStatusFragment.this, RideResponse.class, RequestCache.LoadPolicy.NEVER) {
                        @Override
                        public void onResults(RideResponse results) {
                            if (progressDialog != null) progressDialog.dismiss();
                            mCurrentRide = results;

                            // The detail screen is opened only while the fragment still has an
                            // activity. The result's id is passed under the extra key that
                            // RideDetailActivity reads.
                            if (getActivity() != null){
                                Intent intent = new Intent(getActivity(),RideDetailActivity.class);
                                intent.putExtra("id_extra_ride_id", results.getId());
                                startActivity(intent);
                            }

                            // A null ride tells the parent that no ride is active. RideTabFragment
                            // then stores null, and its getChildFragments picks RideNewFragment
                            // instead of this fragment.
                            if (mListener != null) mListener.onCurrentRideChanged(null);

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (progressDialog != null) progressDialog.dismiss();
                            Toast.makeText(context, R.string.noConnection, Toast.LENGTH_SHORT).show();
                        }
                    }
                    );
        }
    };

    private View.OnClickListener click_btnAddPhoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showPhotoDialog();

        }
    };

    private View.OnClickListener click_btnAddNote = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final FragmentManager fm = getChildFragmentManager();
            final NewNoteDialog newNoteDialog = new NewNoteDialog();
            newNoteDialog.show(fm, "dialog_fragment_new_note");

        }
    };

    private View.OnClickListener click_btnAlert = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            MainActivity main = (MainActivity)getActivity();
            main.goToAlertsForRide(mCurrentRide.getId());

        }
    };

    private View.OnClickListener click_btnPauseRide = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final Context context = v.getContext();
            RideRequest.RideState newState;
            // Toggles the state: IN_PROGRESS becomes PAUSED, and any other current state, such as
            // PAUSED, becomes IN_PROGRESS.
            if (mCurrentRide.getCurrentState().equals(RideRequest.RideState.IN_PROGRESS))
                newState = RideRequest.RideState.PAUSED;
            else
                newState = RideRequest.RideState.IN_PROGRESS;

            RideBackendAPI apiService = APIService.get();
            apiService.updateRideState(mCurrentRide.getId(),
                    newState, new ContextAwareAPIDelegate<RideResponse>(RideStatusFragment.this, RideResponse.class, RequestCache.LoadPolicy.NEVER) {
                        @Override
                        public void onResults(RideResponse results) {
                            // Guards the redraw, because updateUI calls getString and touches
                            // views that are unusable once the fragment is detached.
                            if (isAdded()) {
                                mCurrentRide = results;
                                updateUI();
                                // After a resume this restarts the one-second tick. After a pause
                                // it draws the time once and posts nothing, so the clock freezes.
                                refreshElapsedTime();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(context, "Error in pause/resume ride: "+e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
            );

        }
    };

    /**
     * The ride is kept in a plain field, not in an arguments Bundle. A fragment built any other
     * way, including through the no-arg constructor, starts with a null ride and loads it in
     * onCreateView.
     */
    public static RideStatusFragment newInstance(RideResponse ride) {

        RideStatusFragment fragment = new RideStatusFragment();
        fragment.mCurrentRide = ride;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.ride_status_fragment, container, false);

        Button btnStopRide = (Button)view.findViewById(R.id.ride_status_btnStoptRide);
        btnStopRide.setOnClickListener(click_btnStopRide);

        RelativeLayout llBtnAddPhoto = (RelativeLayout)view.findViewById(R.id.ride_status_llBtnAddPhoto);
        llBtnAddPhoto.setOnClickListener(click_btnAddPhoto);

        RelativeLayout llBtnAddNote = (RelativeLayout)view.findViewById(R.id.ride_status_llBtnAddNote);
        llBtnAddNote.setOnClickListener(click_btnAddNote);

        RelativeLayout llBtnAlerts = (RelativeLayout)view.findViewById(R.id.ride_status_llBtnAlertsRide);
        llBtnAlerts.setOnClickListener(click_btnAlert);

        lblPause = (TextView)view.findViewById(R.id.ride_status_lblPause);
        imgPause = (ImageView)view.findViewById(R.id.ride_status_imgPause);

        lblTotalDistance = (TextView)view.findViewById(R.id.ride_status_lblDistance);
        lblTotalDistanceUnits = (TextView)view.findViewById(R.id.ride_status_lblDistanceUnits);
        lblTopSpeed = (TextView)view.findViewById(R.id.ride_status_lblTopSpeed);
        lblTopSpeedUnits = (TextView)view.findViewById(R.id.ride_status_lblTopSpeedUnits);

        llBtnPauseRide = (RelativeLayout)view.findViewById(R.id.ride_status_llBtnPauseRide);
        llBtnPauseRide.setOnClickListener(click_btnPauseRide);

        imgCounterPhotos = (TextView)view.findViewById(R.id.ride_status_counterAddPhoto);
        // Both counters start hidden. updateUI refreshes them only when the ride's count is above
        // zero.
        imgCounterPhotos.setVisibility(View.GONE);
        imgCounterNotes = (TextView)view.findViewById(R.id.ride_status_counterAddNote);
        imgCounterNotes.setVisibility(View.GONE);

        imgWeather = (ImageView) view.findViewById(R.id.ride_status_imgWeather);
        lblTemperature = (TextView)view.findViewById(R.id.ride_status_lblTemp);
        lblForecast = (TextView) view.findViewById(R.id.ride_status_lblForecast);
        // Shows the unknown-forecast placeholder until updateWeather obtains a forecast.
        lblForecast.setText(getString(R.string.forecast, getString(R.string.forecastUnknown)));

        // Must be read before updateUI runs below, because updateUI ends in startPolling, which
        // posts with this delay.
        mPollDuration = getResources().getInteger(R.integer.ride_status_refresh_poll_duration);

        // With a ride from newInstance the screen is drawn at once. Otherwise the active ride is
        // fetched, and its callback draws the screen.
        if (mCurrentRide != null) {
            updateUI();
            refreshElapsedTime();
        } else {
            reload(true);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // A parent that exists but does not implement the listener is rejected here with a clear
        // message, instead of failing later on first use.
        super.onAttach(activity);

        // Verify that the parent fragment implements the callback interface
        try {
            // Instantiate the interface so we can send ride state changes
            mListener = (OnCurrentRideChangedListener)getParentFragment();
        } catch (ClassCastException e) {
            // The parent fragment does not implement the required interface
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement OnCurrentRideChangedListener");
        }
    }

    /**
     * Serves both the first load and every poll tick. Each success reaches updateUI, which posts
     * the next tick. onError posts nothing, so after a failure polling stays stopped until
     * startPolling is called again, as in onFragmentSelected.
     */
    protected void reload(boolean firstLoad) {
        RideBackendAPI apiService = APIService.get();
        apiService.getActiveRide(new ContextAwareAPIDelegate<RideResponse>(this, RideResponse.class, RequestCache.LoadPolicy.NEVER) {
            @Override
            public void onResults(RideResponse results) {
                mCurrentRide = results;
                updateUI();
                refreshElapsedTime();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getActivity(), R.string.noConnection, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Turns the count into text and passes it to AnimationUtils, which updates the notes counter
     * with a pulse.
     */
    private void refreshCounterNotes(int count) {

        String updatedNotes = String.valueOf(count);
        AnimationUtils.updateWithPulse(imgCounterNotes, updatedNotes);
    }

    /**
     * Same as refreshCounterNotes, for the photos counter.
     */
    private void refreshCounterPhotos(int count) {

        String updated = String.valueOf(count);
        AnimationUtils.updateWithPulse(imgCounterPhotos, updated);
    }

    /**
     * Redraws everything derived from mCurrentRide. Counts of zero leave the counters untouched,
     * so they stay hidden on a first draw. The pause button shows resume/play for PAUSED and pause
     * for IN_PROGRESS, and any other state keeps its previous look.
     */
    private void updateUI() {
        if (mCurrentRide.getPhotoCount() > 0) {
            refreshCounterPhotos(mCurrentRide.getPhotoCount().intValue());
        }

        if (mCurrentRide.getNoteCount() > 0) {
            refreshCounterNotes(mCurrentRide.getNoteCount().intValue());
        }

        if (mCurrentRide.getCurrentState().equals(RideRequest.RideState.PAUSED)) {
            lblPause.setText(getString(R.string.resumeRideUpper));
            imgPause.setImageResource(R.drawable.common_icon_play_ride);
        } else if (mCurrentRide.getCurrentState().equals(RideRequest.RideState.IN_PROGRESS)) {
            lblPause.setText(getString(R.string.pauseRideUpper));
            imgPause.setImageResource(R.drawable.common_icon_pause_ride);
        }


        lblTotalDistance.setText(FormatUtils.formatDistance(getActivity(), mCurrentRide.getTotalDistance()));
        lblTotalDistanceUnits.setText(FormatUtils.getDistanceUnit(getActivity()));
        lblTopSpeed.setText(FormatUtils.formatVelocity(getActivity(), mCurrentRide.getTopSpeed()));
        lblTopSpeedUnits.setText(FormatUtils.getVelocityUnit(getActivity()));

        // Every redraw restarts the poll countdown. If mPollDuration were 30000, a pause tapped 10
        // s after a poll would push the next reload to 30 s after the tap.
        startPolling();
    }

    private void updateWeather() {

        // The forecast is fetched for the active vehicle's last known location. Without a location
        // event nothing is requested, and the placeholder text stays.
        VehicleEventResponse lastVehicleEvent = APIService.get().getProfile(getActivity()).getActiveVehicle().getLastKnownLocationEvent();
        if (lastVehicleEvent != null) {
            WeatherUtils.getWeatherForLocation(getActivity(), lastVehicleEvent.getLatitude(), lastVehicleEvent.getLongitude(), new WeatherUtils.OnWeatherObtainedListener() {
                @Override
                public void onWeatherObtained(WundergroundResponse weather) {
                    // Uses the result only while the fragment is still attached and the forecast
                    // has at least one day. Day 0 is taken as today.
                    if (getActivity() != null && isAdded() && weather != null && weather.getForecast() !=null && weather.getForecast().getSimpleForecast().getForecastDay().size() > 0) {
                        // Use today's weather
                        ForecastDayResponse currentForecast = weather.getForecast().getSimpleForecast().getForecastDay().get(0);
                        lblTemperature.setVisibility(View.VISIBLE);
                        lblForecast.setText(getString(R.string.forecast, currentForecast.getConditions()));
                        imgWeather.setImageResource(WeatherUtils.getWeatherResourceFromURL(currentForecast.getIconUrl()));
                        lblTemperature.setText(FormatUtils.formatWeatherForcast(getActivity(), currentForecast));
                    } else {
                        // Unable to obtain weather
                        imgWeather.setImageBitmap(null);
                        // On failure the icon is cleared and the temperature is hidden, while the
                        // forecast label keeps its earlier text.
                        lblTemperature.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Kept in a field so the same instance can be removed before reposting and in onDestroy.
     */
    private Runnable mElapsedTimeRunnable = new Runnable() {
        @Override
        public void run() {
            refreshElapsedTime();
        }
    };

    private void refreshElapsedTime() {
        // Removes any pending tick first, so repeated calls from updateUI paths never leave two
        // ticks running per second.
        mUpdateHandler.removeCallbacks(mElapsedTimeRunnable);

        // Converts the elapsed milliseconds to whole seconds by integer division; for example
        // 3725400 ms becomes 3725 s before formatting.
        String formattedElapsedTime = FormatUtils.formatElapsedTime(mCurrentRide.calculatedElapsedTime()/1000);
        TextView text = (TextView) view.findViewById(R.id.ride_status_lblElapsedTime);
        text.setText(formattedElapsedTime);

        // Reschedules itself every 1000 ms only while the ride is IN_PROGRESS. Any other state
        // shows a frozen value.
        if (mCurrentRide.getCurrentState().equals(RideRequest.RideState.IN_PROGRESS))
            mUpdateHandler.postDelayed(mElapsedTimeRunnable, 1000L);
    }

    private void startPolling() {
        // The runnable is created lazily, the first time any redraw or tab selection starts
        // polling.
        if (mUpdateRunnable == null) {
            mUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    reload(false);
                }
            };
        }
        // Clearing the pending post before reposting keeps at most one reload queued, however
        // often startPolling is called.
        stopPolling();
        mUpdateHandler.postDelayed(mUpdateRunnable, mPollDuration);
    }

    private void stopPolling() {
        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
        }
    }

    /**
     * Uploads the picked file as a multipart JPEG tagged with the vehicle's last known location
     * when one exists, then shows the server's photo count.
     */
    @Override
    public void onImageSelected(File imgFile, Bitmap bitmap) {

        final Context context = view.getContext();
        // Marks the upload as multipart with a JPEG content type. onProgress is empty, so no
        // upload progress is shown.
        APIPostParams postParams = new APIPostParams() {
            @Override
            public void onProgress(long transferred, int progress) {

            }

            @Override
            public boolean isMultipart() {
                return true;
            }

            @Override
            public String getContentType() {
                return "image/jpeg";
            }
        };

        VehicleEventResponse lastVehicleEvent = APIService.get().getProfile(getActivity()).getActiveVehicle().getLastKnownLocationEvent();
        PhotoRequest photoRequest = new PhotoRequest();
        photoRequest.setFileName(imgFile.getName());
        // The caption is always the literal text "caption", and the MIME type always matches the
        // post params.
        photoRequest.setCaption("caption");
        photoRequest.setMimeType("image/jpeg");
        if (lastVehicleEvent != null) {
            photoRequest.setLatitude(lastVehicleEvent.getLatitude());
            photoRequest.setLongitude(lastVehicleEvent.getLongitude());
        }

        RideBackendAPI apiService = APIService.get();
        apiService.addPhotoToRide(imgFile,mCurrentRide.getId(),
                photoRequest, new ContextAwareAPIDelegate<RideResponse>(RideStatusFragment.this, RideResponse.class, RequestCache.LoadPolicy.NEVER) {
                    @Override
                    public void onResults(RideResponse results) {

                        // The counter takes the server's total from the response, not a local
                        // increment, so it also reflects photos added elsewhere.
                        if (isAdded()) refreshCounterPhotos(results.getPhotoCount().intValue());

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(context, R.string.errorUploadingPhoto, Toast.LENGTH_SHORT).show();
                    }

                }
                , postParams
        );

    }


    @Override
    public void onFinishEditDialog(String inputText) {

        VehicleEventResponse lastVehicleEvent = APIService.get().getProfile(getActivity()).getActiveVehicle().getLastKnownLocationEvent();
        NoteRequest noteRequest = new NoteRequest();
        noteRequest.setNote(inputText);
        if (lastVehicleEvent != null) {
            noteRequest.setLatitude(lastVehicleEvent.getLatitude());
            noteRequest.setLongitude(lastVehicleEvent.getLongitude());
        }

        RideBackendAPI apiService = APIService.get();
        apiService.addNoteToRide(mCurrentRide.getId(),
                noteRequest, new ContextAwareAPIDelegate<RideResponse>(RideStatusFragment.this, RideResponse.class, RequestCache.LoadPolicy.NEVER) {
                    @Override
                    public void onResults(RideResponse results) {

                        // The counter uses the count returned by the server.
                        if (isAdded()) refreshCounterNotes(results.getNoteCount().intValue());

                    }

                    @Override
                    public void onError(Throwable e) {
                        // This toast uses getActivity(), unlike the photo and stop handlers, which
                        // capture a Context at click time.
                        Toast.makeText(getActivity(), R.string.noConnection, Toast.LENGTH_SHORT).show();
                    }

                }
        );

    }

    @Override
    protected void onFragmentSelected() {
        super.onFragmentSelected();
        updateWeather();
        startPolling();
    }

    @Override
    public int getTitleResource() {
        return  R.string.tab_ride_status_title;
    }

    @Override
    protected void onFragmentDeselected() {
        stopPolling();
    }

    /**
     * Polling is stopped in every teardown path (deselect, pause, stop, destroy) so no callbacks
     * reach a dead view. The elapsed-time tick is removed only at destroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopPolling();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPolling();
        // The only place where the elapsed-time tick is removed.
        mUpdateHandler.removeCallbacks(mElapsedTimeRunnable);
    }
}
