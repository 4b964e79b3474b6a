/*
 * Carries a tour's stop list and a draw-route int through an Android Parcel. Only x and y of each
 * point and drawRoute are written. After unparceling, every z is 0 and tourData is null.
 */
package com.prisaza.dm.android.venuelib.map.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisaza.dm.android.common.util.Logs;

import java.util.ArrayList;
import java.util.List;

public class TourPointParcable implements Parcelable {

	// Member Variables
	private TourData tourData;
	private List<Point3F> tourPoints = new ArrayList<Point3F>();
	private int drawRoute;

	private static final String TAG = "TourPointParcable";

	// Parcable Methods
	public TourPointParcable() {

	}

	private TourPointParcable(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Zero means no file descriptors are carried in the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Logs.i(TAG, "writeToParcel..." + flags);

		Logs.d(TAG, "writeToParcel List size: " + tourPoints.size());

		// storing simply x & y co-ordinates as need just that to create points
		// again
		List<Float> xs = new ArrayList<Float>();
		List<Float> ys = new ArrayList<Float>();

		for (int i = 0; i < this.tourPoints.size(); i++) {
			xs.add(tourPoints.get(i).getX());
			ys.add(tourPoints.get(i).getY());
		}

		// Write order xs, ys, drawRoute must match the read order in readFromParcel.
		dest.writeList(xs);
		dest.writeList(ys);
		dest.writeInt(this.drawRoute);
	}

	private void readFromParcel(Parcel source) {
		Logs.i(TAG,
				"ParcelData(Parcel source): time to put back parcel data");

		List<Float> xs = new ArrayList<Float>();
		List<Float> ys = new ArrayList<Float>();

		source.readList(xs, Float.class.getClassLoader());
		source.readList(ys, Float.class.getClassLoader());

		// Pairs x and y by index; both lists come from the same loop in writeToParcel, so their
		// lengths match.
		for (int i = 0; i < xs.size(); i++) {
			// The floor is not parceled, so every restored point lands on z 0.
			Point3F pt = new Point3F(xs.get(i), ys.get(i), 0);
			tourPoints.add(pt);
		}

		this.drawRoute = source.readInt();
	}

	/**
	 * Required by Parcelable so the system can rebuild instances through the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<TourPointParcable> CREATOR = new Parcelable.Creator<TourPointParcable>() {
		@Override
		public TourPointParcable createFromParcel(Parcel in) {
			return new TourPointParcable(in);
		}

		@Override
		public TourPointParcable[] newArray(int size) {
			return new TourPointParcable[size];
		}
	};

	// Getter and Setter Methods
	public void setTourPoints(List<Point3F> tourPoints) {
		// Keeps the caller's list itself, so later changes to it show here.
		this.tourPoints = tourPoints;
	}

	public int getRoutes() {
		return drawRoute;
	}

	public void setDrawRout(int drawRout) {
		this.drawRoute = drawRout;
	}

	public TourData getTourData() {
		return tourData;
	}

	public void setTourData(TourData tourData) {
		this.tourData = tourData;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Point3F> getTourPoints() {
		return tourPoints;
	}

}
