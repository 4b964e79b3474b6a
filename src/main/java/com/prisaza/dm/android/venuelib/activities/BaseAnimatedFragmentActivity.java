package com.prisaza.dm.android.venuelib.activities;

import android.os.Bundle;

import com.prisaza.dm.android.venuelib.R;

/**
 * Base of the modal secondary activities: fades in when opened and fades out when finished.
 */
public class BaseAnimatedFragmentActivity extends AbstractFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
