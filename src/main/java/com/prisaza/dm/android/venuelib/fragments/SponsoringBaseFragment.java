/*
 * Base for sponsoring screens hosted by SponsoringFragmentActivity. On every resume it copies the
 * TITLE_TEXT argument into the activity's title view.
 */
package com.prisaza.dm.android.venuelib.fragments;

import com.prisaza.dm.android.venuelib.activities.SponsoringFragmentActivity;

public class SponsoringBaseFragment extends AbstractFragment {
	public static final String TITLE_TEXT = "sponsoring_title_text";

	/**
	 * Throws ClassCastException when the fragment is attached to any other activity type.
	 */
	protected SponsoringFragmentActivity getParentActivity() {
		return (SponsoringFragmentActivity) getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();

		getParentActivity().getTitleText().setText(getArguments().getString(TITLE_TEXT));
	}
}
