// Stand-in for ArcGIS Runtime (not served): a listener of viewpoint changes.
package com.esri.arcgisruntime.mapping.view;

public interface ViewpointChangedListener {

  void viewpointChanged(ViewpointChangedEvent viewpointChangedEvent);
}
