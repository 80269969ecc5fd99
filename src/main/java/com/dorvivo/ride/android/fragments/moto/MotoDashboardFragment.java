/*
 * Shows the active vehicle's dashboard: a status strip (ignition, device modules, bike battery,
 * front and rear tire pressure and temperature, online state), a map with the last known position
 * and the recent track, and the local weather. onResume calls reload(true), which fetches the
 * vehicle through APIService and hands it to populateFields and reloadMap. Each successful result
 * schedules reload(false) after pollDuration, and pause, stop, destroy or tab deselection cancel
 * it. Tapping the map sets postMapExtended and maximizes the activity; the title bar listener's
 * onMaximized then runs postExpandMap, and onMinimized or back runs collapsedMap.
 */
package com.dorvivo.ride.android.fragments.moto;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.activities.AddMotoActivity;
import com.dorvivo.ride.android.activities.ConfigureTPMSActivity;
import com.dorvivo.ride.android.activities.MainActivity;
import com.dorvivo.ride.android.activities.UpdateDeviceStatusActivity;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.request.BXICommand;
import com.dorvivo.ride.android.api.response.DeviceModuleResponse;
import com.dorvivo.ride.android.api.response.DeviceModuleState;
import com.dorvivo.ride.android.api.response.DeviceModuleType;
import com.dorvivo.ride.android.api.response.DeviceStatusResponse;
import com.dorvivo.ride.android.api.response.IgnitionStatusType;
import com.dorvivo.ride.android.api.response.OnlineStatusType;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.api.response.VehicleEventListResponse;
import com.dorvivo.ride.android.api.response.VehicleEventResponse;
import com.dorvivo.ride.android.api.response.VehicleResponse;
import com.dorvivo.ride.android.components.TitleActionBarTouchListener.TitleActionBarListener;
import com.dorvivo.ride.android.components.UninterceptableHorizontalScrollView;
import com.dorvivo.ride.android.dialogs.LayersMapViewDialog;
import com.dorvivo.ride.android.fragments.TabChildFragment;
import com.dorvivo.ride.android.utils.FormatUtils;
import com.dorvivo.ride.android.utils.WeatherUtils;
import com.dorvivo.ride.android.utils.WeatherUtils.OnWeatherObtainedListener;
import com.fortysevendeg.android.wunderground.api.service.response.WundergroundResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.view.ViewPropertyAnimator;

import it.restrung.rest.cache.RequestCache;
import it.restrung.rest.client.ContextAwareAPIDelegate;

import java.io.Serializable;
import java.util.List;

/**
 * Registers itself as the map, marker and info window listener in initMap; these callbacks drive
 * map expansion and the track point lookup.
 */
public class MotoDashboardFragment extends TabChildFragment 
implements OnMapClickListener, OnInfoWindowClickListener, OnMarkerClickListener {
	
	private View view;
	private ProgressBar progressBar;
	private LinearLayout llError;
	/**
	 * Last vehicle delivered by a successful fetch; null until the first result, and read by the
	 * map code, the profile link and the TPMS configure link.
	 */
	private VehicleResponse vehicleResponse;
	
	private TextView lblInfoMotoName;
	private TextView lblInfoMotoLastSeen;
	
	private LinearLayout containerModules;
	private RelativeLayout rlContent;
	
	private ImageView mWeatherImageView;
	private TextView mWeatherTextView;
	
	private ImageView imgFrontPressureTPMS;
	private TextView txtFrontPressureTPMS;
	
	private ImageView imgRearPressureTPMS;
	private TextView txtRearPressureTPMS;
	
	private TextView txtFrontTemperatureTPMS;
	private TextView txtRearTemperatureTPMS;
	
	private TextView txtBikeBattery;
	
	private RelativeLayout rlFrontTire;
	private RelativeLayout rlRearTire;
	private ImageView ivLineFrontTire;
	private ImageView ivLineRearTire;
	
	private ImageView imgDeviceStatus;
	
	private ImageView ivIgnitionStatus;
	private ImageView ivLayersMapView;
	
	private ScrollView scrollView;
	private RelativeLayout rlMapContainer;
	
	private UninterceptableHorizontalScrollView statusContainerScrollview;
	
	private SupportMapFragment mapFragment;
	
	/**
	 * True only while the map fills the fragment: set at the start of postExpandMap and cleared at
	 * the start of collapsedMap. It decides whether map taps expand the map or look up a track
	 * point, and whether back is consumed.
	 */
	private boolean isMapExtended = false;
	/**
	 * Set by expandMap and consumed by onMaximized, so a maximize that expandMap did not request
	 * only recenters the map.
	 */
	private boolean postMapExtended = false;
	/**
	 * Makes the status strip jump to its right end only on the first tire alert this fragment
	 * instance sees, not on every poll.
	 */
	private boolean hasScrolledAlert = false;
	/**
	 * Position the camera was last moved to. It selects a zoom-15 jump for the first fix versus a
	 * plain pan, and reloadMap skips redrawing while the fix is unchanged.
	 */
	private LatLng lastGeoMoto;
	/**
	 * Guards initMap so listeners and map UI settings are applied once per fragment instance.
	 */
	private boolean initialized = false;
	
	/**
	 * Created lazily by startPolling; the same runnable is removed and reposted, so at most one
	 * delayed reload is pending.
	 */
	private Handler mUpdateHandler;
	private Runnable mUpdateRunnable;
	
	/**
	 * Delay in milliseconds between polls, read from an integer resource in onCreateView.
	 */
	private int pollDuration;

	/**
	 * Binds the views, wires the navigation buttons and registers the title bar listener. The host
	 * must be a MainActivity or the casts fail. No data is loaded here; that starts in onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.moto_dashboard_fragment, container, false);
		progressBar = (ProgressBar)view.findViewById(R.id.moto_dashboard_progress);
		llError = (LinearLayout)view.findViewById(R.id.moto_dashboard_ll_no_internet);
		scrollView = (ScrollView)view.findViewById(R.id.moto_dashboard_scrollView);
		rlMapContainer = (RelativeLayout)view.findViewById(R.id.moto_dashboard_map_container);
		rlContent = (RelativeLayout)view.findViewById(R.id.moto_dashboard_content);
		
		imgFrontPressureTPMS = (ImageView)view.findViewById(R.id.moto_dashboard_front_tire_pressure_img);
		txtFrontPressureTPMS = (TextView)view.findViewById(R.id.moto_dashboard_front_tire_pressure_level);
		imgRearPressureTPMS = (ImageView)view.findViewById(R.id.moto_dashboard_rear_tire_pressure_img);
		txtRearPressureTPMS = (TextView)view.findViewById(R.id.moto_dashboard_rear_tire_pressure_level);
		
		txtFrontTemperatureTPMS = (TextView)view.findViewById(R.id.moto_dashboard_front_temperature_level);
		txtRearTemperatureTPMS = (TextView)view.findViewById(R.id.moto_dashboard_rear_temperature_level);
		
		rlRearTire = (RelativeLayout)view.findViewById(R.id.moto_dashboard_rl_rear_tire);
		ivLineRearTire = (ImageView)view.findViewById(R.id.moto_dashboard_iv_line_rear_tire);
		rlFrontTire = (RelativeLayout)view.findViewById(R.id.moto_dashboard_rl_front_tire);
		ivLineFrontTire = (ImageView)view.findViewById(R.id.moto_dashboard_iv_line_front_tire);
		
		mWeatherImageView = (ImageView) view.findViewById(R.id.moto_dashboard_imgWeather);
		mWeatherTextView = (TextView) view.findViewById(R.id.moto_dashboard_lblTemp);
		
		View btnStartRide = view.findViewById(R.id.moto_dashboard_active_modules);
		btnStartRide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				((MainActivity)getActivity()).activateTab(0,1);
			}
		});
		
		View btnAddAlert = view.findViewById(R.id.moto_dashboard_alerts);
		btnAddAlert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				((MainActivity)getActivity()).goToChildTab(1);
			}
		});
		
		lblInfoMotoName = (TextView)view.findViewById(R.id.moto_dashboard_info_moto_name);
		lblInfoMotoName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				goToProfile();
			}
		});
		lblInfoMotoLastSeen = (TextView)view.findViewById(R.id.moto_dashboard_info_moto_last_seen);
		containerModules = (LinearLayout)view.findViewById(R.id.moto_dashboard_modules_container);
		statusContainerScrollview = (UninterceptableHorizontalScrollView)view.findViewById(R.id.status_container_scrollview);
		
		imgDeviceStatus = (ImageView)view.findViewById(R.id.moto_dashboard_device_status_img);
		txtBikeBattery = (TextView)view.findViewById(R.id.moto_dashboard_bike_battery_level);
		ivIgnitionStatus = (ImageView)view.findViewById(R.id.moto_dashboard_device_ignition_status_img);
		ivLayersMapView = (ImageView)view.findViewById(R.id.moto_dashboard_iv_layers);
		
		ivLayersMapView.setOnClickListener(clickLayersMapView);
		// The layers button stays hidden until the map is expanded; postExpandMap shows it and
		// collapsedMap hides it again.
		ivLayersMapView.setVisibility(View.GONE);
		
		ViewGroup mapHost = (ViewGroup) view.findViewById(R.id.moto_dashboard_map_container);
		mapHost.requestTransparentRegion(mapHost);
		
		// A tap on the map area expands the map; once it is expanded the tap does nothing here.
		view.findViewById(R.id.map_holder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isMapExtended) {
					expandMap();
				}
			}
		});
		
		((MainActivity) getActivity()).setTitleActionBarListener(new TitleActionBarListener() {
			// When the activity leaves full screen while the map is expanded, the map collapses
			// with it; otherwise the map is only recentered on the bike.
			@Override
			public void onMinimized() {
				if (isMapExtended) {
					collapsedMap();
				} else {
					setBetterZoomMoto(true);
				}
			}
			
			// Only a maximize requested by expandMap, flagged by postMapExtended, expands the map;
			// the flag is cleared first so a later maximize does not expand it again.
			@Override
			public void onMaximized() {
				if (postMapExtended) {
					postMapExtended =false;
					postExpandMap();
				} else {
					setBetterZoomMoto(true);
				}
			}
		});

		pollDuration = getResources().getInteger(R.integer.dashboard_refresh_poll_duration);
		
		return view;
	}
	
	/**
	 * Opens the vehicle edit screen for the current vehicle id. Before the first result arrives
	 * vehicleResponse is null and the tap does nothing. CLEAR_TOP with SINGLE_TOP reuses an edit
	 * screen already in the task instead of stacking another one.
	 */
	private void goToProfile()
	{
		if(vehicleResponse != null)
		{
			Intent i = new Intent(getActivity(), AddMotoActivity.class);
			
			i.putExtra("KEY_EXTRAS_KEY_EDIT_VEHICLE", vehicleResponse.getId());
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			startActivity(i);
		}
	}
	
	/**
	 * Looks up the map fragment on every resume, then does a full reload with the loading view;
	 * polling restarts from that reload's result.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// All map access goes through getGoogleMap, which reads this field, so it must be set
		// before any map call.
		mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
		reload(true);
	}

	@Override
	public int getTitleResource() {
		return R.string.tab_moto_dashboard_title;
	}

	/**
	 * Only flags the pending expansion and asks the activity to maximize; the layout change waits
	 * for onMaximized, so isMapExtended is still false after this returns.
	 */
	private void expandMap() {
		postMapExtended = true;
		((MainActivity)getActivity()).maximizeScreen();
	}
	
	/**
	 * Makes the map container fill the fragment, then after a 500 ms delay slides the scroll view
	 * down by the content height over 500 ms. Only when the slide ends is the panel removed, the
	 * layers button shown, map gestures enabled and the camera recentered.
	 */
	private void postExpandMap() {
		isMapExtended = true;
		rlMapContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		ViewPropertyAnimator.animate(scrollView)
	    .setDuration(500)
	    .translationY(rlContent.getHeight())
	    .setListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animator) {
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				scrollView.setVisibility(View.GONE);
				ivLayersMapView.setVisibility(View.VISIBLE);
				if (getGoogleMap() != null) {
					getGoogleMap().getUiSettings().setAllGesturesEnabled(true);
				}
				setBetterZoomMoto(true);
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
			}
		})
	    .setStartDelay(500)
	    .start();
	}
	
	/**
	 * Reverses postExpandMap: the panel and layers button switch back at once and the panel slides
	 * back into place. Only at the end is the map shrunk to the height_image_profile dimension
	 * with gestures disabled.
	 */
	public void collapsedMap() {
		isMapExtended = false;
		scrollView.setVisibility(View.VISIBLE);
		ivLayersMapView.setVisibility(View.GONE);
		
		ViewPropertyAnimator.animate(scrollView)
			.setDuration(500)
			.translationY(0)
			.setListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animator) {
				}
				
				@Override
				public void onAnimationEnd(Animator animator) {
					// The animation can end after the fragment detached, when getResources would
					// throw, so the resize and recenter are skipped.
					if (isAdded()) {
						rlMapContainer.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT, 
								(int)getResources().getDimension(R.dimen.height_image_profile)));
						if (getGoogleMap() != null) {
							getGoogleMap().getUiSettings().setAllGesturesEnabled(false);
						}
						setBetterZoomMoto(true);
					}
				}
				@Override
				public void onAnimationCancel(Animator animator) {
				}
			})
			.start();
	}
	
	/**
	 * Moves the camera to the last known fix. The first fix zooms to level 15; later ones keep the
	 * user's zoom and only pan. Without force the camera moves only if the fix differs from
	 * lastGeoMoto, so polls with an unchanged position leave the map alone.
	 */
	private void setBetterZoomMoto(boolean force) {
		LatLng geoMoto = getGeoMoto();
		if (geoMoto != null && getGoogleMap() != null && 
				(force || lastGeoMoto == null || !lastGeoMoto.equals(geoMoto))) {
			if (lastGeoMoto == null) {
				getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(geoMoto, 15));
			} else {
				getGoogleMap().moveCamera(CameraUpdateFactory.newLatLng(geoMoto));
			}
			lastGeoMoto = geoMoto;
		}
	}
	
	/**
	 * A latitude or longitude of exactly 0 counts as no fix, so (0, 12.5) yields null. Requires
	 * vehicleResponse to be set.
	 */
	private LatLng getGeoMoto() {
		VehicleEventResponse response = vehicleResponse.getLastKnownLocationEvent();
		LatLng latLng = null;
		if (response != null && response.getLatitude() != 0 && response.getLongitude() != 0) {
			latLng = new LatLng(response.getLatitude(), response.getLongitude());
		}
		return latLng;
	} 
	
	/**
	 * showLoading, showError and showData are the three screen states; each one sets all five
	 * containers, so they can follow each other in any order.
	 */
	private void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
		llError.setVisibility(View.GONE);
		rlContent.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		rlMapContainer.setVisibility(View.GONE);
	}
	
	private void showError() {
		progressBar.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
		rlContent.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		rlMapContainer.setVisibility(View.GONE);
	}
	
	private void showData() {
		progressBar.setVisibility(View.GONE);
		llError.setVisibility(View.GONE);
		rlContent.setVisibility(View.VISIBLE);
		// Keeps the panel hidden while the map is expanded, because every poll calls showData
		// again.
		scrollView.setVisibility(isMapExtended ? View.GONE : View.VISIBLE);
		rlMapContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * With first true, shows the loading view, fetches with NETWORK_ENABLED and also loads the
	 * weather; polls pass false, keep the current screen and use LOAD_ON_ERROR. Without a profile
	 * no request is made, so a first load keeps showing the loading view.
	 */
	protected void reload(final boolean first) {
		
		if (first) {
			showLoading();
		}
		ProfileResponse profile = APIService.get().getProfile(getActivity());
		if(profile != null) 
		{
			final RequestCache.LoadPolicy policy = first ? RequestCache.LoadPolicy.NETWORK_ENABLED : RequestCache.LoadPolicy.LOAD_ON_ERROR;
			
			APIService.get().getVehicle(APIService.get().getProfile(getActivity()).getActiveVehicle().getId(), 
					new ContextAwareAPIDelegate<VehicleResponse>(this, VehicleResponse.class, policy) {
				@Override
				public void onError(Throwable e) {
					// A failed poll also replaces the dashboard with the error view.
					showError();
				}
	
				@Override
				public void onResults(VehicleResponse vehicleResponse) {
					// The response can arrive after the fragment was detached; views are touched
					// only while it is still added.
					if(isAdded()) 
					{
						populateFields(vehicleResponse);
						
						updateWeather(vehicleResponse, first);
					}
					// The next poll is scheduled only from onResults, so after an error polling
					// stops until something calls startPolling or reload again; it is not scheduled
					// once the page was paused or hidden while the request was in flight.
					if (isResumed() && getUserVisibleHint() && getParentFragment().getUserVisibleHint()) {
						startPolling();
					}
				}
			});
		}
	}
	
	/**
	 * Weather is fetched only on a full reload, not on polls, for the last known position. The
	 * icon and temperature appear only when the response maps to an icon resource; otherwise both
	 * are cleared.
	 */
	private void updateWeather(VehicleResponse vehicle, boolean first) {
		if (first && vehicle != null) {
			VehicleEventResponse lastKnown = vehicle.getLastKnownLocationEvent();
			
			if (lastKnown != null) {
				WeatherUtils.getWeatherForLocation(getActivity(), lastKnown.getLatitude(), lastKnown.getLongitude(), 
						new OnWeatherObtainedListener() {
					@Override
					public void onWeatherObtained(WundergroundResponse weather) {
						if (getActivity() != null && isAdded() && weather != null && weather.getCurrentObservation() != null) {
							
							mWeatherTextView.setVisibility(View.VISIBLE);
							
							int resource = WeatherUtils.getLightWeatherResourceFromURL(weather.getCurrentObservation().getIconUrl());
							// Only a positive resource id counts as a matching icon; anything else
							// hides the weather.
							if (resource > 0) {
								
								mWeatherImageView.setImageResource(resource);
								mWeatherTextView.setText(FormatUtils.formatTemperature(
										getActivity(), 
										Math.round(weather.getCurrentObservation().getTempF().doubleValue()), 
										Math.round(weather.getCurrentObservation().getTempC().doubleValue())));
								
							} else {
								mWeatherImageView.setImageBitmap(null);
								mWeatherTextView.setVisibility(View.GONE);
							}
						} else {
							mWeatherImageView.setImageBitmap(null);
							
							mWeatherTextView.setVisibility(View.GONE);
						}
					}
				});
				
			}
		}
	}
	
	/**
	 * Stores the vehicle, refreshes the map and rebuilds the status strip. A null response changes
	 * nothing but still switches to the data view. Without device status only the last seen label
	 * changes.
	 */
	private void populateFields(VehicleResponse vehicleResponse)
	{
		if(vehicleResponse != null)
		{
			this.vehicleResponse = vehicleResponse;
			reloadMap();
			
			DeviceStatusResponse deviceStatusResponse = vehicleResponse.getDeviceStatus();
			
			lblInfoMotoName.setText(vehicleResponse.getDisplayName());
			
			if (deviceStatusResponse != null) {
				if (deviceStatusResponse.getIgnitionStatus() != null && 
						deviceStatusResponse.getIgnitionStatus().equals(IgnitionStatusType.on)) {
					if (ivIgnitionStatus != null)
						ivIgnitionStatus.setImageResource(R.drawable.common_icon_alert_ignition_on_alarm);
				} else if (ivIgnitionStatus != null) {
					ivIgnitionStatus.setImageResource(R.drawable.common_icon_alert_ignition_off_alarm);
				}
				
				// Rows are rebuilt from scratch on every poll so they never accumulate.
				containerModules.removeAllViews();
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				List<DeviceModuleResponse> modules = deviceStatusResponse.getModules();
				// Set by the TPMS row: enabled or disabled counts as active, any other state as
				// inactive. If several TPMS rows exist, the last one decides. It controls the
				// configure action and the tire views below.
				boolean isTPMSActive = false;
				int activeModules = 0;
				boolean isLegacyRlink = deviceStatusResponse.isLegacyRlink();
				
				for (final DeviceModuleResponse module : modules) {
					// Inflated without a parent, so the row's root layout params from XML are
					// dropped and addView gives it the container's defaults.
					View viewModuleItem = inflater.inflate(R.layout.moto_dashboard_module_item, null);
					ImageView img = (ImageView)viewModuleItem.findViewById(R.id.moto_dashboard_item_img);
					TextView name = (TextView)viewModuleItem.findViewById(R.id.moto_dashboard_item_lbl);
					TextView status = (TextView)viewModuleItem.findViewById(R.id.moto_dashboard_item_status);
					
					if (DeviceModuleType.PerimeterSensor.equals(module.getModuleType())) {
						img.setImageResource(R.drawable.common_icon_sensor);
						name.setText(R.string.perimeterSensor);
					} else if (DeviceModuleType.Remote.equals(module.getModuleType())) {
						img.setImageResource(R.drawable.common_icon_remote);
						name.setText(R.string.remote);
					} else if (DeviceModuleType.Siren.equals(module.getModuleType())) {
						img.setImageResource(R.drawable.common_icon_audio);
						name.setText(R.string.audibleAlarm);
					} else if (DeviceModuleType.TPMS.equals(module.getModuleType())) {
						img.setImageResource(R.drawable.common_icon_tpms);
						name.setText(R.string.tpms);
						
						if (module.getModuleState().equals(DeviceModuleState.enabled) || 
								module.getModuleState().equals(DeviceModuleState.disabled)) {
							isTPMSActive = true;
						} else {
							isTPMSActive = false;
						}
					}
					
					// The state label and colour are set for every module type; not_installed and
					// any unrecognised state link to the store page.
					if (DeviceModuleState.enabled.equals(module.getModuleState())) {
						status.setText(R.string.enabledUpper);
						status.setBackgroundResource(R.drawable.common_button_green);
						activeModules++;
					} else if (DeviceModuleState.disabled.equals(module.getModuleState())) {
						status.setText(R.string.disabledUpper);
						status.setBackgroundResource(R.drawable.common_button_reed_small_default);
					} else if (DeviceModuleState.not_installed.equals(module.getModuleState())) {
						status.setText(R.string.notInstalledUpper);
						status.setBackgroundResource(R.drawable.common_button_yellow_small_default);
						status.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								goToWebStore();
							}
						});
					} else {
						status.setText(R.string.notSupportedUpper);
						status.setBackgroundResource(R.drawable.common_button_gray_small_default);
						status.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								goToWebStore();
							}
						});
					}
					
					// Legacy perimeter sensors become a two-state toggle: anything not enabled
					// shows as disabled, and this listener replaces any store link set above. A
					// tap opens the command screen with the opposite command, e.g. enabled sends
					// perimeter_sensor_disable.
					if (DeviceModuleType.PerimeterSensor.equals(module.getModuleType()) && isLegacyRlink) {
						final boolean enabled = DeviceModuleState.enabled.equals(module.getModuleState());
						status.setText(enabled ? R.string.enabledUpper: R.string.disabledUpper);
						status.setBackgroundResource(enabled ? R.drawable.common_button_green : R.drawable.common_button_reed_small_default);
					
						status.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								BXICommand command = enabled ? 
										BXICommand.perimeter_sensor_disable : BXICommand.perimeter_sensor_enable;
								sendCommand(command, null);
							}
						});
					}
					
					// An active TPMS module shows Configure instead of its state text but keeps
					// the state's background, and its tap opens the TPMS setup for the current
					// vehicle.
					if (isTPMSActive && DeviceModuleType.TPMS.equals(module.getModuleType())) {
						status.setText(R.string.configureUpper);
						status.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(getActivity(),ConfigureTPMSActivity.class);
								i.putExtra("KEY_EXTRAS_KEY_EDIT_VEHICLE", MotoDashboardFragment.this.vehicleResponse.getId());
								startActivity(i);
							}
						});
					}
					containerModules.addView(viewModuleItem);
				}
				
				// Both tire blocks and their divider lines show only when a TPMS module is active.
				int visibility = isTPMSActive ? View.VISIBLE : View.GONE;
				rlFrontTire.setVisibility(visibility);
				rlRearTire.setVisibility(visibility);
				ivLineFrontTire.setVisibility(visibility);
				ivLineRearTire.setVisibility(visibility);
				
				// The text is capped at 100 while the icon uses the raw level: 75 gives battery_3
				// and 75%, 120 gives battery_4 and 100%, and 10 or below gives battery_1.
				int battery = Math.min(deviceStatusResponse.getExternalBatteryLevel(), 100);
				
				int imageId = R.drawable.common_icon_battery_1;
				if (deviceStatusResponse.getExternalBatteryLevel() > 90) {
					imageId = R.drawable.common_icon_battery_4;
				} else if (deviceStatusResponse.getExternalBatteryLevel() > 50) {
					imageId = R.drawable.common_icon_battery_3;
				} else if (deviceStatusResponse.getExternalBatteryLevel() > 10) {
					imageId = R.drawable.common_icon_battery_2;
				}
				
				// Legacy devices report no percentage: the text comes from the status string,
				// where only "full" reads as full, and the icon is always the full one.
				if (isLegacyRlink) {
					boolean isStatusFull = deviceStatusResponse.getExternalBatteryStatus() != null && 
							deviceStatusResponse.getExternalBatteryStatus().equals("full"); 
					txtBikeBattery.setText(isStatusFull ? R.string.battery_status_full : 
						R.string.battery_status_unknown);
					
					imageId = R.drawable.common_icon_battery_4;
				} else {
					txtBikeBattery.setText(battery + "%");
				}
				
				txtBikeBattery.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0);
				
				// A tire is in alert when its pressure is at or below the low level, its pressure
				// is at or above the high level, or its temperature is at or above the high level.
				// The bounds are inclusive, so a pressure equal to the low level already alerts.
				boolean isFrontAlert = deviceStatusResponse.getFrontTirePressure() <= 
							deviceStatusResponse.getFrontTirePressureLowAlertLevel();
				isFrontAlert = isFrontAlert || deviceStatusResponse.getFrontTirePressure() >= 
						deviceStatusResponse.getFrontTirePressureHighAlertLevel();
				isFrontAlert = isFrontAlert || deviceStatusResponse.getFrontTireTemperature() >= 
						deviceStatusResponse.getFrontTireTemperatureHighAlertLevel();
				
				boolean isRearAlert = deviceStatusResponse.getRearTirePressure() <= 
						deviceStatusResponse.getRearTirePressureLowAlertLevel();
				isRearAlert = isRearAlert || deviceStatusResponse.getRearTirePressure() >= 
						deviceStatusResponse.getRearTirePressureHighAlertLevel();
				isRearAlert = isRearAlert || deviceStatusResponse.getRearTireTemperature() >= 
						deviceStatusResponse.getRearTireTemperatureHighAlertLevel();
				
				// Scrolls the horizontal status strip to its right end so the tire readings are
				// visible; done once per fragment instance.
				if (!hasScrolledAlert && (isFrontAlert || isRearAlert)) {
					statusContainerScrollview.fullScroll(View.FOCUS_RIGHT);
					hasScrolledAlert = true;
				}
				
				imgFrontPressureTPMS.setImageResource(isFrontAlert ? R.drawable.common_icon_tpms : R.drawable.common_icon_tire_pressure);
				imgRearPressureTPMS.setImageResource(isRearAlert ? R.drawable.common_icon_tpms : R.drawable.common_icon_tire_pressure);
				
				txtFrontPressureTPMS.setText(FormatUtils.
						formatPressure(getActivity(), deviceStatusResponse.getFrontTirePressure().doubleValue()));
				txtRearPressureTPMS.setText(FormatUtils.
						formatPressure(getActivity(), deviceStatusResponse.getRearTirePressure().doubleValue()));
				
				txtFrontTemperatureTPMS.setText(FormatUtils.
						formatTemperature(getActivity(), deviceStatusResponse.getFrontTireTemperature().doubleValue()));
				txtRearTemperatureTPMS.setText(FormatUtils.
						formatTemperature(getActivity(), deviceStatusResponse.getRearTireTemperature().doubleValue()));
				
				// Online, offline and deepsleep get their own icons; any other value, including
				// null, shows the unknown icon.
				if(OnlineStatusType.online.equals(deviceStatusResponse.getOnlineStatus()))
				{
					imgDeviceStatus.setImageResource(R.drawable.common_icon_online_status);
				} else if(OnlineStatusType.offline.equals(deviceStatusResponse.getOnlineStatus())) {
					imgDeviceStatus.setImageResource(R.drawable.common_icon_offline_status);
				} else if(OnlineStatusType.deepsleep.equals(deviceStatusResponse.getOnlineStatus())) {
					imgDeviceStatus.setImageResource(R.drawable.common_icon_deepsleep_status);
				} else {
					imgDeviceStatus.setImageResource(R.drawable.common_icon_unknown_status);
				}
			} else {
				// Without device status the panel keeps its earlier values apart from this label;
				// if reloadMap already drew the map synchronously, this dash overwrites the label
				// it set.
				lblInfoMotoLastSeen.setText("-");
			}
		}
		showData();
	}
	
	/**
	 * Opens the store page from resources in whatever app handles the view intent.
	 */
	private void goToWebStore() {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_store_page)));
		startActivity(i);
	}
	
	/**
	 * Request code for the command screen launched by sendCommand.
	 */
	private static final int REQUEST_UPDATE_STATUS_CARD = 1;
	
	private void sendCommand(BXICommand command, Serializable newValue) {
		Intent i = UpdateDeviceStatusActivity.newIntent(getActivity(), command, newValue);
		startActivityForResult(i, REQUEST_UPDATE_STATUS_CARD);
	}
	
	/**
	 * Redraws only when there was no previous fix or the fix changed. If the map is not ready yet,
	 * it reschedules itself every 500 ms and re-checks the fix on each try. The drawing clears the
	 * map, places the pin with the last report time, recenters, updates the last seen label and
	 * draws the track.
	 */
	private void reloadMap() {
		if (lastGeoMoto == null || !lastGeoMoto.equals(getGeoMoto())) {
			Runnable onMapReady = new Runnable() {
				
				@Override
				public void run() {
					if(getGoogleMap() != null && vehicleResponse != null)
					{
						// initMap acts only on its first call, so calling it on each redraw does
						// not re-register anything.
						initMap();
						
						// clear() also removes the tapped track marker and all track lines, which
						// is why the pin and track are drawn again below.
						getGoogleMap().clear();
						
						
						VehicleEventResponse response = vehicleResponse.getLastKnownLocationEvent();
						LatLng geoMoto = getGeoMoto();
						
						if (response != null && geoMoto != null) {
							getGoogleMap().addMarker(new MarkerOptions()
							.icon(BitmapDescriptorFactory.
									fromResource(R.drawable.common_icon_pushpin))
							.position(geoMoto)
							.title(getString(R.string.takeMetoMyBike)))
							.setSnippet(getString(R.string.lastLocationReport, FormatUtils.formatDate(response.getEventTime())));
							
							// Without force this pans only when the fix changed, and it records
							// the fix in lastGeoMoto, which stops further redraws for the same
							// fix.
							setBetterZoomMoto(false);
							
							
							if (vehicleResponse.getDeviceStatus() != null && vehicleResponse.getDeviceStatus().getLastCommunicationDate() != null) {
								// Last seen uses the device's last communication date, not the
								// location event time shown on the pin.
								final String text = String.format("%s %s", getString(R.string.lastSeen), 
										FormatUtils.formatDate(vehicleResponse.getDeviceStatus().getLastCommunicationDate()));
								lblInfoMotoLastSeen.setText(text);
							} else {
								lblInfoMotoLastSeen.setText("");
							}
							
							drawRecentLocations();
						} else {
							lblInfoMotoLastSeen.setText("");
						}
					}
				}
			};
			
			if (getGoogleMap() != null) {
				onMapReady.run();
			} else {
				// map not available yet, try again shortly
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						reloadMap();
					}
				}, 500);
			}
		}
	}
	
	/**
	 * Joins each pair of consecutive recent locations with a 10 px geodesic line coloured by the
	 * speed at the segment's start: up to 5 kph level 0, up to 40 level 1, up to 96 level 2, up to
	 * 128 level 3, and above that level 4. For example, 50 kph gives level 2. n events give n-1
	 * segments, so a single event draws nothing.
	 */
	private void drawRecentLocations()
	{ 
		VehicleEventListResponse eventsListResponse =  vehicleResponse.getRecentLocations();
		if(eventsListResponse != null && eventsListResponse.getVehicleEvents().size() > 0)
		{
			LatLng pointFrom;
			LatLng pointTo;
			int speedBegin;
			int color  = getResources().getColor(R.color.map_color_level_1);
			List<VehicleEventResponse> eventsList = eventsListResponse.getVehicleEvents();
			for(int i=0; i <eventsList.size()-1; i++)
			{
				speedBegin = eventsList.get(i).getKph().intValue();
				if (speedBegin <= 5)
				{
					color = (getResources().getColor(R.color.map_color_level_0));
				}
				else if(speedBegin > 5 && speedBegin <= 40)
				{
					color = getResources().getColor(R.color.map_color_level_1);	
				}
				else if(speedBegin > 40 && speedBegin <= 96)
				{
					color = (getResources().getColor(R.color.map_color_level_2));
				}
				else if(speedBegin > 96 && speedBegin <= 128)
				{
					color = (getResources().getColor(R.color.map_color_level_3));
				}
				else if(speedBegin > 128)
				{
					color = (getResources().getColor(R.color.map_color_level_4));
				}
				pointFrom = new LatLng(eventsList.get(i).getLatitude(), eventsList.get(i).getLongitude());
				pointTo = new LatLng(eventsList.get(i+1).getLatitude(), eventsList.get(i+1).getLongitude());
				
				getGoogleMap().addPolyline(new PolylineOptions().add(pointFrom,pointTo)
				.width(10).color(color).geodesic(true));
			}
		}
	}
	
	/**
	 * On its first call, routes map, marker and info window clicks here, hides the zoom controls
	 * and disables gestures, which stay off until the map is expanded.
	 */
	public void initMap() {
		if(!initialized && getGoogleMap() != null)
		{
			getGoogleMap().setOnInfoWindowClickListener(this);
			getGoogleMap().setOnMapClickListener(this);
			getGoogleMap().setOnMarkerClickListener(this);
			getGoogleMap().getUiSettings().setZoomControlsEnabled(false);
			getGoogleMap().getUiSettings().setAllGesturesEnabled(false);
			initialized = true;
		}
	}

	/**
	 * Returns true, meaning the press was handled, only when it collapsed the expanded map.
	 */
	@Override
	public boolean onBackPressed() {
		boolean back = false;
		if (isMapExtended) {
			collapsedMap();
			back = true;
		}
		return back;
	}

	/**
	 * Opens the layers dialog on the current map; the button is visible only while the map is
	 * expanded.
	 */
	private final OnClickListener clickLayersMapView = new OnClickListener() {
		@Override
		public void onClick(View view) {
			LayersMapViewDialog dialog = new LayersMapViewDialog();
			dialog.setGoogleMap(getGoogleMap());
			dialog.show(getFragmentManager(), "dialog");
		}
	};
	
	/**
	 * SupportMapFragment.getMap returns null while the map is not ready, so every caller checks
	 * for null.
	 */
	private GoogleMap getGoogleMap() {
		return mapFragment.getMap();
	}
	
	/**
	 * Opens the marker's position in an external map app through a geo URI, e.g.
	 * geo:0,0?q=10.5,20.25 for a marker at that position.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		marker.hideInfoWindow();
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
				Uri.parse(String.format("geo:0,0?q=%s,%s", marker.getPosition().latitude, marker.getPosition().longitude)));
		startActivity(intent);
	}
	
	/**
	 * While collapsed, a marker tap starts the expansion and returns true, which skips the default
	 * camera move and info window; isMapExtended is still false right after expandMap. Once the
	 * map is expanded it returns false, so the default behaviour applies.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (!isMapExtended) {
			expandMap();
		}
		return !isMapExtended;
	}

	/**
	 * Marker for the track point picked by the last tap on the expanded map; a new tap removes it
	 * before adding the next one.
	 */
	private Marker mCurrentMarker;
	
	/**
	 * On the collapsed map a tap expands it. On the expanded map a tap puts a marker on the recent
	 * location nearest to the tap, measured with Location.distanceBetween, titled with its speed
	 * and heading and showing its time.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		if (!isMapExtended) {
			expandMap();
		} else {
			if (mCurrentMarker != null) {
				mCurrentMarker.remove();
				mCurrentMarker = null;
			}
			VehicleEventResponse closestEvent = null;
			VehicleEventListResponse eventsListResponse =  vehicleResponse.getRecentLocations();
			if(eventsListResponse != null && eventsListResponse.getVehicleEvents().size() > 0)
			{
				List<VehicleEventResponse> eventsList = eventsListResponse.getVehicleEvents();
				float distanceAux;
				float currentDistance;
				// Every pass of the outer loop runs the same search over the whole list, so the
				// result is the event nearest to the tap; on equal distances the earlier event is
				// kept.
				for(int i=0; i <eventsList.size(); i++)
				{
					currentDistance = Float.MAX_VALUE;
					float[] distance = new float[1];
					for (VehicleEventResponse event : eventsList) {
						Location.distanceBetween(latLng.latitude, latLng.longitude, event.getLatitude(), event.getLongitude(), distance);
						distanceAux = distance[0];
						if (distanceAux < currentDistance) {
							currentDistance = distanceAux;
							closestEvent = event;
						}
					}
				}
				
				if (closestEvent != null) {
					
					String text = getString(R.string.messageInfoBalloon, 
							FormatUtils.formatVelocity(getActivity(), closestEvent.getKph().doubleValue(), 
									R.string.number_mph, R.string.number_kph), 
									closestEvent.getHeading().name());
					
					mCurrentMarker = getGoogleMap().addMarker(new MarkerOptions()
					.title(text)
					.snippet(FormatUtils.formatDate(closestEvent.getEventTime()))
					.position(new LatLng(closestEvent.getLatitude(), closestEvent.getLongitude()))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.common_icon_pushpin)));
					
					mCurrentMarker.showInfoWindow();
				}
			}
			
		}
	}

	/**
	 * Does nothing once detached. Removing before posting keeps at most one reload pending, so
	 * calls from results and from tab selection do not stack polls.
	 */
	private void startPolling() {
		if(isAdded())
		{
			if (mUpdateHandler == null) {
				mUpdateHandler = new Handler();
				mUpdateRunnable = new Runnable() {
					@Override
					public void run() {
						reload(false);
					}
				};
			}
			
			stopPolling();
			mUpdateHandler.postDelayed(mUpdateRunnable, pollDuration);
		}
	}

	private void stopPolling() {
		if (mUpdateHandler != null) {
			mUpdateHandler.removeCallbacks(mUpdateRunnable);
		}
	}
	
	/**
	 * Leaving the tab cancels the pending poll; selecting it again schedules one after
	 * pollDuration rather than reloading at once.
	 */
	@Override
	protected void onFragmentDeselected() {
		stopPolling();
	}

	@Override
	protected void onFragmentSelected() {
		startPolling();
	}
	
	/**
	 * Pause, stop and destroy each cancel the pending poll; onResume later starts over with a full
	 * reload.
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
	}
}
