/*
 * Runs a swipeable series of onboarding pages with an icon indicator, plus Done and FAQ buttons.
 * The number of pages follows the length of a string-array resource. How Done behaves depends on
 * an intent flag. When the screen is opened from settings, Done just closes it. Otherwise Done
 * records that onboarding is complete and hands control to the application to redirect the user.
 */
package com.dorvivo.ride.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.fragments.onboarding.OnboardingFragment;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

public class OnboardingActivity extends FragmentActivity {
	/**
	 * When this boolean extra is true, Done only closes the screen, and the onboarding-completed
	 * preference is not written.
	 */
	public static final String KEY_OPENED_FROM_SETTINGS = "KEY_OPENED_FROM_SETTINGS";

	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private IconPageIndicator mIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onboarding_activity);


		boolean fromSettings = false;
		if (this.getIntent().getExtras() != null) {
			if (this.getIntent().getExtras().containsKey(KEY_OPENED_FROM_SETTINGS)){
				fromSettings = this.getIntent().getBooleanExtra(KEY_OPENED_FROM_SETTINGS, false);
			}
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);

		mIndicator = (IconPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		// The flag is copied into a final local so the anonymous click listener can capture it.
		final boolean finalFromSettings = fromSettings;
		Button btnDone = (Button) findViewById(R.id.onboarding_done_button);
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (finalFromSettings) {
					OnboardingActivity.this.finish();
				} else {
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(OnboardingActivity.this).edit();
					// commit writes the flag synchronously, so it is stored before the application
					// decides where to redirect.
					editor.putBoolean("prf_onboarding_completed", true);
					editor.commit();
					RideApplication app = (RideApplication)OnboardingActivity.this.getApplication();
					app.redirectBasedOnUserState(OnboardingActivity.this, OnboardingActivity.this);
				}
			}

		});

		Button btnFaq = (Button) findViewById(R.id.onboarding_faq_button);
		btnFaq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The FAQ address comes from a string resource and is opened with ACTION_VIEW,
				// which leaves it to whatever app handles that link.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_faq_page)));
				startActivity(i);
			}

		});
	}

	@Override
	public void onBackPressed() {
		// Back moves one page to the left; only on the first page does it fall through to the
		// default behaviour.
		if (mPager.getCurrentItem() == 0) {
			super.onBackPressed();
		} else {
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		}
	}

	private class OnboardingPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

		public OnboardingPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return OnboardingFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// The page count comes from the onboarding_title array; for example, four titles give
			// pages 0 to 3, and each one is built by OnboardingFragment.newInstance(position).
			return OnboardingActivity.this.getResources().getStringArray(R.array.onboarding_title).length;
		}

		@Override
		public int getIconResId(int index) {
			// Every page uses the same indicator icon.
			return R.drawable.common_icon_indicator;
		}
	}
}
