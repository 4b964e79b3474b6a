/*
 * Draws a bus marker as a textured square with OpenGL ES 1.1. The icon comes from an input stream
 * looked up by the feature and sub-feature types given to the constructor. The first successful
 * draw decodes the stream and centres the image on a 32×32 bitmap. It then uploads that bitmap as
 * a texture and derives the half-size from it and the screen density. Each draw writes four
 * corners around the point into a vertex buffer shared by every instance, then draws a triangle
 * fan. Drawing is skipped until a stream has been found.
 */
package com.prisaza.dm.android.venuelib.map.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLUtils;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.map.MapDataHolder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class BusIconData {
	private int featureType;
	private int subFeatureType;

	private FloatBuffer labelVertexBuffer;
	private FloatBuffer sTexBuffers;
	/**
	 * 48 bytes hold four vertices of three floats. The buffer is static, so every instance writes
	 * its corners here before drawing.
	 */
	private final static ByteBuffer BYTE_BUFFER = ByteBuffer.allocateDirect(3 * 4 * 4);
	private MapDataHolder mapDataHolder;
	private int sTexture;
	private float busHeight;
	private float busWidth;
	private float pointZ = -0.1011f;

	/**
	 * Whether the texture has already been created.
	 */
	private boolean isCreated = false;
	
	/**
	 * Set only after an upload succeeds; drawBus draws nothing while it is false.
	 */
	private boolean hasTexture = false;

	static {
		BYTE_BUFFER.order(ByteOrder.nativeOrder());
	}

	public BusIconData(MapDataHolder mapDataHolder, 
			Context context, int featureType,
			int subFeatureType) {
		// -1 marks that no texture name has been generated yet.
		sTexture = -1;
		labelVertexBuffer = BYTE_BUFFER.asFloatBuffer();
		this.mapDataHolder = mapDataHolder;
		this.setFeatureType(featureType);
		this.setSubFeatureType(subFeatureType);
		setsTexBuffers();
	}

	public void drawBus(PointF point3f,
			MapDataHolder mapDataHolder) {
		// Creation retries on every call until it succeeds, so a missing stream costs one lookup
		// per draw.
		createMarker();
		if (hasTexture) {
			setLabelVertexBuffer(busHeight,
					busWidth, point3f);
			GLES11.glEnable(GL11.GL_TEXTURE_2D);
			GLES11.glEnable(GL11.GL_BLEND);

			GLES11.glActiveTexture(GLES11.GL_TEXTURE0);
			GLES11.glBindTexture(GL11.GL_TEXTURE_2D, sTexture);
			GLES11.glBlendFunc(GL11.GL_SRC_ALPHA,
					GL11.GL_ONE_MINUS_SRC_ALPHA);
			GLES11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
			GLES11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			GLES11.glVertexPointer(3, GL11.GL_FLOAT, 0,
					labelVertexBuffer);
			GLES11.glTexCoordPointer(2, GL11.GL_FLOAT, 0, sTexBuffers);
			// Vertex count is 12 floats / 3 = 4 corners.
			GLES11.glDrawArrays(GLES11.GL_TRIANGLE_FAN, 0,
					labelVertexBuffer.capacity() / 3);
			GLES11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
			GLES11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			GLES11.glDisable(GL11.GL_BLEND);
			GLES11.glDisable(GL11.GL_TEXTURE_2D);
			// Only position and limit are reset; the coordinates stay for the next draw.
			sTexBuffers.clear();
			GLES11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		}
	}

	/**
	 * Creates the texture.
	 */
	private void createMarker() {
		// A null stream or a caught OutOfMemoryError leaves isCreated false, so the next draw
		// tries again.
		if (!isCreated) {
			try {
				InputStream is = mapDataHolder.getOverlayStyling()
						.get(getFeatureType()).getIconInputStream(getSubFeatureType());
				if(is != null){
					Bitmap iconBitmap = null;
					try {
						iconBitmap = BitmapFactory.decodeStream(is);
					} finally {
						// The stream is closed even when decoding throws, and an error on close is
						// ignored.
						try { is.close(); } catch (IOException e) {}
					}
					// The texture is always 32×32 whatever the icon size. Icons larger than that
					// are cropped by the centred draw below.
					Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_4444);
					GLES11.glEnable(GL11.GL_TEXTURE_2D);
					GLES11.glEnable(GL11.GL_BLEND);

					int[] textures = new int[1];
					GLES11.glGenTextures(1, textures, 0);
					sTexture = textures[0];
					GLES11.glActiveTexture(GL11.GL_TEXTURE0);
					GLES11.glBindTexture(GL11.GL_TEXTURE_2D, textures[0]);
					GLES11.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

					// Nearest sampling when shrinking, linear when enlarging; clamped edges don't
					// wrap.
					GLES11.glTexParameterf(GL11.GL_TEXTURE_2D,
							GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
					GLES11.glTexParameterf(GL11.GL_TEXTURE_2D,
							GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
					GLES11.glTexParameterf(GL11.GL_TEXTURE_2D,
							GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
					GLES11.glTexParameterf(GL11.GL_TEXTURE_2D,
							GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);

					GLES11.glTexEnvf(GL11.GL_TEXTURE_ENV,
							GL11.GL_TEXTURE_ENV_MODE, GL11.GL_REPLACE);

					Paint targetPaint = new Paint();
					Canvas targetCanvas = new Canvas(bitmap);
					if (iconBitmap != null && !iconBitmap.isRecycled()) {
						targetCanvas.drawBitmap(iconBitmap, 
								(targetCanvas.getWidth() - iconBitmap.getWidth())/ 2,
								(targetCanvas.getHeight() - iconBitmap.getHeight()) / 2, 
								targetPaint);
						// The divisions are integer first: 32 / 3 = 10, then multiplied by
						// screenDensity. At density 2 this gives 20, a half-size, so the quad is
						// 40 units across.
						busHeight = bitmap.getHeight() / 3 * mapDataHolder.screenDensity;
						busWidth = bitmap.getWidth() / 3 * mapDataHolder.screenDensity;
					} else
						Logs.e(this, "bitmap is already recycled");
					// The bitmap is uploaded even if the icon couldn't be drawn, giving a blank
					// texture.
					GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);

					if (iconBitmap != null) {
						iconBitmap.recycle();
					}
					isCreated = true;
					hasTexture = true;
				} else {
					hasTexture = false;
				}
			} catch (OutOfMemoryError e) {
				Logs.e(this, e.toString());
			}
		}
	}

	/**
	 * Sets the LabelVertex Buffer.
	 */
	private void setLabelVertexBuffer(float height,
			float width, PointF point3f) {
		// Height and width are half-sizes, so the corners span ±width and ±height around the
		// point. The order is top-left, bottom-left, bottom-right, top-right, matching the texture
		// coordinates.
		labelVertexBuffer.put(new float[] {
				-width + point3f.x,
				height + point3f.y,
				pointZ,
				
				-width + point3f.x,
				-height + point3f.y,
				pointZ,
				
				width + point3f.x,
				-height + point3f.y,
				pointZ,
				
				width + point3f.x,
				height + point3f.y,
				pointZ, });
		labelVertexBuffer.position(0);
	}

	private void setsTexBuffers() {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(2 * 4 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		sTexBuffers = byteBuffer.asFloatBuffer();
		// Pairs (0,0) (0,1) (1,1) (1,0) map the top-left vertex to the bitmap's top row.
		sTexBuffers.put(new float[] { 0, 0, 0, 1, 1, 1, 1, 0 });

		sTexBuffers.position(0);
	}

	public int getsTexture() {
		return sTexture;
	}

	public void setsTexture(int sTexture) {
		this.sTexture = sTexture;
	}

	public int getFeatureType() {
		return featureType;
	}

	public void setFeatureType(int featureType) {
		this.featureType = featureType;
	}

	public int getSubFeatureType() {
		return subFeatureType;
	}

	public void setSubFeatureType(int subFeatureType) {
		this.subFeatureType = subFeatureType;
	}

}
