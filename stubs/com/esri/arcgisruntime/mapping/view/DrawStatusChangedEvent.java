// Stand-in for ArcGIS Runtime (not served): a change of a map view's drawing state.
package com.esri.arcgisruntime.mapping.view;

import java.util.EventObject;

public final class DrawStatusChangedEvent extends EventObject {

  private final DrawStatus mDrawStatus;

  public DrawStatusChangedEvent(MapView source, DrawStatus drawStatus) {
    super(source);
    mDrawStatus = drawStatus;
  }

  public DrawStatus getDrawStatus() {
    return mDrawStatus;
  }
}
