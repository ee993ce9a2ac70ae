/*
 * Adapts a CoreLayerContent to the public LayerContent interface. Visibility, legend, name and
 * scale calls forward straight to the wrapped core object. The sublayer list is created on first
 * request and cached. Legend infos are fetched through a ConvertingFuture whose convert step turns
 * the core result into LegendInfo objects via LegendInfoConverter.
 */
package com.esri.arcgisruntime.internal.f;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.internal.b.ConvertingFuture;
import com.esri.arcgisruntime.internal.jni.CoreArrayObservable;
import com.esri.arcgisruntime.internal.jni.CoreElement;
import com.esri.arcgisruntime.internal.jni.CoreLayerContent;
import com.esri.arcgisruntime.internal.p.CoreObservableList;
import com.esri.arcgisruntime.internal.p.EmptyListenableList;
import com.esri.arcgisruntime.internal.p.LegendInfoConverter;
import com.esri.arcgisruntime.layers.LayerContent;
import com.esri.arcgisruntime.layers.LegendInfo;
import com.esri.arcgisruntime.util.ListenableList;

import java.util.List;

public final class LayerContentAdapter implements LayerContent {

  private final CoreLayerContent mCoreLayerContent;
  /**
   * Null until getSubLayerContents first runs; afterwards the same list instance is returned on
   * every call.
   */
  private ListenableList<LayerContent> mSublayerContentList;

  /**
   * Creates a LayerContent wrapper for the given core layer content.
   *
   * @param coreLayerContent core layer content to wrap (not null)
   */
  public LayerContentAdapter(LayerContent cl, CoreLayerContent coreLayerContent) {
    // Rejecting a null core object here lets every other method dereference the field without its
    // own check.
    if (coreLayerContent == null) {
      throw new IllegalArgumentException(String.format("Parameter %s must not be null", "coreLayerContent"));
    }
    this.mCoreLayerContent = coreLayerContent;
  }

  @Override
  public boolean canChangeVisibility() {
    return mCoreLayerContent.b();
  }

  @Override
  public boolean isVisible() {
    return mCoreLayerContent.e();
  }

  @Override
  public void setVisible(boolean visible) {
    mCoreLayerContent.a(visible);
  }

  @Override
  public boolean canShowInLegend() {
    return mCoreLayerContent.k();
  }

  @Override
  public void setCanShowInLegend(boolean canShowLegend) {
    mCoreLayerContent.b(canShowLegend);
  }

  @Override
  public String getName() {
    return mCoreLayerContent.h();
  }

  @Override
  public ListenableList<LayerContent> getSubLayerContents() {
    if (mSublayerContentList == null) {
      final CoreArrayObservable coreArrayObservable = mCoreLayerContent.l();
      // Without a core array the cached list is an EmptyListenableList, so callers never get null,
      // and an add or clear on it throws.
      if (coreArrayObservable == null) {
        mSublayerContentList = new EmptyListenableList<>();
      } else {
        mSublayerContentList = new CoreObservableList<LayerContent>(null, coreArrayObservable);
      }
    }
    return mSublayerContentList;
  }

  @Override
  public ListenableFuture<List<LegendInfo>> fetchLegendInfosAsync() {
    // The anonymous ConvertingFuture wraps the future from the core object and supplies convert,
    // which maps the resulting CoreElement to a LegendInfo list.
    return new ConvertingFuture<CoreElement, List<LegendInfo>>(mCoreLayerContent.n()) {

      @Override
      protected List<LegendInfo> convert(CoreElement from) {
        return toLegendInfoList(from);
      }

      private List<LegendInfo> toLegendInfoList(CoreElement from) {
        // get the list of elements
        return LegendInfoConverter.toLegendInfos(from.h());
      }
    };
  }

  @Override
  public boolean isVisibleAtScale(double scale) {
    return mCoreLayerContent.a(scale);
  }

}
