// Stand-in for ArcGIS Runtime (not served): a graphic: geometry, symbol, attributes and visibility.
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.symbology.Symbol;

import java.util.HashMap;
import java.util.Map;

/**
 * setVisible only stores a flag here; ArcGIS Runtime hides the graphic.
 */
public final class Graphic {

  private final Geometry mGeometry;
  private final Symbol mSymbol;
  private final Map<String, Object> mAttributes = new HashMap<>();
  private boolean mVisible = true;

  public Graphic(Geometry geometry, Symbol symbol) {
    mGeometry = geometry;
    mSymbol = symbol;
  }

  public Geometry getGeometry() {
    return mGeometry;
  }

  public Map<String, Object> getAttributes() {
    return mAttributes;
  }

  public void setVisible(boolean visible) {
    mVisible = visible;
  }
}
