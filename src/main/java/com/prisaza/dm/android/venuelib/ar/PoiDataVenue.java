/*
 * Marker view that draws a POI as a red rectangle with a black border, its name in white above,
 * and its bitmap centred on the view's top-left corner. featureType and subFeatureType are carried
 * as plain data. Nothing is drawn while name is null.
 */
package com.prisaza.dm.android.venuelib.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

public class PoiDataVenue extends OverlaySurfaceView {

    PointF iconPoint = new PointF();

    public int featureType;
    public int subFeatureType;
    
    public Bitmap bitmap;
   
    public PoiDataVenue(Context context) {
        super(context);
        // Starts at 0 instead of the parent's -1 value for "not computed".
        inclination = 0;
    }

    @Override
    public void draw(Canvas canvas) {
        if (name != null) {
        	 // The box is recomputed on every draw because getLeft and getTop can change between
        	 // frames.
        	 calculateDimension();
             canvas.drawRect(left, top, right, bottom, rectPaintRed);
             canvas.drawRect(left, top, right, bottom, borderPaintBlack);
             // The text is centre-aligned, so x is its midpoint, and its baseline sits 40 px above
             // the view's top.
             canvas.drawText(name, getLeft(), getTop() - 40, labelPaintWhite);
            iconPoint.x = getLeft();
            iconPoint.y = getTop();
            addIcons(canvas, iconPoint);
        }
    }

    public final Paint labelPaintWhite = new Paint() {
		{
			setStrokeWidth(10);
			setTextAlign(Align.CENTER);
			setColor(Color.WHITE);
			setTextSize(25);
			setStyle(Style.FILL);
		}
	};

	public final Paint rectPaintRed = new Paint() {
		{
			setStrokeWidth(0);
			setColor(Color.RED);
			setStyle(Style.FILL);
		}
	};

	public final Paint borderPaintBlack = new Paint() {
		{
			setStrokeWidth(3);
			setColor(Color.BLACK);
			setStyle(Style.STROKE);
		}
	};

    // draws the icon bitmap centred on iconPoint
    private void addIcons(Canvas canvas, PointF Point) {
        // Shifts the point by half the bitmap size so the bitmap's centre lands on the view's
        // top-left corner; for example, a 32×32 bitmap at (100, 200) draws from (84, 184).
        iconPoint.set(iconPoint.x - bitmap.getWidth() / 2, iconPoint.y - bitmap.getHeight() / 2);
        canvas.drawBitmap(bitmap, iconPoint.x, iconPoint.y, null);

    }

    private float left;
    private float right;
    private float top;
    private float bottom;

    // calculates the dimensions of the label for icons
    private void calculateDimension() {
        // Example: left 100, top 200 and text size 25 give a box from (60, 135) to (140, 245),
        // which is 80 px wide around the label's x.
        left = getLeft() - 40;
        right = getLeft() + 40;
        top = getTop() - 40 - labelPaintWhite.getTextSize();
        bottom = getTop() + 20 + labelPaintWhite.getTextSize();
    }

}
