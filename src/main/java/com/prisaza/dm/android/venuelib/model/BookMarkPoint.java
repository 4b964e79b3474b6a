package com.prisaza.dm.android.venuelib.model;

import com.prisaza.dm.android.venuelib.map.model.Point3F;

/**
 * Bookmarked item shown on the map: its legacy id, bookmark type and coordinate (z = floor).
 */
public class BookMarkPoint {

	private String id;
	private int bookMarkType;
	private Point3F coordinate;

	public void setId(String id) {
		this.id = id;
	}

	public void setBookMarkType(int bookMarkType) {
		this.bookMarkType = bookMarkType;
	}

	public Point3F getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(Point3F coordinate) {
		this.coordinate = coordinate;
	}
}
