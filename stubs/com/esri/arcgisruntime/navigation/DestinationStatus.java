// Stand-in for ArcGIS Runtime (not served): destination status of a route tracker.
package com.esri.arcgisruntime.navigation;

public enum DestinationStatus {
  NOT_REACHED,
  APPROACHING,
  REACHED
}
