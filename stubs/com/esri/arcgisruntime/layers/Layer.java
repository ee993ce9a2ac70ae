// Stand-in for ArcGIS Runtime (not served): a layer of a map.
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.geometry.SpatialReference;

public abstract class Layer {

  public abstract SpatialReference getSpatialReference();
}
