/*
 * Shows full screen the image whose address arrives in the extras, loaded through ImageUtils with
 * a loading drawable as placeholder. Without the extra, or with an empty value, the activity
 * finishes at once.
 */
package com.dorvivo.ride.android.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvivo.ride.android.R;
import com.dorvivo.ride.android.utils.ImageUtils;

/**
 * Activity per la visualizzazione di un'immagine a tutto schermo.
 */
public class ImageViewActivity extends BaseActivity {
	public static final String KEY_EXTRAS_URL_IMAGE = "url_image";

	private ImageView img;
	private String link = "";

	/**
	 * A tap anywhere on the image closes the activity.
	 */
	private View.OnClickListener click_btnImg = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_view_activity);

			//Recupero il path dell'immagine dall'intent
		Bundle extras = getIntent().getExtras();
		if(extras != null)
			if(extras.containsKey(KEY_EXTRAS_URL_IMAGE))
				link = extras.getString(KEY_EXTRAS_URL_IMAGE);

		if(!link.equals("")) {
			img = (ImageView) findViewById(R.id.image_view_activity_img);

			// A mostly opaque black backdrop behind the image.
			img.setBackgroundColor(Color.parseColor("#cc000000"));
			img.setOnClickListener(click_btnImg);
			ImageUtils.getInstance().setImagePreset(img, link, R.drawable.common_loading128);
		}
		else
			finish();
	}

}
