// Stand-in for ArcGIS Runtime (not served): the features a query returned.
package com.esri.arcgisruntime.data;

import java.util.Iterator;
import java.util.List;

public final class FeatureQueryResult implements Iterable<Feature> {

  private final List<Feature> mFeatures;

  FeatureQueryResult(List<Feature> features) {
    mFeatures = features;
  }

  @Override
  public Iterator<Feature> iterator() {
    return mFeatures.iterator();
  }
}
