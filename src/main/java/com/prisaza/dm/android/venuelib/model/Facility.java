/*
 * Loads one facility row into public fields, using column positions from the IDX lookup in
 * FacilityTable instead of resolving names on the cursor for each read. The x and y columns become
 * a pixel coordinate, which is combined with the floor into a single three-dimensional point.
 */
package com.prisaza.dm.android.venuelib.model;

import static com.prisaza.dm.android.venuelib.database.schema.FacilityTable.DomainObjectCursor.IDX;

import android.database.Cursor;
import android.graphics.PointF;

import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.prisaza.dm.android.venuelib.map.utilities.MapDataHelper;

public class Facility extends DomainObject {

    public long mId;
    public String mName;
    public long mLegacyid;
    public String mAreaName;
    public String mAreaDescription;
    public long mPoiLegacyid;
    public String mType;
    public String mHierarchy;
    public String mLabel;
    public String mAreaLegacyid;
    public Point3F mCoordinate;

    @Override
    public void setValuesFromCursor(Cursor cursor) {
        // Reads only the current row; the cursor is not moved, so callers must position it
        // beforehand.
        mId = cursor.getLong(IDX.get("_id"));
        mName = cursor.getString(IDX.get("name"));
        mAreaName = cursor.getString(IDX.get("area_name"));
        mLegacyid = cursor.getLong(IDX.get("legacyid"));
        mAreaName = cursor.getString(IDX.get("area_name"));
        mAreaDescription = cursor.getString(IDX.get("area_description"));
        mPoiLegacyid = cursor.getLong(IDX.get("poi_legacyid"));
        mType = cursor.getString(IDX.get("type"));
        mHierarchy = cursor.getString(IDX.get("hierarchy"));
        mLabel = cursor.getString(IDX.get("label"));
        PointF coordinate = MapDataHelper.createPixelCoordinate(cursor.getDouble(IDX.get("x")), cursor.getDouble(IDX.get("y")));
        float floor = 0;    // ground level if the floor can't be read
        try {
            floor = cursor.getFloat(IDX.get("floor"));
        } catch (NullPointerException e) {
            // keep the default floor
        }
        // The 3D point takes x and y from the converted pixel coordinate rather than from the raw
        // column values, and uses the floor as its third component.
        mCoordinate = new Point3F(coordinate.x, coordinate.y, floor);
    }
}
