// Stand-in for ArcGIS Runtime (not served): a viewpoint: the geometry the view looks at.
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.geometry.Geometry;

public class Viewpoint {

  public enum Type {
    CENTER_AND_SCALE
  }

  private final Geometry mTargetGeometry;

  public Viewpoint(Geometry targetGeometry) {
    mTargetGeometry = targetGeometry;
  }

  public Geometry getTargetGeometry() {
    return mTargetGeometry;
  }
}
