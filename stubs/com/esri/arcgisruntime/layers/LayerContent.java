// Stand-in for ArcGIS Runtime (not served): the content of a layer or sub-layer.
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.util.ListenableList;

import java.util.List;

public interface LayerContent {

  boolean canChangeVisibility();

  boolean isVisible();

  void setVisible(boolean visible);

  boolean canShowInLegend();

  void setCanShowInLegend(boolean canShowLegend);

  String getName();

  ListenableList<LayerContent> getSubLayerContents();

  ListenableFuture<List<LegendInfo>> fetchLegendInfosAsync();

  boolean isVisibleAtScale(double scale);
}
