// Stand-in for ArcGIS Runtime (not served): a core element; here the labels of a layer's legend.
package com.esri.arcgisruntime.internal.jni;

import java.util.List;

public final class CoreElement {

  private final List<String> mValues;

  public CoreElement(List<String> values) {
    mValues = values;
  }

  public List<String> h() {
    return mValues;
  }
}
