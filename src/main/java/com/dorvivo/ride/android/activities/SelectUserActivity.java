/*
 * Entry screen where a user chooses to create an account, log in, or sign in with Facebook.
 * onCreate creates the Facebook manager, gives it a link-status callback, and later passes it
 * lifecycle events, saved state and activity results. When the callback reports a linked account,
 * the screen opens MainActivity. When no account exists, it opens CreateAccountActivity filled in
 * from the authentication request. Both outcomes finish this screen, and checkPasscode returns
 * false here.
 */
package com.dorvivo.ride.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.request.AuthenticationRequest;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.utils.social.BaseSocialManager;
import com.dorvivo.ride.android.utils.social.FacebookManager;

public class SelectUserActivity extends BaseActivity {

	//share resources
	private FacebookManager mFacebookManager;
	
	@Override
	public boolean checkPasscode() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_user_activity);

		mFacebookManager = new FacebookManager(this);
		mFacebookManager.onCreate(savedInstanceState);
		// Set before the Facebook button gets its listener, so any authorization started from that
		// button already has a callback to report to.
		mFacebookManager.setRideLinkStatusCallback(mRideLinkStatusCallback);
		
		findViewById(R.id.select_user_create_account).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SelectUserActivity.this, CreateAccountActivity.class);
				startActivity(i);
			}
		});


	    findViewById(R.id.select_user_existing_user).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(SelectUserActivity.this, LoginActivity.class);
				startActivity(i);
			}
		});

		findViewById(R.id.select_user_facebook).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFacebookManager.authorize();
			}
		});
	

	}

	@Override
	protected void onResume() {

		// On each resume, an ordered broadcast goes out with the ACTION_VIEW action and a
		// KEY_CLOSE_ALL extra of "0". This happens before the superclass and the Facebook manager
		// resume.
		Intent closeAll = new Intent( Intent.ACTION_VIEW );
		closeAll.putExtra( "KEY_CLOSE_ALL", "0" );
		this.sendOrderedBroadcast(closeAll, null);
		
		super.onResume();
		
		mFacebookManager.onResume();
	}

	// Facebook handler
	@Override
	protected void onPause() {
		super.onPause();
		mFacebookManager.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFacebookManager.onDestroy();
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mFacebookManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mFacebookManager.onSaveInstanceState(outState);
	}
	
	/**
	 * The field initializer runs when the activity is constructed, before onCreate, so this
	 * callback already exists when it is passed to setRideLinkStatusCallback.
	 */
	private BaseSocialManager.RideLinkStatusCallback mRideLinkStatusCallback = new BaseSocialManager.RideLinkStatusCallback() {
		
		@Override
		public void onRideAccountLinked(ProfileResponse profile) {
			Intent i = new Intent(SelectUserActivity.this, MainActivity.class);
			startActivity(i);
			finish();
		}
		
		@Override
		public void onRideAccountDisconnected(ProfileResponse profile) {
			//nothing
		}

		@Override
		public void onRideAccountDoesntExist(AuthenticationRequest request) {
			Intent i = new Intent(SelectUserActivity.this, CreateAccountActivity.class);
			// The name, email, platform, id and token from the failed authentication request
			// become extras, so the account form starts with the Facebook identity.
			i.putExtra(CreateAccountActivity.KEY_EXTRAS_NAME, request.getThirdPartyName());
			i.putExtra(CreateAccountActivity.KEY_EXTRAS_EMAIL, request.getUserName());
			
			i.putExtra(CreateAccountActivity.KEY_EXTRAS_PLATFORM, request.getPlatform());
			i.putExtra(CreateAccountActivity.KEY_EXTRAS_FACEBOOK_ID, request.getThirdPartyId());
			i.putExtra(CreateAccountActivity.KEY_EXTRAS_FACEBOOK_TOKEN, request.getToken()); //should = the Facebook token
			
			startActivity(i);
			// Finishing after starting the next screen means back from there does not return to
			// this chooser.
			finish();
		}
	};
}
