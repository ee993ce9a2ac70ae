// Stand-in for ArcGIS Runtime (not served): a text symbol: size, text, colour, alignment.
package com.esri.arcgisruntime.symbology;

/**
 * Each alignment enum holds one value here; ArcGIS Runtime defines several.
 */
public final class TextSymbol extends Symbol {

  public enum HorizontalAlignment {
    CENTER
  }

  public enum VerticalAlignment {
    MIDDLE
  }

  private final float mSize;
  private final String mText;
  private final int mColor;
  private final HorizontalAlignment mHorizontalAlignment;
  private final VerticalAlignment mVerticalAlignment;

  public TextSymbol(float size, String text, int color, HorizontalAlignment horizontalAlignment,
      VerticalAlignment verticalAlignment) {
    mSize = size;
    mText = text;
    mColor = color;
    mHorizontalAlignment = horizontalAlignment;
    mVerticalAlignment = verticalAlignment;
  }
}
