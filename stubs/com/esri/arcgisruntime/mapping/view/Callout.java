// Stand-in for ArcGIS Runtime (not served): a callout (only a field type of the callers).
package com.esri.arcgisruntime.mapping.view;

public class Callout {
}
