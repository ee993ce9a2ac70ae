// Stand-in for ArcGIS Runtime (not served): core rerouting strategy.
package com.esri.arcgisruntime.internal.jni;

public enum CoreReroutingStrategy {
  TONEXTSTOP,
  TONEXTWAYPOINT,
  RESEQUENCESTOPSONLY
}
