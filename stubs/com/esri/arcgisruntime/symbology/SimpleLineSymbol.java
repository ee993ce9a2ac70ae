// Stand-in for ArcGIS Runtime (not served): a line symbol: style, colour, width.
package com.esri.arcgisruntime.symbology;

public final class SimpleLineSymbol extends Symbol {

  public enum Style {
    SOLID
  }

  private final Style mStyle;
  private final int mColor;
  private final float mWidth;

  public SimpleLineSymbol(Style style, int color, float width) {
    mStyle = style;
    mColor = color;
    mWidth = width;
  }
}
