// Stand-in for ArcGIS Runtime (not served): a symbol of a graphic.
package com.esri.arcgisruntime.symbology;

public abstract class Symbol {
}
