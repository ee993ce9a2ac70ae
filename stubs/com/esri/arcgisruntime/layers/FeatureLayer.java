// Stand-in for ArcGIS Runtime (not served): a layer over a feature table; keeps its definition expression, visibility and opacity.
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.geometry.SpatialReference;

public class FeatureLayer extends Layer {

  private final ServiceFeatureTable mFeatureTable;
  private String mDefinitionExpression = "";
  private boolean mVisible = true;
  private float mOpacity = 1;

  public FeatureLayer(ServiceFeatureTable featureTable) {
    mFeatureTable = featureTable;
  }

  public void setDefinitionExpression(String definitionExpression) {
    mDefinitionExpression = definitionExpression;
  }

  public boolean isVisible() {
    return mVisible;
  }

  public void setVisible(boolean visible) {
    mVisible = visible;
  }

  public void setOpacity(float opacity) {
    mOpacity = opacity;
  }

  /** The table's spatial reference, known once the table has answered a query. */
  @Override
  public SpatialReference getSpatialReference() {
    return mFeatureTable.getSpatialReference();
  }
}
