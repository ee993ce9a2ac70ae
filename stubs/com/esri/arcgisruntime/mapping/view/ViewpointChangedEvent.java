// Stand-in for ArcGIS Runtime (not served): a change of a map view's viewpoint.
package com.esri.arcgisruntime.mapping.view;

import java.util.EventObject;

public final class ViewpointChangedEvent extends EventObject {

  public ViewpointChangedEvent(MapView source) {
    super(source);
  }
}
