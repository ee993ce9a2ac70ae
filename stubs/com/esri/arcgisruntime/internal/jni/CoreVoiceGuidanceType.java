// Stand-in for ArcGIS Runtime (not served): core voice guidance type.
package com.esri.arcgisruntime.internal.jni;

public enum CoreVoiceGuidanceType {
  APPROACHINGMANEUVER,
  ATMANEUVER,
  APPROACHINGDESTINATION
}
