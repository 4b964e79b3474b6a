package com.prisaza.dm.android.venuelib.utilities;

/**
 * Kinds of action a sponsoring entry can trigger, as described per constant.
 */
public enum SponsoringActionHelper {
	
	// action def from plist for external html
	OPEN_EXTERNAL_PLIST,	
	// a new fragment is opened internaly in the view after this fragment
	REPLACE_FRAGMENT,
	
	// open a html located in the directory "sponsorings" in assets
	OPEN_ASSETS_HTML,
	
	// open a html from the xml response
	OPEN_EXTERNAL_HTML
}
