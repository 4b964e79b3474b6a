/*
 * Holds one sub-shape's fill and border buffers; each length counts floats, three per vertex.
 */
package com.prisaza.dm.android.venuelib.map.model;

import java.nio.FloatBuffer;

public class PolygonTexture {
	public FloatBuffer polygonVertexBuffer;
	public int polyLength;

	public FloatBuffer borderVertexBuffer;
	public int borderLength;
}
