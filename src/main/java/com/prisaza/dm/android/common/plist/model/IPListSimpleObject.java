/*
 * Contract for plist nodes that hold one value, set directly or parsed from text.
 */
package com.prisaza.dm.android.common.plist.model;

public interface IPListSimpleObject <E> {
	
	public E getValue();
	
	public void setValue(E val);
	
	public void setValue(java.lang.String val);	
}
