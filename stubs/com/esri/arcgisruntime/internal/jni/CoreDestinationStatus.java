// Stand-in for ArcGIS Runtime (not served): core destination status.
package com.esri.arcgisruntime.internal.jni;

public enum CoreDestinationStatus {
  NOTREACHED,
  APPROACHING,
  REACHED
}
