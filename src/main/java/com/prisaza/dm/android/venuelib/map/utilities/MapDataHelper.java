package com.prisaza.dm.android.venuelib.map.utilities;

import android.graphics.PointF;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.map.MapController;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.model.Point3F;
import com.vividsolutions.jts.geom.Coordinate;

/**
 * Utility class to perform map related transformation and distance calculation. All of the methods are
 * static.
 *
 */
public final class MapDataHelper {

  /**
   * Convert a world coordinate to screen pixel coordinate.
   *
   * @param x world x
   * @param y world y
   * @return PointF A pixel coordinate located in actual screen pixel.
   */
  public static final PointF createPixelCoordinate(double x, double y) {
    PointF point = new PointF();
    // The point (0,0) is not transformed; it becomes (99999, 99999).
    if (x == 0 && y == 0) {
      point.x = MapConstants.DEFAULT_INVALID_COORDINATE;
      point.y = MapConstants.DEFAULT_INVALID_COORDINATE;
    } else {
      // x is offset by minLatitude and y by minLongitude, scaled by mapRatio, and x is shifted by
      // half the screen width. For example, minLatitude 10, mapRatio 2 and width 1080 turn x = 110
      // into 200 - 540 = -340.
      point.set((float) ((x - VenueApp.getMapSettings().minLatitude) * VenueApp.getMapSettings().mapRatio - MapController.deviceScreenWidth / 2.0F),
          (float) ((y - VenueApp.getMapSettings().minLongitude) * VenueApp.getMapSettings().mapRatio));
    }
    return point;
  }
  /**
   * Convert a world coordinate to screen pixel coordinate.
   *
   * @param initialPoint world coordinate as a Point3F class.
   * @return Point3F A pixel coordinate located in actual screen pixel.
   */
  public static final Point3F createPixelCoordinate(Point3F initialPoint) {
    Point3F point = new Point3F();
    // Unlike the PointF overload, (0,0) maps to the origin here and Z is dropped.
    if (initialPoint.getX() == 0 && initialPoint.getY() == 0) {
      point.setX(0);
      point.setY(0);
      point.setZ(0);
    } else {
      point.set((initialPoint.getX() - VenueApp.getMapSettings().minLatitude) * VenueApp.getMapSettings().mapRatio - MapController.deviceScreenWidth / 2.0F,
          (initialPoint.getY() - VenueApp.getMapSettings().minLongitude) * VenueApp.getMapSettings().mapRatio,
          initialPoint.getZ());
    }
    return point;
  }

  /**
   * Convert a actual screen pixel coordinate to a world coordinate. The reverse transformation of
   * createPixelCoorrinate.
   *
   * @param x pixel x
   * @param y pixel y
   * @return PointF A world real world coordinate located corresponding to actual pixel coordinate.
   */
  public static final PointF createWorldCoordinate(double x, double y) {
    PointF point = new PointF();
    // This inverts the pixel formula: (540 + -340) / 2 + 10 = 110. No (0,0) or 99999 check is
    // made. A mapRatio of 0 yields an infinite or NaN result.
    point.x = (float) (((MapController.deviceScreenWidth / 2.0F + x) / VenueApp.getMapSettings().mapRatio) + VenueApp.getMapSettings().minLatitude);
    point.y = (float) ((y / VenueApp.getMapSettings().mapRatio) + VenueApp.getMapSettings().minLongitude);
    return point;
  }

  public static final Point3F createWorldCoordinate(Point3F initialPoint) {
    Point3F point = new Point3F();
    point.setX(((MapController.deviceScreenWidth / 2.0F + initialPoint.getX()) / VenueApp.getMapSettings().mapRatio) + VenueApp.getMapSettings().minLatitude);
    point.setY((initialPoint.getY() / VenueApp.getMapSettings().mapRatio) + VenueApp.getMapSettings().minLongitude);
    point.setZ(initialPoint.getZ());
    return point;
  }

  /**
   * x ,y coordinate to Jts Coordinate
   *
   * @param pt PointF
   * @return Jts coordinate contains x ,y
   */
  public static final Coordinate pointFToCoordinate(PointF pt) {
    return new Coordinate(pt.x, pt.y);
  }

  /**
   * Method to calculate Z value for multi floor.
   *
   * @param zIndex base z index
   * @param floor current floor
   * @return z index while considering for floor by floor.
   */
  public static final float calculateMultiFloorZIndex(float zIndex, int floor) {
    float defZPosition = 0;

    // Floors below 1 all share zIndex - 1100; each higher floor lowers it by 10 more. For example,
    // zIndex 0 on floor 3 gives -1130.
    if (floor < 1) {
      defZPosition = zIndex - MapConstants.DEFAULT_MAX_Z_INDEX;
    } else {
      defZPosition = zIndex - floor * MapConstants.DEFAULT_FLOOR_Z_INDEX_OFFSET - MapConstants.DEFAULT_MAX_Z_INDEX;
    }
    return defZPosition;
  }

  /**
   * Calculating euclidean distance between two values.
   *
   * @param x1
   * @param y1
   * @param x2
   * @param y2
   * @return estimated distance.
   */
  public static final float calculateDistance(float x1, float y1, float x2, float y2) {
    float estimatedDistance = 0;

    // Differences are squared in float, so very large coordinates lose precision; the double
    // overload avoids this.
    estimatedDistance = (float) Math.sqrt((x1 - x2) * (x1 - x2) +
        (y1 - y2) * (y1 - y2));
    return estimatedDistance;
  }

  /**
   * Calculating euclidean distance between two points in double precision.
   *
   * @return estimated distance.
   */
  public static final double calculateDistance(double x1, double y1, double x2, double y2) {
    double estimatedDistance = Math.sqrt((x1 - x2) * (x1 - x2) +
        (y1 - y2) * (y1 - y2));

    return estimatedDistance;
  }
  /**
   * Calculate length of two axis.
   *
   * @param min minimum value of x , y.
   * @param max maximum value of x , y.
   * @return length of x or y axis.
   */
  public static float calculateBound(float min, float max) {
    // The argument order does not matter.
    return Math.abs(max - min);
  }
  /**
   * Calculating a mapRatio which fit to a pixel size.
   *
   * @param mapWidth raw map width.
   * @param mapHeight raw map height.
   * @return map ratio after fitting map view size.
   */
  public static float calculateMapRatio(float mapWidth, float mapHeight) {
    float scale = 0, scaleX, scaleY;

    // A zero dimension gives a scale of 0, and min() then makes the whole ratio 0.
    if (mapWidth != 0)
      scaleX = MapController.deviceScreenWidth / mapWidth;
    else
      scaleX = 0;
    if (mapHeight != 0)
      scaleY = MapController.deviceScreenHeight / mapHeight;
    else
      scaleY = 0;

    // The smaller scale makes the whole map fit. For example, a 1080x1920 screen and a 540x480 map
    // give min(2, 4) = 2.
    scale = Math.min(scaleX, scaleY);
    Logs.d("scale : " + scale + " mapWidth :" + mapWidth + "  mapHeight :" + mapHeight);
    return scale;
  }
}
