/*
 * Shows the tutorial layout. When a venue list item is chosen through either callback, it returns
 * RESULT_OK with no data and closes.
 */
package com.prisaza.dm.android.venuelib.activities;

import android.net.Uri;
import android.os.Bundle;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.fragments.OnVenueListItemSelectedListener;

/**
 * Shows instructions for getting started with the app.
 */

public class AppTutorialActivity extends AbstractFragmentActivity implements
		OnVenueListItemSelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_tutorial);
	}

	@Override
	public void onVenueListItemSelected(Uri uri, Bundle extras) {
		setResult(RESULT_OK, null);
		finish();
	}

	/**
	 * Gives the same result as the Uri variant, so the caller cannot tell which kind of item was
	 * chosen.
	 */
	@Override
	public void onVenueListItemSelected(Enum cat, Bundle extras) {
		setResult(RESULT_OK, null);
		finish();
	}
}
