/*
 * A mutable point with three float parts, where other code uses z as the floor number, for example
 * by casting getZ to an int. The constructors accept floats, doubles, arrays, PointF values or
 * another point, and all of them store their values through the setters.
 */
package com.prisaza.dm.android.venuelib.map.model;

import android.graphics.PointF;

/**
 * A point with x, y and z values.
 * 
 */
public class Point3F {
	/**
	 * x coordinate
	 */
	private float x;

	/**
	 * y coordinate
	 */
	private float y;

	/**
	 * z coordinate, used as the floor
	 */
	private float z;

	public Point3F(float x, float y, float z) {
		this.setX(x);
		this.setY(y);
		this.setZ(z);
	}
	public Point3F(float x, float y, int z) {
		this.setX(x);
		this.setY(y);
		this.setZ(z);
	}
	/**
	 * The doubles are narrowed to float, so very large or very precise values lose precision.
	 */
	public Point3F(double x, double y, int z) {
		this.setX((float)x);
		this.setY((float)y);
		this.setZ(z);
	}

	/**
	 * Only the first three array entries are read; a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Point3F(float array[]) {
		this.setX(array[0]);
		this.setY(array[1]);
		this.setZ(array[2]);
	}

	public Point3F() {
		this.setX(0);
		this.setY(0);
		this.setZ(0);
	}

	public Point3F(PointF coordinate, int z) {
		this.setX(coordinate.x);
		this.setY(coordinate.y);
		this.setZ(z);
	}

	public Point3F(PointF coordinate, float z) {
		this.setX(coordinate.x);
		this.setY(coordinate.y);
		this.setZ(z);
	}

	/**
	 * If desPoint is null, all three parts stay at their default of 0, which gives (0, 0, 0).
	 */
	public Point3F(Point3F desPoint) {
		super();
		if (desPoint != null) {
			this.setX(desPoint.getX());
			this.setY(desPoint.getY());
			this.setZ(desPoint.getZ());
		}
	}

	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("(x:").append(x).append("/y:").append(y).append("/z:")
				.append(z).append(")");
		return str.toString();
	}

	/**
	 * The floats are compared exactly with ==, so (1, 2, 0) matches only itself and NaN never
	 * matches. This does not override Object.equals, so collections still compare points by
	 * identity.
	 */
	public boolean equals(float x, float y, float z) {
		if (x == this.getX() && y == this.getY() && z == this.getZ()) {
			return true;
		} else {
			return false;
		}
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		this.z = z;
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(PointF coordinate, float z) {
		this.x = coordinate.x;
		this.y = coordinate.y;
		this.z = z;
	}

}
