/*
 * Shows a splash layout for a time set in resources, and may then ask an authenticated user to
 * rate the app before RideApplication takes over navigation. A delayed handler message carries
 * control from onCreate to promptForRatingIfNecessary. That method reads the run count and the
 * voted flag from PreferencesManager. Every path ends in nextScreen except the rate button, which
 * opens the store and finishes the activity.
 */
package com.dorvivo.ride.android.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.utils.PreferencesManager;

public class SplashActivity extends BaseActivity {

	
	/**
	 * The only message type the handler acts on; removeMessages uses this same value to cancel it.
	 */
	private static final int SPLASH_FINISH = 0;
	
	@Override
	public boolean checkPasscode() {
		return false;
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * handleMessage runs on the UI thread where a dialog can be shown.
	 */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
				case SPLASH_FINISH:
					promptForRatingIfNecessary();
					break;

				default:
					break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_activity);

		Message msg = new Message();
		msg.what = SPLASH_FINISH;
		// Delay comes from resources; pressing back or the activity's destruction removes this
		// message so the rating prompt and redirect never run.
		splashHandler.sendMessageDelayed(msg, getResources().getInteger(R.integer.splash_screen_time));
		
	}

	@Override
	protected void onDestroy() {
		// A recreated splash (e.g. after a rotation) posts its own message.
		splashHandler.removeMessages(SPLASH_FINISH);
		super.onDestroy();
	}

	private void promptForRatingIfNecessary() {
		
		int countUsesApplication = PreferencesManager.getInstance(this).getApplicationRunCount();
		
		if(APIService.get().isAuthenticated()) {
			
			// The count must strictly exceed rateCount: with rateCount 5, the dialog first appears
			// when the stored count is 6. The count only grows in the no-rating branch below.
			if (countUsesApplication > getResources().getInteger(R.integer.rateCount) && !PreferencesManager.getInstance(this).getApplicationVoted()) {
				
				// Not cancelable, so the user must press one of the three buttons, and each button
				// decides how navigation continues.
				new AlertDialog.Builder(this)
					.setTitle(getString(R.string.appName))
					.setMessage(getString(R.string.voteMessage))
					.setPositiveButton(getString(R.string.vote), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							PreferencesManager.getInstance(SplashActivity.this).setApplicationVoted();

							String link = "market://details?id=" + getPackageName();
							Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link));
							// Without an app store, the store's web page opens instead.
							try {
								startActivity(i);
							} catch (ActivityNotFoundException e) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
							}
							finish();

						}
					})
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							// Cancel sets the voted flag just as the rate button does, so later
							// launches skip both the prompt and the count increment.
							PreferencesManager.getInstance(SplashActivity.this).setApplicationVoted();
							nextScreen();
						}
					})
					.setNeutralButton(getString(R.string.later), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Later resets the run count instead of setting the voted flag, so the
							// prompt can appear again after more counted runs.
							PreferencesManager.getInstance(SplashActivity.this).resetCountRunApplication();
							nextScreen();
						}
					})
					.setCancelable(false)
					.show();
			}
			// No rating
			else if (!PreferencesManager.getInstance(this).getApplicationVoted()) {
				//increment run count
				PreferencesManager.getInstance(this).incrementApplicationRunCount();
				nextScreen();
			}
			// Already voted
			else {
				nextScreen();
			}	
		} else {
			nextScreen();
		}
	}

	private void nextScreen() {
		
		RideApplication rideApplication = ((RideApplication) getApplication());
		// RideApplication picks the next screen from the user's state.
		rideApplication.redirectBasedOnUserState(SplashActivity.this, this);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

		// Only the key-down of back cancels the pending message; the event is still passed on to
		// the superclass.
		if( ((keyEvent.getAction() == KeyEvent.ACTION_DOWN ) && ( keyCode == KeyEvent.KEYCODE_BACK ) )) {
			
			splashHandler.removeMessages(SPLASH_FINISH);
		}

		return super.onKeyDown(keyCode, keyEvent);
	}
}
