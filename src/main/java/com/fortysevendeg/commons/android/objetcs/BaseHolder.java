/*
 * Keeps arbitrary objects, usually views, in a string-keyed map and offers typed getters that cast
 * the stored value. It also exposes a public progress bar field.
 */
package com.fortysevendeg.commons.android.objetcs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

public class BaseHolder {

	private HashMap<String, Object> parameters = new HashMap<String, Object>();
	public ProgressBar progress = null;
	
	/**
	 * Storing under an existing key replaces the previous value.
	 */
	public void addParameter(String key, Object value){
		parameters.put(key, value);
	}
	
	public Object getParameter(String key){
		return parameters.get(key);
	}
	
	/**
	 * The typed getters return null for a missing key and throw ClassCastException when the stored
	 * object is not of the requested type.
	 */
	public TextView getTextView(String key){
		return (TextView) parameters.get(key);
	}
	
	public Button getButton(String key){
		return (Button) parameters.get(key);
	}
	
	public ImageButton getImageButton(String key){
		return (ImageButton) parameters.get(key);
	}
	
	public ImageView getImageView(String key){
		return (ImageView) parameters.get(key);
	}
	
	public LinearLayout getLinearLayout(String key){
		return (LinearLayout) parameters.get(key);
	}
	
	public RelativeLayout getRelativeLayout(String key){
		return (RelativeLayout) parameters.get(key);
	}
	
	public View getView(String key){
		return (View) parameters.get(key);
	}
	
}
