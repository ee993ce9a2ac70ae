// Stand-in for ArcGIS Runtime (not served): an identify result (only a field type of the callers).
package com.esri.arcgisruntime.mapping.view;

public class IdentifyGraphicsOverlayResult {
}
