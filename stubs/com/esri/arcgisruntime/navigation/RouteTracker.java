// Stand-in for ArcGIS Runtime (not served): route tracker (only its rerouting strategies are used).
package com.esri.arcgisruntime.navigation;

public final class RouteTracker {

  public enum ReroutingStrategy {
    TO_NEXT_STOP,
    TO_NEXT_WAYPOINT,
    RESEQUENCE_STOPS_ONLY
  }
}
