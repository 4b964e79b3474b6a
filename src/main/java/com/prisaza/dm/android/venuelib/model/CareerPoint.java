package com.prisaza.dm.android.venuelib.model;

import com.prisaza.dm.android.venuelib.map.model.Point3F;

/**
 * Bean class holding the id and coordinate of a career point
 *
 */
public class CareerPoint {
	/**
	 * The id is a float.
	 */
	private float id;
	private Point3F coordinate;
	
public CareerPoint() {
		// The coordinate is never null unless setCoordinate(null) is called.
		coordinate = new Point3F();

	}

public Point3F getCoordinate() {
	return coordinate;
}

public void setCoordinate(Point3F coordinate) {
	this.coordinate = coordinate;
}

public float getId() {
	return id;
}

public void setId(float carrerId) {
	this.id = carrerId;
}
}
