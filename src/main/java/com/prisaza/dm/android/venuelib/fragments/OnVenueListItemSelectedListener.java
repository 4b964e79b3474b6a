/*
 * Callback used to navigate to a destination, given as a Uri or an enum value such as UriEnum,
 * with a Bundle of arguments.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.net.Uri;
import android.os.Bundle;

public interface OnVenueListItemSelectedListener {

	@Deprecated
    public void onVenueListItemSelected(Uri uri, Bundle arguments);

	public void onVenueListItemSelected(Enum uri, Bundle arguments);

}
