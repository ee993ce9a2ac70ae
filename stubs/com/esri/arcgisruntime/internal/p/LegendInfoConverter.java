// Stand-in for ArcGIS Runtime (not served): turns core legend labels into legend infos.
package com.esri.arcgisruntime.internal.p;

import com.esri.arcgisruntime.layers.LegendInfo;

import java.util.ArrayList;
import java.util.List;

public final class LegendInfoConverter {

  public static List<LegendInfo> toLegendInfos(List<String> labels) {
    List<LegendInfo> legendInfos = new ArrayList<>();
    for (String label : labels) {
      legendInfos.add(new LegendInfo(label));
    }
    return legendInfos;
  }
}
