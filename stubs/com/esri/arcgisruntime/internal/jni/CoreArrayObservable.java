// Stand-in for ArcGIS Runtime (not served): a core array of elements (here the sub-layer contents of a layer).
package com.esri.arcgisruntime.internal.jni;

import java.util.ArrayList;
import java.util.List;

public final class CoreArrayObservable {

  private final List<Object> mElements = new ArrayList<>();

  public void add(Object element) {
    mElements.add(element);
  }

  public Object get(int index) {
    return mElements.get(index);
  }

  public int size() {
    return mElements.size();
  }
}
