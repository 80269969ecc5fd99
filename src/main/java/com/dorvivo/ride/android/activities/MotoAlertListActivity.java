/*
 * Shows the alerts of a motorbike in a MotoAlertsFragment and opens CreateAlertActivity to add
 * one. The extras this activity receives go unchanged to both the fragment and the create screen.
 * Results coming back from the create screen are passed on to the fragment, found by its tag.
 */
package com.dorvivo.ride.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.fragments.moto.MotoAlertsFragment;

/**
 * Gestisce la lista degli Alert di una moto.
 *
 */
public class MotoAlertListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moto_alert_list_activity);

		findViewById(R.id.moto_alerts_back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.moto_alerts_create_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MotoAlertListActivity.this, CreateAlertActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtras(MotoAlertListActivity.this.getIntent().getExtras());
				startActivityForResult(intent, 1);
			}
		});

		// On a restore the fragment manager brings back the fragment added earlier, so adding it
		// again would stack a second copy.
		if(findViewById(R.id.moto_alerts_fragment_container) != null) {
			// Return if we are being restored from a previous state
			if (savedInstanceState != null)
				return;

			MotoAlertsFragment fragment = new MotoAlertsFragment();
			fragment.setArguments(getIntent().getExtras());

			getSupportFragmentManager().beginTransaction().
					add(R.id.moto_alerts_fragment_container, fragment, "moto_alerts_fragment").
					commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The tag must match the one used when the fragment was added.
		getSupportFragmentManager().findFragmentByTag("moto_alerts_fragment")
				.onActivityResult(requestCode, resultCode, data);
	}
}
