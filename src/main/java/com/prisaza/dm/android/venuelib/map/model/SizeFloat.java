/*
 * Float height and width pair; the double and int constructors cast each value to float, and every
 * constructor takes height first.
 */
package com.prisaza.dm.android.venuelib.map.model;

/*
 * A Convenience attach to return Dimensions of an Item
 */
public class SizeFloat {
	public float height;
	public float width;
	
	public SizeFloat() {
		
	}
	
	public SizeFloat(float height, float width) {
		this.height = height;
		this.width = width;
	}
	
	public SizeFloat(double height, double width) {
		this.height = (float)height;
		this.width = (float)width;
	}
	
	public SizeFloat(int height, int width) {
		this.height = (float)height;
		this.width = (float)width;
	}

}
