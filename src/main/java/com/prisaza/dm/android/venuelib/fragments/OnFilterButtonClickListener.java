/*
 * Callback for a filter button that passes the query parameters chosen for a list.
 */
package com.prisaza.dm.android.venuelib.fragments;

import android.os.Bundle;

public interface OnFilterButtonClickListener {

	@Deprecated
    public void onFilterButtonClick(int listContentType, Bundle queryParams);

	public void onFilterButtonClick(Bundle queryParams);
}
