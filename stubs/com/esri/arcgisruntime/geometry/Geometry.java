// Stand-in for ArcGIS Runtime (not served): a geometry with its extent.
package com.esri.arcgisruntime.geometry;

public abstract class Geometry {

  private final SpatialReference mSpatialReference;

  Geometry(SpatialReference spatialReference) {
    mSpatialReference = spatialReference;
  }

  public SpatialReference getSpatialReference() {
    return mSpatialReference;
  }

  public abstract Envelope getExtent();
}
