// Stand-in for ArcGIS Runtime (not served): a fill symbol: style, colour, outline.
package com.esri.arcgisruntime.symbology;

public final class SimpleFillSymbol extends Symbol {

  public enum Style {
    SOLID
  }

  private final Style mStyle;
  private final int mColor;
  private final SimpleLineSymbol mOutline;

  public SimpleFillSymbol(Style style, int color, SimpleLineSymbol outline) {
    mStyle = style;
    mColor = color;
    mOutline = outline;
  }
}
