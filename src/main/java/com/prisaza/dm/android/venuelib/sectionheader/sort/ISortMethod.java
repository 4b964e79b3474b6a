/*
 * Single operation turning given data into an arranged result, typed Object.
 */
package com.prisaza.dm.android.venuelib.sectionheader.sort;

public interface ISortMethod {
	public Object sort(Object dataToSort);
}
