package com.prisaza.dm.android.venuelib.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.prisaza.dm.android.venuelib.R;

/**
 * Base activity that applies the orientation lock from resource flags right after the platform
 * onCreate.
 */
public abstract class AbstractFragmentActivity extends FragmentActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass that requests an orientation after super.onCreate overrides this choice.
        setOrientation(this);
}
	/**
	 * Locks orientation only when the current one is unsupported and the other is supported; if
	 * both flags are equal, the orientation is left free.
	 */
	public void setOrientation(FragmentActivity activity) {
        if (activity != null) {
            Resources r = activity.getResources();
            Configuration config = r.getConfiguration();
            boolean isPortraitSupported = r.getBoolean(R.bool.support_orientation_portrait);
            boolean isLandscapeSupported = r.getBoolean(R.bool.support_orientation_landscape);
           
            switch (config.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: 
                if (isLandscapeSupported || !isPortraitSupported) {
                    // There is no need to switch the orientation when landscape
                    // is supported or portrait is not supported either.
                } else {
                    // Display supports only portrait orientation.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT: 
                if (isPortraitSupported || !isLandscapeSupported) {
                    // There is no need to switch the orientation when portrait
                    // is supported or landscape is not supported either.
                } else {
                    // Display supports only landscape orientation.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            // With no known orientation, the lock is set only when exactly one orientation is
            // supported.
            default:
                // Orientation UNDEFINED. 
                if (isLandscapeSupported && !(isPortraitSupported)) { 
                    // Display supports only landscape mode.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (isPortraitSupported && !(isLandscapeSupported)) {
                    // Display supports only portrait mode.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            }
        }
    
    }
}
