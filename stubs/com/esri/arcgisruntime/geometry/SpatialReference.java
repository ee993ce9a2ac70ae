// Stand-in for ArcGIS Runtime (not served): a spatial reference by its well-known id.
package com.esri.arcgisruntime.geometry;

public final class SpatialReference {

  private final int mWkid;

  public SpatialReference(int wkid) {
    mWkid = wkid;
  }
}
