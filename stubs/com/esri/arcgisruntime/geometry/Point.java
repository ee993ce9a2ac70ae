// Stand-in for ArcGIS Runtime (not served): a point.
package com.esri.arcgisruntime.geometry;

public final class Point extends Geometry {

  private final double mX;
  private final double mY;

  public Point(double x, double y, SpatialReference spatialReference) {
    super(spatialReference);
    mX = x;
    mY = y;
  }

  public double getX() {
    return mX;
  }

  public double getY() {
    return mY;
  }

  @Override
  public Envelope getExtent() {
    return new Envelope(mX, mY, mX, mY, getSpatialReference());
  }
}
