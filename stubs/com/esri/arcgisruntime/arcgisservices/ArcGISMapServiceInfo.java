// Stand-in for ArcGIS Runtime (not served): the layer list of a loaded map service, in id order.
package com.esri.arcgisruntime.arcgisservices;

import java.util.List;

public final class ArcGISMapServiceInfo {

  private final List<IdInfo> mLayerInfos;

  public ArcGISMapServiceInfo(List<IdInfo> layerInfos) {
    mLayerInfos = layerInfos;
  }

  public List<IdInfo> getLayerInfos() {
    return mLayerInfos;
  }
}
