/*
 * Integer height and width pair; the float and double constructors cast toward zero, so 2.9
 * becomes 2 and -2.9 becomes -2.
 */
package com.prisaza.dm.android.venuelib.map.model;

public class SizeInt {
	public int height;
	public int width;
	
	public SizeInt() {
		
	}
	
	public SizeInt(float height, float width) {
		this.height = (int)height;
		this.width = (int)width;
	}
	
	public SizeInt(double height, double width) {
		this.height = (int)height;
		this.width = (int)width;
	}
	
	public SizeInt(int height, int width) {
		this.height = height;
		this.width = width;
	}

}
