/*
 * Keeps one floor's route polylines as two parallel lists: addRouting copies a float list into a
 * direct native-order buffer and records its float count at the same index. renderRoutes draws
 * each buffer as a line strip in the style's border colour and width.
 */
package com.prisaza.dm.android.venuelib.map.model;

import android.opengl.GLES11;

import com.prisaza.dm.android.venuelib.map.styling.PolygonStyling;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class RoutingTexture {
	public ArrayList<FloatBuffer> routingVertexBufferArray;
	public ArrayList<Integer> routingPointsSizeArray;
	private static final String TAG = "RoutingTexture";

	public RoutingTexture(List<Float> routeList) {
		this.routingVertexBufferArray = new ArrayList<FloatBuffer>();
		this.routingPointsSizeArray = new ArrayList<Integer>();
		addRouting(routeList);
	}

	/**
	 * A list of 9 floats becomes a 36-byte buffer with count 9, which is three vertices. Entries
	 * are only ever appended.
	 */
	public void addRouting(List<Float> routeList) {
		float val2[] = new float[routeList.size()];
		for (int k = 0; k < routeList.size(); k++) {
			val2[k] = routeList.get(k);
		}

		ByteBuffer borderVBB = ByteBuffer.allocateDirect(val2.length * 4);
		borderVBB.order(ByteOrder.nativeOrder());

		FloatBuffer routingVertexBuffer = borderVBB.asFloatBuffer();
		routingVertexBuffer.put(val2);
		routingVertexBuffer.position(0);

		this.routingVertexBufferArray.add(routingVertexBuffer);
		this.routingPointsSizeArray.add(routeList.size());

		// Resets only the byte buffer's position and limit; the float view and its data are
		// unaffected.
		borderVBB.clear();
	}

	public void renderRoutes(PolygonStyling routingStyle) {
		// A null style or no buffers draws nothing and leaves GL state untouched.
		if (routingStyle != null && routingVertexBufferArray.size() != 0) {
			GLES11.glDisable(GLES11.GL_LINE_SMOOTH);
			GLES11.glDisable(GLES11.GL_TEXTURE_2D);
			GLES11.glDisable(GLES11.GL_BLEND);

			GLES11.glLineWidth(routingStyle.borderWidth);
			GLES11.glCullFace(GLES11.GL_BACK);

			GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
			GLES11.glColor4f(routingStyle.borderColor[0],
					routingStyle.borderColor[1], routingStyle.borderColor[2],
					routingStyle.borderColor[3]);

			for (int i = 0; i < routingVertexBufferArray.size(); i++) {
				GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0,
						routingVertexBufferArray.get(i));
				// Three floats per vertex, so the stored float count is divided by 3.
				GLES11.glDrawArrays(GLES11.GL_LINE_STRIP, 0,
						routingPointsSizeArray.get(i) / 3);
			}

			// Only the vertex array is switched back off; smoothing, texturing and blending stay
			// disabled for later drawing.
			GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);
		}

	}

}
