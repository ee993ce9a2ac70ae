// Stand-in for ArcGIS Runtime (not served): core layer content; keeps the name, visibility, legend flag, scale range and sub-layers of one layer.
package com.esri.arcgisruntime.internal.jni;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.internal.b.BackgroundFuture;

import java.util.ArrayList;

public final class CoreLayerContent {

  private final String mName;
  private boolean mVisible;
  private boolean mCanShowInLegend = true;
  private final double mMinScale;
  private final double mMaxScale;
  private final CoreArrayObservable mSubLayers;

  /**
   * @param minScale smallest scale (largest denominator) the layer shows at, 0 for no limit
   * @param maxScale largest scale (smallest denominator) the layer shows at, 0 for no limit
   * @param subLayers the sub-layer contents, or null when the layer has none
   */
  public CoreLayerContent(String name, boolean visible, double minScale, double maxScale, CoreArrayObservable subLayers) {
    mName = name;
    mVisible = visible;
    mMinScale = minScale;
    mMaxScale = maxScale;
    mSubLayers = subLayers;
  }

  /** Whether the visibility can change: always, the stand-in keeps it itself. */
  public boolean b() {
    return true;
  }

  public boolean e() {
    return mVisible;
  }

  public void a(boolean visible) {
    mVisible = visible;
  }

  public boolean k() {
    return mCanShowInLegend;
  }

  public void b(boolean canShowInLegend) {
    mCanShowInLegend = canShowInLegend;
  }

  public String h() {
    return mName;
  }

  public CoreArrayObservable l() {
    return mSubLayers;
  }

  /** The legend; the stand-in draws nothing and has no renderer, so the legend has no entries. */
  public ListenableFuture<CoreElement> n() {
    return new BackgroundFuture<>(() -> new CoreElement(new ArrayList<String>()));
  }

  public boolean a(double scale) {
    return (mMinScale == 0 || scale <= mMinScale) && (mMaxScale == 0 || scale >= mMaxScale);
  }
}
