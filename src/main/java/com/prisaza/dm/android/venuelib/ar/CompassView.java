/*
 * Draws a white circle near the top-left corner with a red needle showing where north lies for the
 * heading set through updateDirection.
 */
package com.prisaza.dm.android.venuelib.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Small compass: a circle with a needle pointing north for the given heading.
 */
public class CompassView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float direction;

	public CompassView(Context context) {
		super(context);
		paint.setStrokeWidth(4);
		paint.setStyle(Paint.Style.STROKE);
	}

	/** heading of the device in degrees, 0 = north */
	public void updateDirection(float direction) {
		this.direction = direction;
		// Setting the field alone changes nothing on screen; invalidate schedules the redraw.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is one eighth of the shorter view side, and a 10 pixel margin places the
		// circle inside the top-left corner.
		float radius = Math.min(getWidth(), getHeight()) / 8f;
		float cx = radius + 10;
		float cy = radius + 10;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, radius, paint);
		// The needle turns against the heading. At heading 90 (east), sin gives -1 and cos gives
		// 0, so the needle points left.
		double north = Math.toRadians(-direction);
		paint.setColor(Color.RED);
		canvas.drawLine(cx, cy, (float) (cx + radius * Math.sin(north)), (float) (cy - radius * Math.cos(north)), paint);
	}
}
