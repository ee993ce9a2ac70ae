// Stand-in for ArcGIS Runtime (not served): a map: its operational layers.
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.layers.Layer;

import java.util.ArrayList;
import java.util.List;

public class ArcGISMap {

  private final List<Layer> mOperationalLayers = new ArrayList<>();

  public List<Layer> getOperationalLayers() {
    return mOperationalLayers;
  }

  /** The first operational layer's spatial reference. */
  public SpatialReference getSpatialReference() {
    return mOperationalLayers.isEmpty() ? null : mOperationalLayers.get(0).getSpatialReference();
  }
}
