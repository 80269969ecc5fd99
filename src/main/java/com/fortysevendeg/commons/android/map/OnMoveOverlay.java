/*
 * Detects when the map stops scrolling after a touch. ACTION_DOWN clears the moving flag, and
 * ACTION_UP sets it when the geo point under the top-left pixel differs from the one last recorded
 * by draw. Each non-shadow draw then compares that point with the previous draw's; once it stops
 * changing, draw clears the flag and fires OnMapMovingFinished.
 */
package com.fortysevendeg.commons.android.map;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public class OnMoveOverlay extends Overlay {
	public interface OnMapMovingFinishedEvent{
		public void OnMapMovingFinished();
	}
	
	private GeoPoint lastDownLatLon = null;
	private GeoPoint currLatLon = null;
	/**
	 * Starts at (0,0) and is updated only in draw, so an ACTION_UP over a map whose top-left point
	 * is unchanged does not start tracking.
	 */
	private GeoPoint lastLatLon = new GeoPoint(0, 0);
	private OnMapMovingFinishedEvent onMapMovingFinishedEvent;
	protected boolean mapMoving = false;
	
	public void setOnMapMovingFinishedEvent(OnMapMovingFinishedEvent onMapMovingFinishedEvent) {
		this.onMapMovingFinishedEvent = onMapMovingFinishedEvent;
	}

	public boolean isMapMoving() {
		return mapMoving;
	}

	@Override
	public boolean onTouchEvent (MotionEvent ev, MapView mapView){
		super.onTouchEvent(ev, mapView);
		if(ev.getAction() == MotionEvent.ACTION_UP){
			currLatLon = mapView.getProjection().fromPixels(0, 0);
			if(!currLatLon.equals(lastLatLon)){
				mapMoving = true;
			}
		}
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			mapMoving = false;
			lastDownLatLon = mapView.getProjection().fromPixels(0, 0);
		}
		// Returning false leaves the touch for the MapView and other overlays to handle.
		return false;
	}
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow){
		// The shadow pass is skipped so the check runs once per frame.
		if (!shadow) {
			if(mapMoving){
				// the map has stopped once its top-left point no longer changes between draws
				currLatLon = mapView.getProjection().fromPixels(0, 0);
				if(currLatLon.equals(lastLatLon)){
					mapMoving = false;
					if(onMapMovingFinishedEvent!=null){
						onMapMovingFinishedEvent.OnMapMovingFinished();
					}
				}else{
					lastLatLon = currLatLon;
				}
			}
		}
	}
}
