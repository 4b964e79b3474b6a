package com.prisaza.dm.android.venuelib.map.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLES11;
import android.opengl.GLUtils;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.map.MapDataHolder;
import com.prisaza.dm.android.venuelib.map.styling.OverlayStyling;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 *
 * A texture that will be drawn to the map class
 *
 */
public class MapMarkerTexture {

	/**
	 * shared native buffer backing the vertex points of all markers (4 vertices with 3 floats)
	 */
	private static final ByteBuffer BYTE_BUFFER = ByteBuffer.allocateDirect(48);

	static {
		// The byte order must be set before any asFloatBuffer view is made, because a view keeps
		// the order it was created with; field initializers run after this block.
		BYTE_BUFFER.order(ByteOrder.nativeOrder());
	}

	/**
	 * true if we allready create a texture for this marker
	 */
	private boolean            isTextureCreated = false;

	/**
	 * true if we have created a texture
	 */
	private boolean            hasTexture       = false;

	/**
	 * engine texture id
	 */
	private int                sTexture         = -1;

	/**
	 * These are set only when the texture loads. Detail sizes apply when scaleFactor is at least
	 * zoomLevelTwo, top sizes otherwise.
	 */
	private float              markerTopHeight;
	private float              markerTopWidth;
	private float              markerDetailHeight;
	private float              markerDetailWidth;

	/**
	 * z position of a marker
	 */
	private float              pointZ           = -0.9f;
	/**
	 * vertex points of a marker
	 */
	private FloatBuffer        labelVertexBuffer = MapMarkerTexture.BYTE_BUFFER.asFloatBuffer();

	/**
	 * position ont he floor of a marker
	 */
	private int                floor;

	/**
	 * Texture coordinate buffer
	 */
	private FloatBuffer        sTexBuffers;

	/**
	 * the styling for this marker
	 */
	private OverlayStyling     styling;

	/**
	 * a necessary dataholder
	 */
	private MapDataHolder      mapDataHolder;

	/**
	 * true means you wnat to hide the marker as soon as you go to another floor
	 */
	private boolean            isFloorBased     = false;

	/**
	 * true means you want to display a text in the marker
	 */
	private boolean            hasText          = false;

	/**
	 * the text to display in the marker
	 */
	private String             text;

	/**
	 * own coordinate of the marker this can be the poi coordinates or user values
	 */
	private Point3F            coordinate;

	public MapMarkerTexture(int featureType, int featureSubType, float x, float y, int floor,
	    MapDataHolder mapDataHolder, boolean isFloorBased) {
		this.mapDataHolder = mapDataHolder;
		this.isFloorBased = isFloorBased;
		coordinate = new Point3F(x, y, floor);
		this.floor = floor;
		// Any exception here, including one from the offset step, drops the styling. createMarker
		// then marks the marker as having no texture, and it is never drawn.
		try {
			styling =
			    this.mapDataHolder.getOverlayStyling().get(featureType).getStyle()
			        .get(featureSubType);
			coordinate = OverlayStyling.getStylingOffset(coordinate, styling);
		} catch (Exception e) {
			styling = null;
			Logs.e("No styling for " + featureType + "  " + featureSubType);
		}
		setsTexBuffers();
	}

	public MapMarkerTexture(int featureType, int featureSubType, float x, float y, int floor,
	    MapDataHolder mapDataHolder, boolean isFloorBased, boolean hasText, String text) {
		this.mapDataHolder = mapDataHolder;
		this.isFloorBased = isFloorBased;
		coordinate = new Point3F(x, y, floor);
		this.floor = floor;
		this.hasText = hasText;
		this.text = text;
		try {
			styling =
			    this.mapDataHolder.getOverlayStyling().get(featureType).getStyle()
			        .get(featureSubType);
			coordinate = OverlayStyling.getStylingOffset(coordinate, styling);
		} catch (Exception e) {
			styling = null;
			Logs.e("No styling for " + featureType + "  " + featureSubType);
		}
		setsTexBuffers();
	}

	public MapMarkerTexture(int featureType, int featureSubType, MapDataHolder mapDataHolder,
	    boolean isFloorBased) {
		this.mapDataHolder = mapDataHolder;
		this.isFloorBased = isFloorBased;
		try {
			styling =
			    this.mapDataHolder.getOverlayStyling().get(featureType).getStyle()
			        .get(featureSubType);
		} catch (Exception e) {
			styling = null;
			Logs.e("No styling for " + featureType + "  " + featureSubType);
		}
		setsTexBuffers();
	}

	public MapMarkerTexture(int featureType, int featureSubType, Point3F coordinates,
	    MapDataHolder mapDataHolder, boolean isFloorBased) {
		this.mapDataHolder = mapDataHolder;
		this.isFloorBased = isFloorBased;
		this.coordinate = coordinates;
		this.floor = (int) coordinates.getZ();
		try {
			styling =
			    this.mapDataHolder.getOverlayStyling().get(featureType).getStyle()
			        .get(featureSubType);
			this.coordinate = OverlayStyling.getStylingOffset(coordinate, styling);
		} catch (Exception e) {
			styling = null;
			Logs.e("No styling for " + featureType + "  " + featureSubType);
		}
		setsTexBuffers();
	}

	public MapMarkerTexture(int featureType, int featureSubType, Point3F coordinates,
	    MapDataHolder mapDataHolder, boolean isFloorBased, boolean hasText, String text) {
		this.mapDataHolder = mapDataHolder;
		this.isFloorBased = isFloorBased;
		this.coordinate = coordinates;
		this.floor = (int) coordinates.getZ();
		this.hasText = hasText;
		this.text = text;
		try {
			styling =
			    this.mapDataHolder.getOverlayStyling().get(featureType).getStyle()
			        .get(featureSubType);
			this.coordinate = OverlayStyling.getStylingOffset(coordinate, styling);
		} catch (Exception e) {
			styling = null;
			Logs.e("No styling for " + featureType + "  " + featureSubType);
		}
		setsTexBuffers();
	}

	/**
	 * this method only draws the marker. If you want to draw no text or change the default positon
	 * of the marker, you need this method. Example the position of the current location marker will
	 * be changed frequently, so we move this markers alone and need this method. with custom text
	 * you can design your own marker to the map
	 * 
	 * @param coordinate
	 */
	public void drawMarker(Point3F coordinate) {
		// create a GLBitmap
		this.createMarker();
		// The floor here comes from the z value of the given point, cut to an int.
		if (hasTexture && needToDraw((int) coordinate.getZ())) {
			// set the marker at the calculated position of the poiPoint. if we have more than one
			// poiPoint with the same x and y value we will see only one poiPoint marker
			this.setMarkerVertexBuffer(coordinate);
			// setMarkerVertexBuffer has just overwritten the shared vertex memory and rewound it
			// to 0. All markers share that memory, so this write must come directly before
			// glDrawArrays.
			GLES11.glEnable(GLES11.GL_TEXTURE_2D); // Enable Texture Mapping

			GLES11.glEnable(GLES11.GL_BLEND);

			// Bind our only previously generated texture in this case
			GLES11.glActiveTexture(GLES11.GL_TEXTURE0);
			// sTexture is -1 until a load succeeds; the hasTexture check keeps that value from
			// being bound.
			GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, sTexture);
			GLES11.glBlendFunc(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);

			GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
			GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
			GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, labelVertexBuffer);
			GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, sTexBuffers);
			// 48 bytes hold 12 floats, and 12 / 3 gives 4 vertices, drawn as one quad.
			GLES11.glDrawArrays(GLES11.GL_TRIANGLE_FAN, 0, labelVertexBuffer.capacity() / 3);

			// Disable the client state before leaving
			GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);
			GLES11.glDisableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);

			GLES11.glDisable(GLES11.GL_BLEND);
			GLES11.glDisable(GLES11.GL_TEXTURE_2D); // Disable Texture Mapping
			((Buffer) sTexBuffers).clear();
			GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, 0);
		}
	}

	/**
	 * normal draw method instead of you need to think handle the position of the marker! It will
	 * drawn at the own coordinates of the marker this can be the poi coordinates or user values.
	 * with the custom text you can design your own marker to the map.
	 */
	public void drawMarker() {
		// create a GLBitmap
		this.createMarker();
		// This uses the stored floor, not the z value of the coordinate.
		if (hasTexture && needToDraw(this.floor)) {
			// set the marker at the calculated position of the poiPoint. if we have more than one
			// poiPoint with the same x and y value we will see only one poiPoint marker
			this.setMarkerVertexBuffer(coordinate);
			// Same rule as above: the shared vertex memory holds this marker only from
			// setMarkerVertexBuffer until glDrawArrays.
			GLES11.glEnable(GLES11.GL_TEXTURE_2D); // Enable Texture Mapping

			GLES11.glEnable(GLES11.GL_BLEND);

			// Bind our only previously generated texture in this case
			GLES11.glActiveTexture(GLES11.GL_TEXTURE0);
			GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, sTexture);
			GLES11.glBlendFunc(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);

			GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
			GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
			GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, labelVertexBuffer);
			GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, sTexBuffers);
			GLES11.glDrawArrays(GLES11.GL_TRIANGLE_FAN, 0, labelVertexBuffer.capacity() / 3);

			// Disable the client state before leaving
			GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);
			GLES11.glDisableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);

			GLES11.glDisable(GLES11.GL_BLEND);
			GLES11.glDisable(GLES11.GL_TEXTURE_2D); // Disable Texture Mapping
			((Buffer) sTexBuffers).clear();
			GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, 0);
		}
	}

	private void createMarker() {
		try {
			// This runs once per marker. Every branch sets isTextureCreated except the
			// OutOfMemoryError path, so after that error the load is tried again on the next draw.
			if (this.isTextureCreated) {
				return;
			} else if (styling == null) {
				Logs.e(this, "No Styling found");

				hasTexture = false;
				isTextureCreated = true;
				return;
			} else {
				InputStream is = styling.getIconInputStream();
				if (is != null) {
					try {
						sTexture = loadGLTextureFromResource(is, true);
					} finally {
						try {
							is.close();
						} catch (IOException e) {
							Logs.e(this, "Could not close icon stream: " + e);
						}
					}
					isTextureCreated = true;
					hasTexture = true;
				} else {
					Logs.e(this, "No image for " + styling.featureType + styling.subFeatureType);
					isTextureCreated = true;
					hasTexture = false;
					return;
				}
			}
		} catch (OutOfMemoryError e) {
			Logs.e(this, "Our of Memory: " + e);
		}
		Logs.i(this, "creating Marker finished.");
	}

	/**
	 * set the marker vertex at the detail or top size depending on the current zoom
	 */
	private void setMarkerVertexBuffer(Point3F coordinate) {
		// if the map is near and we can display the scaling for the lowest
		if (mapDataHolder.scaleFactor >= mapDataHolder.mapSettings.zoomLevelTwo) {
			// set the marker coordinates depending on the detail width
			labelVertexBuffer.put(new float[] {
			    -markerDetailWidth / 2 + coordinate.getX(), markerDetailHeight / 2 + coordinate.getY(), pointZ,
			    -markerDetailWidth / 2 + coordinate.getX(), -markerDetailHeight / 2 + coordinate.getY(), pointZ,
			    markerDetailWidth / 2 + coordinate.getX(), -markerDetailHeight / 2 + coordinate.getY(), pointZ,
			    markerDetailWidth / 2 + coordinate.getX(), markerDetailHeight / 2 + coordinate.getY(), pointZ });

			((Buffer) labelVertexBuffer).position(0);
		} // set the top marker size when zoomed out
		else {
			// set the marker coordinates depending on the top width
			labelVertexBuffer.put(new float[] {
			    -markerTopWidth / 2 + coordinate.getX(), markerTopHeight / 2 + coordinate.getY(), pointZ,
			    -markerTopWidth / 2 + coordinate.getX(), -markerTopHeight / 2 + coordinate.getY(), pointZ,
			    markerTopWidth / 2 + coordinate.getX(), -markerTopHeight / 2 + coordinate.getY(), pointZ,
			    markerTopWidth / 2 + coordinate.getX(), markerTopHeight / 2 + coordinate.getY(), pointZ });

			((Buffer) labelVertexBuffer).position(0);
		}
	}

	/**
	 * set the textureBuffer
	 */
	private void setsTexBuffers() {
		// 32 bytes hold 8 floats, which is one (s,t) pair for each of the 4 vertices. Each marker
		// gets its own buffer, unlike the shared vertex buffer.
		ByteBuffer buf = ByteBuffer.allocateDirect(32);
		buf.order(ByteOrder.nativeOrder());
		sTexBuffers = buf.asFloatBuffer();

		// Each (s,t) pair goes with the vertex in the same slot: top-left, bottom-left,
		// bottom-right, top-right.
		sTexBuffers.put(new float[] { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f });

		((Buffer) sTexBuffers).position(0);
	}

	/**
	 * Load a drawable from a stream as a new texture.
	 * 
	 * @param is
	 *            - The stream of the image
	 * @param scaleToPO2
	 *            - true to scale the image to the power-of-two bitmap size
	 * @return The new texture pointer
	 */
	public int loadGLTextureFromResource(InputStream is, boolean scaleToPO2) {
		Resources r = mapDataHolder.mGLSurfaceView.getResources();
		Drawable d = Drawable.createFromStream(is, "src");
		float imgDPI = r.getDisplayMetrics().density;
		int imgWidth = d.getIntrinsicWidth();
		int imgHeight = d.getIntrinsicHeight();

		// Calculate the dimensions - Scaling is allowed at this stage
		int bitmapWidth = getNextHighestPO2(imgWidth);
		int bitmapHeight = getNextHighestPO2(imgHeight);

		// With scaling, the image is stretched to fill the power-of-two bitmap, e.g. 100x60 to
		// 128x64. Without it, the image sits top-left in transparent padding, and the 0..1 texture
		// coordinates still cover the whole bitmap.
		if (scaleToPO2)
			d.setBounds(0, 0, bitmapWidth, bitmapHeight);
		else
			d.setBounds(0, 0, imgWidth, imgHeight);
		// The quad size comes from the intrinsic size, not the power-of-two size. Example: a
		// 64-pixel icon with detailIconSize 2 is 32 map units wide.
		this.markerDetailHeight = d.getIntrinsicHeight() / styling.detailIconSize;
		this.markerDetailWidth = d.getIntrinsicWidth() / styling.detailIconSize;
		this.markerTopHeight = d.getIntrinsicHeight() / styling.topIconSize;
		this.markerTopWidth = d.getIntrinsicWidth() / styling.topIconSize;
		// Create an empty bitmap
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bitmap is cleared to fully transparent, so padding around the icon blends away.
		bitmap.eraseColor(0);
		d.draw(canvas);

		if (hasText) {
			canvas = addText(canvas);
		}

		int texture = loadGLTextureFromBitmap(bitmap);

		// No need of the temporary bitmap anymore
		bitmap.recycle();
		return texture;
	}

	/**
	 * This must run on the GL thread with a current context. It returns with the new texture still
	 * bound and with texture mapping and blending still enabled.
	 */
	public int loadGLTextureFromBitmap(final Bitmap bitmap) {
		// Generate one texture pointer...
		GLES11.glEnable(GLES11.GL_TEXTURE_2D);
		GLES11.glEnable(GLES11.GL_BLEND);
		int[] texture = new int[1];
		GLES11.glGenTextures(1, texture, 0);

		// ...and bind it to our array
		GLES11.glActiveTexture(GLES11.GL_TEXTURE0);
		GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, texture[0]);
		GLES11.glBlendFunc(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
		// Create Linear Filtered Texture
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);

		// Different possible texture parameters, e.g. GL_CLAMP_TO_EDGE
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);

		GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);

		return texture[0];
	}

	/**
	 * This method adds the marker text to the canvas
	 * 
	 * @param canvas
	 * @return the same canvas
	 */
	private Canvas addText(Canvas canvas) {
		// Create a Paint object for the drawing of the
		// dynamic content on top of the canvas
		Paint paint = new Paint();
		Rect textBounds = new Rect();
		paint.setAlpha(0);
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#ffffff"));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setSubpixelText(true);
		paint.setTextSize(20);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.FILL);
		// text must be non-null whenever hasText is true.
		paint.getTextBounds(this.text, 0, this.text.length(), textBounds);

		// draw the dynamic content on top of the canvas
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so the baseline moves down by half the ascent. Example: height 64
		// and ascent -19 give (64 - 10 + 19) / 2 = 36.5. Align.CENTER centres the text on the x
		// value.
		canvas.drawText(text, canvas.getWidth() / 2, (canvas.getHeight() - 10 - fm.ascent) / 2, paint);
		return canvas;
	}

	public boolean needToDraw(int floor) {
		// A marker that is not floor-based is always drawn. A floor-based one is drawn only on the
		// current map floor.
		if ((isFloorBased && (mapDataHolder.getCurrentMapFloor() == floor)) || !isFloorBased)
			return true;
		else
			return false;
	}

	/**
	 * Returns the smallest power-of-two number greater than or equal to n.
	 */
	public int getNextHighestPO2(int n) {
		n -= 1;
		n = n | (n >> 1);
		n = n | (n >> 2);
		n = n | (n >> 4);
		n = n | (n >> 8);
		n = n | (n >> 16);
		// Java masks int shift counts to 5 bits, so ">> 32" shifts by 0 and leaves n as it is.
		// Example: 100 becomes 99, the smeared bits give 127, and the result is 128. 64 stays 64,
		// and 0 gives 0.
		n = n | (n >> 32);
		return n + 1;
	}

	/**
	 * The text is measured at size 1 and scaled to fit the width. Example: width 120 over a bounds
	 * width of 40 gives size 3. The result is capped at maxTextSize unless that is -1. Empty text
	 * gives a width of 0, so the division gives Infinity, or NaN when width is also 0.
	 */
	private float calculateTextSize(Paint p, float width, Rect bounds) {
		p.setTextSize(1);
		p.getTextBounds(text, 0, text.length(), bounds);

		float newSize = width / bounds.width();
		int tmp = VenueApp.getMapSettings().maxTextSize;
		if (tmp != -1 && newSize > tmp)
			newSize = tmp;

		return newSize;
	}
}
