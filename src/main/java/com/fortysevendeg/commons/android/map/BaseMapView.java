/*
 * A MapView that always carries an OnMoveOverlay and, when built with useMyLocation, a location
 * overlay whose fixes are cached and forwarded to an OnMapListener. An optional button switches
 * the map into a fixed mode in which each new fix animates the map to that fix, and a drag leaves
 * that mode. The button shows the compass image while fixed and the my-location image otherwise.
 * Overlay methods act only when useMyLocation was set, because myLocOverlay is created only then.
 */
package com.fortysevendeg.commons.android.map;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fortysevendeg.commons.android.utils.GeoLocationUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

public class BaseMapView extends MapView implements OnMoveOverlay.OnMapMovingFinishedEvent {
	
	public interface OnMapListener{
		public void onLocationChanged(Location loc);
		public void onMyLocationClick();
	}
	
	private ImageButton buttonMyLocation;
	private OnMapListener onMapListener;
	private OnMoveOverlay onMoveOverlay;
	private OnMoveOverlay.OnMapMovingFinishedEvent onMapMovingFinishedEvent = null;
	private myLocationOverlay myLocOverlay;
	private int resImageCompass;
	private int resImageMyLocation;
	/**
	 * Set once in init; it guards every use of myLocOverlay.
	 */
	private boolean useMyLocation = false;
	private Location myLocation = null;
	private boolean hasButtonMyLocation = false;
	/**
	 * While true, each location update re-centres the map on the new fix.
	 */
	private boolean fixedMyLocation = false;

	public BaseMapView(Context context, String apiKey) {
		super(context, apiKey);
		init(context, false);
	}
	
	public BaseMapView(Context context, String apiKey, boolean useMyLocation) {
		super(context, apiKey);
		init(context, useMyLocation);
	}
	
	private void init(Context context, boolean useMyLocation) {
		onMoveOverlay = new OnMoveOverlay();
		onMoveOverlay.setOnMapMovingFinishedEvent(this);
		this.getOverlays().add(onMoveOverlay);
		this.useMyLocation = useMyLocation;
		if (useMyLocation) {
			myLocOverlay = new myLocationOverlay(context, this);
			this.getOverlays().add(myLocOverlay);
		}
	}

	public void addViewCurrentLocation(int resImageCompass, int resImageMyLocation) {
		addViewCurrentLocation(resImageCompass, resImageMyLocation, false);
	}
	
	public void addViewCurrentLocation(int resImageCompass, int resImageMyLocation, boolean fixed){
		// Only the first call builds the button; later calls are ignored, including any new images
		// they pass.
		if (!hasButtonMyLocation) {
			fixedMyLocation = fixed;
			hasButtonMyLocation = true;
			this.resImageCompass = resImageCompass;
			this.resImageMyLocation = resImageMyLocation;
			LinearLayout l = new LinearLayout(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			// The width is forced to the screen width so that right gravity places the button at
			// the screen's right edge.
			lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
			l.setLayoutParams(lp);
			l.setGravity(Gravity.RIGHT);
			l.setPadding(5,5,5,5);
			buttonMyLocation = new ImageButton(getContext());
			if (fixed) {
				buttonMyLocation.setImageResource(resImageCompass);
			}else{
				buttonMyLocation.setImageResource(resImageMyLocation);
			}
			buttonMyLocation.setBackgroundColor(Color.TRANSPARENT);
			buttonMyLocation.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (onMapListener!=null) {
						onMapListener.onMyLocationClick();
					}
					// A click animates to the cached fix, if there is one, then starts fixed mode
					// so that later fixes keep the map centred.
					moveLastLocation();
					fixedMyLocation();
				}
			});
			l.addView(buttonMyLocation);
			addView(l);
		}
	}
	
	/**
	 * Precondition: addViewCurrentLocation must have run first, since buttonMyLocation is used
	 * here without a null check.
	 */
	public void fixedMyLocation(){
		fixedMyLocation = true;
		buttonMyLocation.setImageResource(resImageCompass);
	}
	
	/**
	 * With no button, only the flag changes.
	 */
	public void unFixedMyLocation(){
		fixedMyLocation = false;
		if (buttonMyLocation!=null) {
			buttonMyLocation.setImageResource(resImageMyLocation);
		}
	}

	public void enableMyLocation(){
		if (useMyLocation) {
			myLocOverlay.enableMyLocation();
		}
	}
	
	public void disableMyLocation(){
		if (useMyLocation) {
			myLocOverlay.disableMyLocation();
		}
	}
	
	public void enableCompass(){
		if (useMyLocation) {
			myLocOverlay.enableCompass();
		}
	}
	
	public void disableCompass(){
		if (useMyLocation) {
			myLocOverlay.disableCompass();
		}
	}
	
	public Location getLastLocation(){
		return myLocation;
	}
	
	public void setOnMapListener(OnMapListener onMapListener) {
		this.onMapListener = onMapListener;
	}
	
	@Override
	public void OnMapMovingFinished() {
		if (onMapMovingFinishedEvent!=null) {
			onMapMovingFinishedEvent.OnMapMovingFinished();
		}
	}

	/**
	 * Inner, non-static class so its callback can update the outer view's cached location and
	 * reach its listener.
	 */
	public class myLocationOverlay extends MyLocationOverlay {
		
		public myLocationOverlay(Context context, MapView mapView) {
            super(context, mapView);
        }
		
		@Override
		public void onLocationChanged(Location loc) {
			super.onLocationChanged(loc);
			// The fix is cached before the listener is notified, so getLastLocation and
			// moveLastLocation already see it inside the callback.
			myLocation = loc;
			if (onMapListener!=null) {
				onMapListener.onLocationChanged(loc);
			}
			if (fixedMyLocation) {
				moveLastLocation();
			}
		}
	}
	
	public void runOnFirstFix(Runnable runnable){
		if (useMyLocation) {
			myLocOverlay.runOnFirstFix(runnable);
		}
	}

	public boolean isUseMyLocation() {
		return useMyLocation;
	}
	
	/**
	 * Clearing removes the move detector and the location overlay too, so both are added back in
	 * their construction order.
	 */
	public void clearOverlays(){
		getOverlays().clear();
		getOverlays().add(onMoveOverlay);
		if (useMyLocation) {
			getOverlays().add(myLocOverlay);
		}
	}
	
	public void moveMap(GeoPoint point){
		this.getController().animateTo(point);
	}
	
	public void moveMap(Location loc){
		this.getController().animateTo(GeoLocationUtils.Location2Geopoint(loc));
	}
	
	public void moveLastLocation(){
		if (myLocation!=null) {
			this.getController().animateTo(GeoLocationUtils.Location2Geopoint(myLocation));
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Any drag ends fixed mode, so a later fix does not pull the map away from where the user
		// scrolled.
		if (motionEvent.getAction()==MotionEvent.ACTION_MOVE) {
			unFixedMyLocation();
		}
		boolean ret = false;
		// An IllegalArgumentException thrown by the map's own touch handling is swallowed, and the
		// event is reported as not handled.
		try {
			ret = super.onTouchEvent(motionEvent);
		} catch (IllegalArgumentException e) {
			
		}
		return ret;
	}
}
