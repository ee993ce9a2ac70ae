// Stand-in for ArcGIS Runtime (not served): a list of graphics with the scale range they show at.
package com.esri.arcgisruntime.mapping.view;

import java.util.ArrayList;
import java.util.List;

public final class GraphicsOverlay {

  private final List<Graphic> mGraphics = new ArrayList<>();
  private double mMinScale;
  private double mMaxScale;

  public List<Graphic> getGraphics() {
    return mGraphics;
  }

  public void setMinScale(double minScale) {
    mMinScale = minScale;
  }

  public void setMaxScale(double maxScale) {
    mMaxScale = maxScale;
  }
}
