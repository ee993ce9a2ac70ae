// Stand-in for ArcGIS Runtime (not served): voice guidance (only its types are used).
package com.esri.arcgisruntime.navigation;

public final class VoiceGuidance {

  public enum Type {
    APPROACHING_MANEUVER,
    AT_MANEUVER,
    APPROACHING_DESTINATION
  }
}
