/*
 * Turns one database row plus two JTS geometries (fill and border) into render-ready data for a
 * map polygon. setValuesFromCursor reads the id, feature type and subtype, z-index, level and
 * clickability from the cursor. It then calls addPolygonTexture, which converts each sub-geometry
 * into direct float buffers of x, y, z vertices, and setPolygonVertices, which keeps the border's
 * pixel points and centroid. Fill and border are walked with the same sub-geometry index. A
 * ParseException from either helper makes setValuesFromCursor return false, and any textures
 * already added stay in the list.
 */
package com.prisaza.dm.android.venuelib.map.model;

import android.database.Cursor;
import android.graphics.PointF;
import android.text.TextUtils;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.database.schema.PolygonDataTable;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;
import com.prisaza.dm.android.venuelib.model.DomainObject;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class PolygonData extends DomainObject {
	public int polygonFeatureType;
	public int polygonFeatureSubType;
	public int type;
	public long polygonGeoID;
	public int floorLevel;
	public boolean clickable;
	public Geometry polygonGeometry;
	/**
	 * Starts at (0, 0) from the constructor and is replaced by the border centroid in pixel space.
	 */
	public PointF coordinate;
	/**
	 * One entry per fill sub-geometry, appended by addPolygonTexture and never cleared here, so
	 * loading the same object twice accumulates textures.
	 */
	public List<PolygonTexture> polygonTextureList = new ArrayList<PolygonTexture>();
	/**
	 * Replaced as a whole by setPolygonVertices rather than appended to.
	 */
	public List<PointF> polygonVerticeList = new ArrayList<PointF>();

	public PolygonData() {
		coordinate = new PointF();
	}

	/**
	 * Returns true once the fields, textures and vertex list are set, and false after logging a
	 * ParseException; a non-integer level string makes Integer.valueOf throw
	 * NumberFormatException, which is not caught here.
	 */
	public boolean setValuesFromCursor(Cursor data, Geometry polygonGeometry,
			Geometry borderGeometry, int currentplannedfloor) {
		try {
			// Column positions are looked up by column name through the IDX map, so each name must
			// match a key there.
			long geo_id = data.getLong(PolygonDataTable.DomainObjectCursor.IDX
					.get("geo_id"));
			int id_feature_type = data
					.getInt(PolygonDataTable.DomainObjectCursor.IDX
							.get("featuretype"));
			int id_feature_sub_type = data
					.getInt(PolygonDataTable.DomainObjectCursor.IDX
							.get("featuresubtype"));
			int a_zindex = data
					.getInt(PolygonDataTable.DomainObjectCursor.IDX
							.get("a_zindex"));
			this.polygonGeometry = borderGeometry;

			int level;
			String strLevel = data
					.getString(PolygonDataTable.DomainObjectCursor.IDX
							.get("level"));
			// Level choice, traced: empty level with planned floor 2 gives 2; empty level with -1
			// gives 0; "3" gives 3 whatever the planned floor.
			if (TextUtils.isEmpty(strLevel) && currentplannedfloor != -1) {
				level = currentplannedfloor;
			} else {
				if (TextUtils.isEmpty(strLevel))
					strLevel = "0";
				level = Integer.valueOf(strLevel);
			}

			int click = data
					.getInt(PolygonDataTable.DomainObjectCursor.IDX
							.get("clickable"));
			if (click == 0) {
				this.clickable = false;
			} else {
				this.clickable = true;
			}

			// floorLevel stores the planned floor as passed, including -1, while the parsed level
			// only feeds the texture z values.
			this.floorLevel = currentplannedfloor;
			this.polygonGeoID = geo_id;
			this.polygonFeatureType = id_feature_type;
			this.polygonFeatureSubType = id_feature_sub_type;
			// The level is shifted up by one for the z calculation, so level 0 is passed as 1.
			addPolygonTexture(polygonGeometry, borderGeometry, a_zindex,
					level + 1);
			setPolygonVertices(borderGeometry);
			return true;
		} catch (ParseException e) {
			Logs.e("PolygonData", "setValuesFromCursor : " + e.toString());
		}
		return false;
	}

	/**
	 * Leaves every field unchanged; this object is filled only through the four-argument overload.
	 */
	@Override
	public void setValuesFromCursor(Cursor c) {

	}

	/**
	 * For sub-geometry i, builds a fill buffer and a border buffer and stores both in one
	 * PolygonTexture. Each coordinate adds three floats, so a 5-coordinate ring gives polyLength
	 * 15. Throws if the border has fewer sub-geometries than the fill.
	 */
	private void addPolygonTexture(Geometry polygonResult,
			Geometry borderResult, int zIndex, int flevel) throws ParseException {
		for (int i = 0; i < polygonResult.getNumGeometries(); i++) {
			PolygonTexture polygonTexture = new PolygonTexture();
			List<Float> polygonTempGeometryList = new ArrayList<Float>();
			List<Float> borderTempGeometryList = new ArrayList<Float>();

			for (int j = 0; j < polygonResult.getGeometryN(i).getCoordinates().length; j++) {
				PointF polygonPixelCoordinate = MapDataHelper
						.createPixelCoordinate(polygonResult.getGeometryN(i)
								.getCoordinates()[j].x, polygonResult
								.getGeometryN(i).getCoordinates()[j].y);

				polygonTempGeometryList.add(polygonPixelCoordinate.x);
				polygonTempGeometryList.add(polygonPixelCoordinate.y);
				// Every vertex of this polygon gets the same depth, derived from zIndex and the
				// shifted floor.
				polygonTempGeometryList.add(MapDataHelper
						.calculateMultiFloorZIndex(zIndex, flevel));

			}

			float polygonVertices[] = new float[polygonTempGeometryList.size()];
			for (int k = 0; k < polygonTempGeometryList.size(); k++) {
				polygonVertices[k] = polygonTempGeometryList.get(k);
			}

			// Four bytes per float in a direct, native-order buffer, the layout OpenGL reads from
			// client memory.
			ByteBuffer polygonVBB = ByteBuffer
					.allocateDirect(polygonTempGeometryList.size() * 4);
			polygonVBB.order(ByteOrder.nativeOrder());

			FloatBuffer polygonVertexBuffer = polygonVBB.asFloatBuffer();
			polygonVertexBuffer.put(polygonVertices);
			// Rewinds so a reader starts at the first vertex.
			polygonVertexBuffer.position(0);

			polygonTexture.polygonVertexBuffer = polygonVertexBuffer;
			polygonTexture.polyLength = polygonTempGeometryList.size();

			// The border uses the same index i as the fill, pairing sub-geometries by position.
			for (int j = 0; j < borderResult.getGeometryN(i).getCoordinates().length; j++) {
				PointF borderPixelCoordinate = MapDataHelper
						.createPixelCoordinate(borderResult.getGeometryN(i)
								.getCoordinates()[j].x, borderResult
								.getGeometryN(i).getCoordinates()[j].y);

				borderTempGeometryList.add(borderPixelCoordinate.x);
				borderTempGeometryList.add(borderPixelCoordinate.y);
				borderTempGeometryList.add(MapDataHelper
						.calculateMultiFloorZIndex(zIndex, flevel));

			}

			float borderVertices[] = new float[borderTempGeometryList.size()];
			for (int k = 0; k < borderTempGeometryList.size(); k++) {
				borderVertices[k] = borderTempGeometryList.get(k);
			}

			ByteBuffer borderVBB = ByteBuffer.allocateDirect(borderVertices.length * 4);
			borderVBB.order(ByteOrder.nativeOrder());

			FloatBuffer borderVertexBuffer = borderVBB.asFloatBuffer();
			borderVertexBuffer.put(borderVertices);
			borderVertexBuffer.position(0);

			polygonTexture.borderVertexBuffer = borderVertexBuffer;
			polygonTexture.borderLength = borderTempGeometryList.size();
			polygonTextureList.add(polygonTexture);

			// clear() only resets position and limit; the buffers were filled to capacity and
			// rewound, so the vertex data the texture holds is unchanged.
			polygonVBB.clear();
			polygonVertexBuffer.clear();
			polygonTempGeometryList.clear();
			borderVBB.clear();
			borderVertexBuffer.clear();
			borderTempGeometryList.clear();
		}
	}

	/**
	 * Flattens the coordinates of all border sub-geometries into one point list, and takes the
	 * centroid of the whole border geometry.
	 */
	private void setPolygonVertices(Geometry borderResult) throws ParseException {
		List<PointF> polygonVertexList = new ArrayList<PointF>();

		for (int j = 0; j < borderResult.getCoordinates().length; j++) {
			PointF borderPixelCoordinate = MapDataHelper
					.createPixelCoordinate(
							borderResult.getCoordinates()[j].x,
							borderResult.getCoordinates()[j].y);

			polygonVertexList.add(borderPixelCoordinate);

		}
		this.polygonVerticeList = polygonVertexList;
		this.coordinate = MapDataHelper.createPixelCoordinate(borderResult
				.getCentroid().getX(), borderResult.getCentroid().getY());
	}
}
