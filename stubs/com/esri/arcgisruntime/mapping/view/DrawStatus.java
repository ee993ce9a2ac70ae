// Stand-in for ArcGIS Runtime (not served): the drawing state of a map view.
package com.esri.arcgisruntime.mapping.view;

public enum DrawStatus {
  IN_PROGRESS,
  COMPLETED
}
