/*
 * Single-method callback handing its implementer a Point3F location when notified.
 */
package com.prisaza.dm.android.venuelib.components;

import com.prisaza.dm.android.venuelib.map.model.Point3F;

public interface OnPositionChangedListener {
	void onPositionChanged(final Point3F location);
}
