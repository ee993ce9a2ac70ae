// Stand-in for ArcGIS Runtime (not served): a feature a query returned: its attributes as the server sent them and its geometry.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.geometry.Geometry;

import java.util.Map;

public final class Feature {

  private final Map<String, Object> mAttributes;
  private final Geometry mGeometry;
  private final ServiceFeatureTable mFeatureTable;

  Feature(Map<String, Object> attributes, Geometry geometry, ServiceFeatureTable featureTable) {
    mAttributes = attributes;
    mGeometry = geometry;
    mFeatureTable = featureTable;
  }

  public Map<String, Object> getAttributes() {
    return mAttributes;
  }

  public Geometry getGeometry() {
    return mGeometry;
  }

  public ServiceFeatureTable getFeatureTable() {
    return mFeatureTable;
  }
}
