/*
 * Single-method callback handing its implementer a Bundle when notified.
 */
package com.prisaza.dm.android.venuelib.components;

import android.os.Bundle;

public interface OnFilterSortChangedListener {
	void onFilterSortChanged(Bundle data);
}
