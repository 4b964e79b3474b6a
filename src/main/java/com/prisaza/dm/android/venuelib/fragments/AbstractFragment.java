package com.prisaza.dm.android.venuelib.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Common base of the library fragments: a log tag and the hosting activity as context.
 */
public abstract class AbstractFragment extends Fragment {

	/** log tag, the simple name of the concrete fragment */
	protected String TAG = getClass().getSimpleName();

	/** the hosting activity, set on attach */
	protected Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
}
