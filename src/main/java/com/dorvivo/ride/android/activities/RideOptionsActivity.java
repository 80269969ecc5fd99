/*
 * Shows share options for one ride passed in the launching intent's extras: email, Twitter and a
 * Google Earth tour. onCreate creates the Facebook and Twitter managers first. It then wires click
 * listeners, and each builds a SocialShareRequest from string resources and the ride's title, link
 * and map image. The activity forwards lifecycle callbacks and saved state to the Facebook
 * manager, and activity results to both managers. Text from the Twitter dialog comes back through
 * onFinishEditDialog to complete that share.
 */
package com.dorvivo.ride.android.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.response.RideResponse;
import com.dorvivo.ride.android.dialogs.TwitterShareDialog;
import com.dorvivo.ride.android.utils.SharingUtils;
import com.dorvivo.ride.android.utils.social.FacebookManager;
import com.dorvivo.ride.android.utils.social.SocialShareRequest;
import com.dorvivo.ride.android.utils.social.TwitterManager;

import java.util.List;

public class RideOptionsActivity extends BaseActivity implements
		TwitterShareDialog.ShareDialogListener {

	//share resources
	private FacebookManager mFacebookManager;
	private TwitterManager mTwitterManager;

	/**
	 * Extra key under which the launching intent stores a serializable RideResponse; without it,
	 * none of the three share rows get a click listener.
	 */
	public static final String RIDE_ID_BUNDLE_KEY = "com.dorvivo.ride.android.activities:RIDE_ID_BUNDLE_KEY";

	public static final String GOOGLE_EARTH_PACKAGE = "com.google.earth"; 
	private static final String GOOGLE_EARTH_CLASS = GOOGLE_EARTH_PACKAGE + ".EarthActivity"; 
	public static final String GOOGLE_EARTH_KML_MIME_TYPE = "application/vnd.google-earth.kml+xml";

	private RideResponse currentRide;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ride_options_activity);
		
		// Social Media Manager for Facebook
		mFacebookManager = new FacebookManager(this);
		// The manager receives the same bundle that onSaveInstanceState filled through it, so it
		// can restore its own state after recreation.
		mFacebookManager.onCreate(savedInstanceState);
		//Twitter
		mTwitterManager = new TwitterManager(this);

		ImageButton btnClose = (ImageButton) findViewById(R.id.ride_options_close);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Bundle bundle = getIntent().getExtras();
		if(bundle.containsKey(RIDE_ID_BUNDLE_KEY)) {

			// Every listener below reads currentRide when clicked, so it is assigned before any of
			// them is attached.
			currentRide = (RideResponse) bundle.getSerializable(RIDE_ID_BUNDLE_KEY);

			
			LinearLayout shareEmail = (LinearLayout) findViewById(R.id.ride_options_share_email);
			shareEmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//create request
					SocialShareRequest request = new SocialShareRequest(getString(R.string.social_share_title),
							getString(R.string.social_share_email_body),
							currentRide.getTitle(),
							currentRide.getLink(),
							currentRide.getMapImageUrl());
					SharingUtils.shareViaEmail(RideOptionsActivity.this, request);
				}
			});
			
			LinearLayout shareTwitter = (LinearLayout) findViewById(R.id.ride_options_share_twitter);
			shareTwitter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//create request
					SocialShareRequest request = new SocialShareRequest(getString(R.string.social_share_title),
							getString(R.string.social_share_description_twitter),
							currentRide.getTitle(),
							currentRide.getLink(),
							currentRide.getMapImageUrl());
					mTwitterManager.share(request);
				}
			});

			LinearLayout shareGoogleEarth = (LinearLayout) findViewById(R.id.ride_options_share_google_earth);

			shareGoogleEarth.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if(isGoogleEarthInstalled()) {
						
						// The KML address is derived from the ride's long link: for example
						// .../ridedetail/42 becomes .../ridetour/42/tour.kml, and replace changes
						// every occurrence of ridedetail, not just the first.
						String kmlSource = currentRide.getLinkLong().replace("ridedetail", "ridetour")+"/tour.kml";
						
						// Names the Google Earth activity explicitly instead of letting the system
						// pick a handler for the KML MIME type.
						Intent googleEarth = new Intent()
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
								.setClassName(GOOGLE_EARTH_PACKAGE, GOOGLE_EARTH_CLASS)
								.setDataAndType(Uri.parse(kmlSource), GOOGLE_EARTH_KML_MIME_TYPE);

						startActivity(googleEarth);

					} else {

						try {
							startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + GOOGLE_EARTH_PACKAGE ) ) ); // Opens Google Play on Google Earth's page.
						} catch( ActivityNotFoundException e ) {
							startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/apps/details?id=" + GOOGLE_EARTH_PACKAGE ) ) ); // Fallback, open Google Play in web browser.
						}
					}
				}
			});

		} 


	}

	/**
	 * Scans every installed application for the Google Earth package name and stops at the first
	 * match; returns false when the list holds no match.
	 */
	public boolean isGoogleEarthInstalled() {
		PackageManager packageManager = getPackageManager();
		List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(0);

		boolean isInstalled = false;

		for( ApplicationInfo packageInfo : installedApplications ) {
			if( packageInfo.packageName.equals( GOOGLE_EARTH_PACKAGE ) ) {
				isInstalled = true;
				break;
			}
		}
		return isInstalled;
	}


	// Facebook handler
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	    mFacebookManager.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both managers in this order, whatever the requestCode.
		mTwitterManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mFacebookManager.onSaveInstanceState(outState);
	}

	/**
	 * Called by TwitterShareDialog with the user's edited text; the text and the original request
	 * go back to the Twitter manager to finish the share that mTwitterManager.share began.
	 */
	@Override
	public void onFinishEditDialog(String inputText, SocialShareRequest request) {
		mTwitterManager.finishShare(inputText, request);
	}
}
