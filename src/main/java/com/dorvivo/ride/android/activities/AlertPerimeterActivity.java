/*
 * Lets the user pick an alert area on a Google map, either a circle set by a center and a
 * slider-controlled radius or a rectangle set by two draggable corner markers. Starting values
 * come from intent extras, and any coordinate pair left at zero falls back to the active vehicle's
 * last known location. Map taps, marker drags and geocoder search results write into the
 * coordinate fields, and reloadMap clears the map and redraws it from those fields. Drawing waits
 * 500 ms after onResume so the fragment has a map, and done() returns every field as extras with
 * RESULT_OK.
 */
package com.dorvivo.ride.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.response.VehicleEventResponse;
import com.dorvivo.ride.android.dialogs.AlertItemsDialog;
import com.dorvivo.ride.android.dialogs.AlertTypeDialogFragment;
import com.dorvivo.ride.android.utils.BaseLoader;
import com.dorvivo.ride.android.utils.MapUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlertPerimeterActivity extends BaseActivity implements GoogleMap.OnMapClickListener,
		GoogleMap.OnMarkerDragListener, DialogInterface.OnClickListener, AlertItemsDialog.AlertItemsDialogListener {
	private static final int MAX_RESULTS_SEARCH = 5;
	private static final int SLIDER_MIN = 0;
	private static final int SLIDER_MAX = 100;
	
	/**
	 * Radius bounds are stored as natural logs so the slider can interpolate linearly between them
	 * in log space.
	 */
	private static final double MIN_V = Math.log(CreateAlertActivity.MINIMAL_METERS);
    private static final double MAX_V = Math.log(CreateAlertActivity.MAXIMUM_METERS);
	
	/**
	 * These keys are read as input extras in onCreate and written back under the same names by
	 * done(), so the caller uses one set of names for both directions.
	 */
	public static String KEY_ALERT_PERIMETER_TYPE = "KEY_ALERT_PERIMETER_TYPE";
	public static String KEY_ALERT_PERIMETER_RADIAL_RADIUS = "KEY_ALERT_PERIMETER_RADIAL_RADIUS";
	public static String KEY_ALERT_PERIMETER_RADIAL_LATITUDE = "KEY_ALERT_PERIMETER_RADIAL_LATITUDE";
	public static String KEY_ALERT_PERIMETER_RADIAL_LONGITUDE = "KEY_ALERT_PERIMETER_RADIAL_LONGITUDE";
	public static String KEY_ALERT_PERIMETER_BOX_NE_LATITUDE = "KEY_ALERT_PERIMETER_BOX_NE_LATITUDE";
	public static String KEY_ALERT_PERIMETER_BOX_NE_LONGITUDE = "KEY_ALERT_PERIMETER_BOX_NE_LONGITUDE";
	public static String KEY_ALERT_PERIMETER_BOX_SW_LATITUDE = "KEY_ALERT_PERIMETER_BOX_SW_LATITUDE";
	public static String KEY_ALERT_PERIMETER_BOX_SW_LONGITUDE = "KEY_ALERT_PERIMETER_BOX_SW_LONGITUDE";

	private RelativeLayout llSearch;
	private EditText lblSearch;
	private LinearLayout seekBarSicks;
	private SeekBar seekBarRadial;
	private RelativeLayout llType;
	private TextView lblType;
	private Button btnDone;
	private SupportMapFragment mapFragment;

	/**
	 * Reassigned on every GEO_BOX redraw; onMarkerDrag compares the dragged marker against these
	 * two to tell which corner moved.
	 */
	private Marker startMarkerGeoBox;
	private Marker endMarkerGeoBox;
	private Polygon geoBox;
	private Circle circle;

	private int strokeColor;
	private int fillColor;
	/**
	 * Defaults used when the intent carries no type or radius: a radial perimeter at the minimal
	 * radius.
	 */
	private CreateAlertActivity.AlertGeoFenceType alertGeoFenceType = CreateAlertActivity.AlertGeoFenceType.RADIAL_PERIMETER;
	private int radiusRadial = CreateAlertActivity.MINIMAL_METERS;
	
	/**
	 * A value of exactly 0 counts as not set; onCreate replaces such pairs with the vehicle's last
	 * known location.
	 */
	private double latitudeRadial;
	private double longitudeRadial;
	private double latitudeNeBox;
	private double longitudeNeBox;
	private double latitudeSwBox;
	private double longitudeSwBox;
	/**
	 * Set only once a map is available, so initMap keeps retrying on each onResume until the
	 * listeners are registered.
	 */
	private boolean initialized = false;

	/**
	 * Kept from the last multi-result search so OnItemClick can index it in the same order as the
	 * dialog items.
	 */
	private List<Address> addresses;
	
	private BaseLoader loaderSearchCitiesTask;


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_perimeter_activity);

        strokeColor = getResources().getColor(R.color.selected_area_stroke);
		fillColor = getResources().getColor(R.color.selected_area_fill);

		// Fetched before the extras are read, because it is the fallback for every missing point.
		VehicleEventResponse lastKnown =
                APIService.get().getProfile(this).getActiveVehicle().getLastKnownLocationEvent();
		
		Bundle bundle = getIntent().getExtras();
		// With no extras, the field defaults and the last known location are used.
		if(bundle != null) {
			if(bundle.containsKey(KEY_ALERT_PERIMETER_TYPE)) {
				alertGeoFenceType = (CreateAlertActivity.AlertGeoFenceType) bundle.getSerializable(KEY_ALERT_PERIMETER_TYPE);
			}
			if(bundle.containsKey(KEY_ALERT_PERIMETER_RADIAL_RADIUS)) {
				radiusRadial = bundle.getInt(KEY_ALERT_PERIMETER_RADIAL_RADIUS);
			}
			if(bundle.containsKey(KEY_ALERT_PERIMETER_RADIAL_LATITUDE)) {
				latitudeRadial = bundle.getDouble(KEY_ALERT_PERIMETER_RADIAL_LATITUDE);
			}
			if(bundle.containsKey(KEY_ALERT_PERIMETER_RADIAL_LONGITUDE)) {
				longitudeRadial = bundle.getDouble(KEY_ALERT_PERIMETER_RADIAL_LONGITUDE);
            }
            if (bundle.containsKey(KEY_ALERT_PERIMETER_BOX_NE_LATITUDE)) {
                latitudeNeBox = bundle.getDouble(KEY_ALERT_PERIMETER_BOX_NE_LATITUDE);
            }
            if (bundle.containsKey(KEY_ALERT_PERIMETER_BOX_NE_LONGITUDE)) {
                longitudeNeBox = bundle.getDouble(KEY_ALERT_PERIMETER_BOX_NE_LONGITUDE);
            }
            if (bundle.containsKey(KEY_ALERT_PERIMETER_BOX_SW_LATITUDE)) {
                latitudeSwBox = bundle.getDouble(KEY_ALERT_PERIMETER_BOX_SW_LATITUDE);
            }
            if (bundle.containsKey(KEY_ALERT_PERIMETER_BOX_SW_LONGITUDE)) {
                longitudeSwBox = bundle.getDouble(KEY_ALERT_PERIMETER_BOX_SW_LONGITUDE);
            }
		}

        
        // If either coordinate is 0, both are replaced, so a pair with one real coordinate and one
        // zero is treated as unset.
        if(latitudeRadial == 0 || longitudeRadial == 0) {
        	latitudeRadial = lastKnown.getLatitude();
    		longitudeRadial = lastKnown.getLongitude();
        }
        
        // When both box corners fall back to the same point, reloadMap later spreads them 0.01
        // degrees apart so the box is not empty.
        if(latitudeNeBox == 0 || longitudeNeBox == 0) {
        	latitudeNeBox = lastKnown.getLatitude();
    		longitudeNeBox = lastKnown.getLongitude();
        }
        
        if(latitudeSwBox == 0 || longitudeSwBox == 0) {
        	latitudeSwBox = lastKnown.getLatitude();
    		longitudeSwBox = lastKnown.getLongitude();
        }

		btnDone = (Button) findViewById(R.id.alert_perimeter_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				done();
			}
		});
        llType = (RelativeLayout) findViewById(R.id.alert_perimeter_ll_type);
        llType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAlertTypeDialog();
			}
		});
        lblType = (TextView) findViewById(R.id.alert_perimeter_text_type);
        llSearch = (RelativeLayout) findViewById(R.id.alert_perimeter_ll_search);
        llSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        lblSearch = (EditText) findViewById(R.id.alert_perimeter_text_search);
        lblSearch.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down event of Enter starts a search, so one key press runs one
				// search; other keys return false and reach the EditText normally.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
					search();
            	    return true;
            	 }
            	 return false;
			}
		});
        
        seekBarSicks = (LinearLayout) findViewById(R.id.alert_perimeter_radial_seekbar_sicks);
        seekBarRadial = (SeekBar) findViewById(R.id.alert_perimeter_radial_seekbar);
        // The SeekBar minimum is 0, which matches SLIDER_MIN, so progress maps directly into
        // fromSliderValue.
        seekBarRadial.setMax(SLIDER_MAX);
        seekBarRadial.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Slider moves are ignored in box mode. This also runs when populateFields changes
				// the progress, so radiusRadial is rewritten from the slider's truncated position.
				if (alertGeoFenceType == CreateAlertActivity.AlertGeoFenceType.RADIAL_PERIMETER) {
                    radiusRadial = (int) fromSliderValue(progress);
					
					// The radial branch of reloadMap always refits the camera, so the view follows
					// the circle even with centerMap false.
					reloadMap(false, false);
				}
			}
		});
        findViewById(R.id.alert_perimeter_expand_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search();
			}
		});
        
        // Finishing without setResult leaves the caller with RESULT_CANCELED, so nothing chosen
        // here is returned.
        findViewById(R.id.alert_perimeter_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        // May be null if the layout has no such fragment; getGoogleMap then returns null and
        // drawing is skipped.
        mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
    }

	// The slider maps logarithmically onto the allowed radius range
	private double fromSliderValue(double value) {
        // Each slider step multiplies the radius by the same factor, (MAX/MIN)^(1/100). Progress 0
        // gives MINIMAL_METERS, 100 gives MAXIMUM_METERS, and 50 gives their geometric mean,
        // sqrt(MIN*MAX).
        double scale = (MAX_V - MIN_V) / (SLIDER_MAX - SLIDER_MIN);
        return Math.exp(MIN_V + (value - SLIDER_MIN) * scale);
    }

    /**
     * This is the inverse of fromSliderValue. The result is truncated, so a round trip can land
     * one step lower. A radius of 0 gives log(0) = -infinity, and that cast becomes
     * Integer.MIN_VALUE.
     */
    private int toSliderValue(double value) {
        double scale = (MAX_V - MIN_V) / (SLIDER_MAX - SLIDER_MIN);
        return (int) ((Math.log(value) - MIN_V) / scale + SLIDER_MIN);
    }
	
	@Override
    protected void onResume() {
		super.onResume();
		// Registers the map listeners if the map already exists; it is a no-op after the first
		// success.
		initMap();
		
		Handler handler = new Handler();
        // The fields and the map are filled in after a fixed 500 ms delay so the map fragment has
        // time to produce a map. reloadMap draws nothing while there is no map.
        handler.postDelayed(new Runnable() {
            public void run() {
            	populateFields();
        		reloadMap(true, false);
            }
        }, 500);
	}
	
	private void search() {
		// An empty query starts no loader and shows no message.
		if(!lblSearch.getText().toString().equals("")) {
			loaderSearchCitiesTask = new BaseLoader(this, new BaseLoader.BaseLoaderListener() {
				// The query text is captured when the loader is built, so later edits do not
				// change this search.
				private String text = lblSearch.getText().toString();
				private Geocoder geocoder = new Geocoder(AlertPerimeterActivity.this, Locale.getDefault());

	            public List<Address> loadInBackground(BaseLoader loader, Bundle recyclableBundle) {
					List<Address> result = new ArrayList<Address>();
					
					try {
						// Asks for at most MAX_RESULTS_SEARCH matches; any geocoder failure is
						// printed and yields an empty list, which onLoadFinished reports as no
						// locations found.
						List<Address> addresses = geocoder.getFromLocationName(text, MAX_RESULTS_SEARCH);
						for (Address address : addresses) {
							result.add(address);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return result;
	            }
	            public void onLoadFinished(BaseLoader loader, Object data) {
	            	List<Address> addresses = (List<Address>) data;
	            	
	            	// Several matches let the user choose, one match is used directly, and none
	            	// shows a toast.
	            	if (addresses.size() > 1) {
						showAddressDialog(addresses);
	            	} else if (addresses.size() == 1) {
	            		goToAddress(addresses.get(0));
	            	} else {
	            		Toast.makeText(AlertPerimeterActivity.this, R.string.noFoundLocations, Toast.LENGTH_SHORT).show();
	            	}
	            }

			});
			loaderSearchCitiesTask.execute(null);
		}
	}

	/**
	 * Moves all three points, so the chosen place is the center in either mode and switching type
	 * later keeps it.
	 */
	private void goToAddress(Address address) {
		Toast.makeText(AlertPerimeterActivity.this, address.getAddressLine(0) + " - " + address.getLocality(), Toast.LENGTH_SHORT).show();
		
		latitudeRadial = address.getLatitude();
		longitudeRadial = address.getLongitude();
		latitudeNeBox = address.getLatitude();
		longitudeNeBox = address.getLongitude();
		latitudeSwBox = address.getLatitude();
		longitudeSwBox = address.getLongitude();
		// The box corners are now equal, so this redraw spreads them 0.01 degrees each way before
		// centering with animation.
		reloadMap(true, true);
	}

	


	private void showAddressDialog(final List<Address> addresses) {
		Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
            	// Stored before the dialog opens so the index passed to OnItemClick matches this
            	// list.
            	AlertPerimeterActivity.this.addresses = addresses;
            	CharSequence[] items = new CharSequence[addresses.size()];
				for (int i = 0; i < addresses.size(); i++) {
					Address address = addresses.get(i);
					items[i] = address.getAddressLine(0) + " - " + address.getLocality();
				}
				AlertItemsDialog frag = new AlertItemsDialog();
				Bundle args = new Bundle();
				args.putInt("title", R.string.search);
				args.putCharSequenceArray(AlertItemsDialog.ITEMS_ARG_KEY, items);
				frag.setArguments(args);
				frag.show(getSupportFragmentManager(), "dialog");
            }
        });
	}
	
	private void done() {
		Intent i = new Intent();
		// Both the radial and box values are returned whatever the type, and the caller picks by
		// type.
		i.putExtra(KEY_ALERT_PERIMETER_TYPE, alertGeoFenceType);
		i.putExtra(KEY_ALERT_PERIMETER_RADIAL_RADIUS, radiusRadial);
		i.putExtra(KEY_ALERT_PERIMETER_RADIAL_LATITUDE, latitudeRadial);
		i.putExtra(KEY_ALERT_PERIMETER_RADIAL_LONGITUDE, longitudeRadial);
		i.putExtra(KEY_ALERT_PERIMETER_BOX_SW_LATITUDE, latitudeSwBox);
		i.putExtra(KEY_ALERT_PERIMETER_BOX_SW_LONGITUDE, longitudeSwBox);
		i.putExtra(KEY_ALERT_PERIMETER_BOX_NE_LATITUDE, latitudeNeBox);
		i.putExtra(KEY_ALERT_PERIMETER_BOX_NE_LONGITUDE, longitudeNeBox);
		setResult(Activity.RESULT_OK,i);
		finish();
	}

	private void populateFields() {
		if(alertGeoFenceType == CreateAlertActivity.AlertGeoFenceType.RADIAL_PERIMETER) {
			lblType.setText(R.string.radialPerimeter);
		} else if (alertGeoFenceType == CreateAlertActivity.AlertGeoFenceType.GEO_BOX) {
			lblType.setText(R.string.geoBox);
		}
		
		if (alertGeoFenceType == CreateAlertActivity.AlertGeoFenceType.RADIAL_PERIMETER) {
			seekBarSicks.setVisibility(View.VISIBLE);
			seekBarRadial.setVisibility(View.VISIBLE);
			// Converting the stored radius to a position fires the slider listener if the progress
			// changes, which rewrites radiusRadial from that position.
			seekBarRadial.setProgress(toSliderValue(radiusRadial));
        } else if (alertGeoFenceType == CreateAlertActivity.AlertGeoFenceType.GEO_BOX) {
			seekBarRadial.setVisibility(View.GONE);
			seekBarSicks.setVisibility(View.GONE);
		}
	}

	private void initMap() {
		if(!initialized) {
			if (getGoogleMap() != null) {
				getGoogleMap().setOnMapClickListener(this);
				getGoogleMap().setOnMarkerDragListener(this);
				getGoogleMap().getUiSettings().setZoomControlsEnabled(false);
				getGoogleMap().getUiSettings().setAllGesturesEnabled(true);
				initialized = true;
			}
		}
	}
	
	private GoogleMap getGoogleMap() {
		GoogleMap googleMap = null;
		if(mapFragment != null) {
			// getMap returns null until the fragment's map is ready, which is why callers check
			// for null.
			googleMap = mapFragment.getMap();
		}
		return googleMap;
	}

	private void reloadMap(final boolean centerMap, boolean animate) {
		if (getGoogleMap() == null) {
			return;
		}
		// Clearing removes every shape and marker, so each call rebuilds the whole drawing from
		// the fields and reassigns the marker and polygon references.
		getGoogleMap().clear();
		
		if (alertGeoFenceType == CreateAlertActivity.AlertGeoFenceType.GEO_BOX) {
			// We need two different latitude and longitude
			if (latitudeSwBox == latitudeNeBox) {
				// Example: both latitudes at 45.0 become SW 44.99 and NE 45.01. The fields
				// themselves change, so done() returns the widened values.
				latitudeSwBox -= 0.01;
				latitudeNeBox += 0.01;
			}
            if (longitudeSwBox == longitudeNeBox) {
            	longitudeSwBox -= 0.01;
            	longitudeNeBox += 0.01;
			}
			
			LatLng startGeoPoint = new LatLng(latitudeSwBox, longitudeSwBox);
			LatLng endGeoPoint = new LatLng(latitudeNeBox, longitudeNeBox);
			geoBox = getGoogleMap().addPolygon(new PolygonOptions()
					.addAll(MapUtils.getRectangle(startGeoPoint, endGeoPoint))
					.fillColor(fillColor)
					.strokeColor(strokeColor)
					.strokeWidth(3));
			// The start marker sits on the SW fields and the end marker on the NE fields. Dragging
			// does not keep them in that orientation.
			startMarkerGeoBox = getGoogleMap().addMarker(new MarkerOptions().position(startGeoPoint)
					.draggable(true)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.common_icon_pushpin)));
			endMarkerGeoBox = getGoogleMap().addMarker(new MarkerOptions().position(endGeoPoint)
					.draggable(true)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.common_icon_pushpin)));
			// Drags pass false here, so the camera stays put while the user is editing the box.
			if (centerMap) {
				setBetterZoom(animate, startGeoPoint, endGeoPoint);
			}
				    
		} else {
			LatLng location = new LatLng(latitudeRadial, longitudeRadial);

			circle = getGoogleMap().addCircle(new CircleOptions()
					.center(location)
					.strokeWidth(3)
				    .radius(radiusRadial)
				    .strokeColor(strokeColor)
				    .fillColor(fillColor));
                    
                    // This ignores centerMap and animate. The four points lie at the radius
                    // distance due north, east, south and west of the center, so the bounds
                    // enclose the circle.
                    setBetterZoom(true,
                    		SphericalUtil.computeOffset(location, radiusRadial, 0),
                    		SphericalUtil.computeOffset(location, radiusRadial, 90),
                    		SphericalUtil.computeOffset(location, radiusRadial, 180),
                    		SphericalUtil.computeOffset(location, radiusRadial, 270));
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setBetterZoom(final boolean animate, LatLng... pointsZoom) {
        // newLatLngBounds throws IllegalStateException when the map view has no size yet. The
        // catch below then retries once on the next layout pass.
        LatLngBounds.Builder boundsZoom = new LatLngBounds.Builder();
        for (LatLng point : pointsZoom) {
        	boundsZoom.include(point);
		}
        try {
			animateMap(boundsZoom.build(), animate);
        } catch (IllegalStateException e) {
            // The map has not yet layed out as it has yet to be actually inflated
            // onto the view. Camera update cannot be performed on a map with size zero.
            // Therefor register an on global listener that waits for the map to be layed out.
			final LatLngBounds.Builder boundsZoomFinal = boundsZoom;
            final View mapView = mapFragment.getView();

            if (mapView.getViewTreeObserver().isAlive()) {
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @SuppressLint("NewApi")
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself first so the camera moves only on
                                // the first layout pass.
                                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                animateMap(boundsZoomFinal.build(), animate);
                            }
                        });
            }
        }
    }

	private void animateMap(LatLngBounds bounds, boolean animated) {
		if (animated) {
			// The bounds are padded by 50 pixels on each side so shapes at the edges stay visible.
			getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
		} else {
			getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
		}
	}
	
	/**
	 * The chosen index comes back through onClick(DialogInterface, int), which maps 0 to radial
	 * and 1 to box.
	 */
	public void showAlertTypeDialog() {
		AlertTypeDialogFragment frag = new AlertTypeDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", R.string.type);
		frag.setArguments(args);
		frag.show(getSupportFragmentManager(), "dialog");
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Taps are ignored in box mode, where corners move only by dragging the markers.
		if (alertGeoFenceType == CreateAlertActivity.AlertGeoFenceType.RADIAL_PERIMETER) {
			latitudeRadial = latLng.latitude;
			longitudeRadial = latLng.longitude;
			reloadMap(true, true);
		}
	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	@Override
	public void onMarkerDrag(Marker marker) {
		// The polygon is updated in place during the drag instead of through reloadMap, which
		// would clear the map and replace the marker being dragged.
		if (alertGeoFenceType == CreateAlertActivity.AlertGeoFenceType.GEO_BOX) {
			if(marker.equals(startMarkerGeoBox)) {
				latitudeSwBox = marker.getPosition().latitude;
				longitudeSwBox = marker.getPosition().longitude;
			}
			
			if(marker.equals(endMarkerGeoBox)) {
				latitudeNeBox = marker.getPosition().latitude;
				longitudeNeBox = marker.getPosition().longitude;
			}
			// Uses both markers' live positions, so the shape follows the finger even for the
			// corner not being dragged.
			geoBox.setPoints(MapUtils.getRectangle(startMarkerGeoBox.getPosition(), endMarkerGeoBox.getPosition()));
			geoBox.setFillColor(fillColor);
			geoBox.setStrokeColor(strokeColor);
		}
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		if (alertGeoFenceType == CreateAlertActivity.AlertGeoFenceType.GEO_BOX) {
			if(marker.equals(startMarkerGeoBox)) {
				latitudeSwBox = marker.getPosition().latitude;
				longitudeSwBox = marker.getPosition().longitude;
			}
			
			if(marker.equals(endMarkerGeoBox)) {
				latitudeNeBox = marker.getPosition().latitude;
				longitudeNeBox = marker.getPosition().longitude;
			}
			
			// The final position is saved and the map fully redrawn without moving the camera. If
			// the drag left both corners on one latitude or longitude, they are spread apart
			// again.
			reloadMap(false, false);
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any index other than 0 or 1 keeps the current type, but the fields and map are still
		// refreshed.
		switch(which) {
			case 0:
				alertGeoFenceType = CreateAlertActivity.AlertGeoFenceType.RADIAL_PERIMETER; 
				break;
			case 1:
				alertGeoFenceType = CreateAlertActivity.AlertGeoFenceType.GEO_BOX;
				break;
		}
		populateFields();
		reloadMap(true, false);
	}
	
	@Override
	public void OnItemClick(int which) {
		// which is the position in the dialog's item list, built in the same order as addresses.
		goToAddress(addresses.get(which));
	}

	
}
