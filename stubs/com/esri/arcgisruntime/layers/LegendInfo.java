// Stand-in for ArcGIS Runtime (not served): one legend entry.
package com.esri.arcgisruntime.layers;

public final class LegendInfo {

  private final String mName;

  public LegendInfo(String name) {
    mName = name;
  }
}
