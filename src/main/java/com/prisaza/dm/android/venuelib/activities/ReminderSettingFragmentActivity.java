/*
 * Hosts a single ReminderSettingFragment, added once under the CONTENT tag with the launching
 * intent's extras as its arguments.
 */
package com.prisaza.dm.android.venuelib.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.prisaza.dm.android.venuelib.R;
import com.prisaza.dm.android.venuelib.fragments.ReminderSettingFragment;

public class ReminderSettingFragmentActivity extends BaseAnimatedFragmentActivity {

	// Fragment Tags
	protected static final String CONTENT = "content";

	// Fragments
	protected ReminderSettingFragment mContentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reminder_setting);

		mContentFragment = (ReminderSettingFragment) getSupportFragmentManager()
				.findFragmentByTag(CONTENT);
		// After recreation the fragment manager already holds the tagged fragment, so returning
		// here avoids adding a duplicate.
		if (mContentFragment != null)
			return;

		mContentFragment = new ReminderSettingFragment();
        if (getIntent()!=null)
            mContentFragment.setArguments(getIntent().getExtras());

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.fragment_container, mContentFragment, CONTENT);
		// commitAllowingStateLoss lets the add go through even after state was saved, but such a
		// change can be lost on restore.
		transaction.commitAllowingStateLoss();
	}
}
