/*
 * Signs the user in with e-mail and password through APIService. onCreate fills the e-mail field
 * with the last user who logged in, as kept by PreferencesManager. send shows a blocking spinner
 * and sends an AuthenticationRequest; on success the keyboard is hidden and RideApplication
 * chooses the next screen, on failure a dialog offers to open the password reset page. onStart and
 * onStop tell the application whether this screen is showing.
 */
package com.dorvivo.ride.android.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.api.APIService;
import com.dorvivo.ride.android.api.request.AuthenticationRequest;
import com.dorvivo.ride.android.api.response.ProfileResponse;
import com.dorvivo.ride.android.utils.PreferencesManager;

import it.restrung.rest.client.ContextAwareAPIDelegate;

/**
 * Gestisce la schermata di login con E-Mail e password.
 */
public class LoginActivity extends BaseActivity {

	private EditText editTextEmail;
	private EditText editTextPassword;
	private ProgressDialog progressDialog;

	/**
	 * Answers false to BaseActivity's passcode hook for this screen.
	 */
	@Override
	public boolean checkPasscode() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		editTextEmail = (EditText) findViewById(R.id.login_email_address);
		editTextPassword = (EditText) findViewById(R.id.login_password);

		String user = PreferencesManager.getInstance(this).getLastUserLogin();
		if(!TextUtils.isEmpty(user))
			editTextEmail.setText(user);

		findViewById(R.id.login_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.login_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		// The dialog cannot be cancelled, so the user waits for the request; both callbacks
		// dismiss it.
		progressDialog = new ProgressDialog(LoginActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.connecting));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();

		// Autentica con l'API usando i dati inseriti
		AuthenticationRequest authRequest = new AuthenticationRequest(
				editTextEmail.getText().toString(),
				editTextPassword.getText().toString());

		// The credentials delegate is cleared before the call, so authentication goes out without
		// a delegate set earlier.
		APIService.get().setApiCredentialsDelegate(null);

		APIService.get().authenticate(authRequest, new ContextAwareAPIDelegate<ProfileResponse>(LoginActivity.this,
				ProfileResponse.class) {
			@Override
			public void onResults(ProfileResponse profileResponse) {
				hideKeyboard();
				// Reindirizza in base allo stato dell'utente
				RideApplication rideApplication = (RideApplication) getApplication();
				// RideApplication decides where to go from the user's state, with this activity as
				// the starting context.
				rideApplication.redirectBasedOnUserState(LoginActivity.this, LoginActivity.this);

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onError(Throwable throwable) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// API Authentication failed. Tell user to log in again.
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle(R.string.invalidCredentials);
				builder.setMessage(R.string.forgotPassword);
				// The positive button only closes the dialog; the negative one opens the reset
				// page, whose address comes from resources, through an ACTION_VIEW intent.
				builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// nop
					}
				});
				builder.setNegativeButton(R.string.resetPassword, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent browserIntent =
								new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_page_reset_password)));
						startActivity(browserIntent);
					}
				});

				builder.show();
			}
		});
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextEmail.getWindowToken(), 0);
	}

	@Override
	protected void onStart() {
		// The flag is true only between onStart and onStop, that is while this screen is visible.
		super.onStart();
		RideApplication app = (RideApplication) getApplication();
		app.setUserIsLogging(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		RideApplication app = (RideApplication) getApplication();
		app.setUserIsLogging(false);
	}
}
