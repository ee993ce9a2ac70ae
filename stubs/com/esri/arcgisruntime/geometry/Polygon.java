// Stand-in for ArcGIS Runtime (not served): a polygon made of rings of points.
package com.esri.arcgisruntime.geometry;

import java.util.List;

public final class Polygon extends Geometry {

  private final List<List<Point>> mRings;

  /**
   * ArcGIS Runtime builds a Polygon from a PointCollection or PartCollection, not from lists of
   * rings.
   */
  public Polygon(List<List<Point>> rings, SpatialReference spatialReference) {
    super(spatialReference);
    mRings = rings;
  }

  @Override
  public Envelope getExtent() {
    double xMin = Double.POSITIVE_INFINITY, yMin = Double.POSITIVE_INFINITY;
    double xMax = Double.NEGATIVE_INFINITY, yMax = Double.NEGATIVE_INFINITY;
    for (List<Point> ring : mRings) {
      for (Point point : ring) {
        xMin = Math.min(xMin, point.getX());
        yMin = Math.min(yMin, point.getY());
        xMax = Math.max(xMax, point.getX());
        yMax = Math.max(yMax, point.getY());
      }
    }
    return new Envelope(xMin, yMin, xMax, yMax, getSpatialReference());
  }
}
