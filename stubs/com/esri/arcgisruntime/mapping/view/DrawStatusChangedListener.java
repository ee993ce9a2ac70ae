// Stand-in for ArcGIS Runtime (not served): a listener of draw state changes.
package com.esri.arcgisruntime.mapping.view;

public interface DrawStatusChangedListener {

  void drawStatusChanged(DrawStatusChangedEvent drawStatusChangedEvent);
}
