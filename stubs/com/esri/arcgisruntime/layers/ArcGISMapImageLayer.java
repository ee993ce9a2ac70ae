// Stand-in for ArcGIS Runtime (not served): a map service layer; loading GETs the service's layer list (<url>?f=json) and keeps its sub-layers.
package com.esri.arcgisruntime.layers;

import android.os.Handler;
import android.os.Looper;

import com.esri.arcgisruntime.arcgisservices.ArcGISMapServiceInfo;
import com.esri.arcgisruntime.arcgisservices.IdInfo;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.internal.b.BackgroundFuture;
import com.esri.arcgisruntime.internal.b.RestClient;
import com.esri.arcgisruntime.internal.f.LayerContentAdapter;
import com.esri.arcgisruntime.internal.jni.CoreArrayObservable;
import com.esri.arcgisruntime.internal.jni.CoreLayerContent;
import com.esri.arcgisruntime.internal.p.CoreObservableList;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.security.UserCredential;
import com.esri.arcgisruntime.util.ListenableList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loading reads the service JSON with one plain request, and any credential given is only stored.
 */
public class ArcGISMapImageLayer extends Layer {

  private final String mUri;
  private UserCredential mCredential;
  private LoadStatus mLoadStatus = LoadStatus.NOT_LOADED;
  private final List<Runnable> mDoneLoadingListeners = new ArrayList<>();
  private ArcGISMapServiceInfo mMapServiceInfo;
  private SpatialReference mSpatialReference;
  private final CoreArrayObservable mSublayers = new CoreArrayObservable();
  private final ListenableList<LayerContent> mSublayerList = new CoreObservableList<>(null, mSublayers);

  public ArcGISMapImageLayer(String uri) {
    mUri = uri;
  }

  /** Kept; the stand-in server asks for no login. */
  public void setCredential(UserCredential credential) {
    mCredential = credential;
  }

  public LoadStatus getLoadStatus() {
    return mLoadStatus;
  }

  public ArcGISMapServiceInfo getMapServiceInfo() {
    return mMapServiceInfo;
  }

  @Override
  public SpatialReference getSpatialReference() {
    return mSpatialReference;
  }

  /** The service's layers in id order, empty until loaded. */
  public ListenableList<LayerContent> getSublayers() {
    return mSublayerList;
  }

  /** Runs on the main thread once loading has ended (at once, posted, if it has ended already). */
  public void addDoneLoadingListener(Runnable listener) {
    if (mLoadStatus == LoadStatus.LOADED || mLoadStatus == LoadStatus.FAILED_TO_LOAD) {
      new Handler(Looper.getMainLooper()).post(listener);
    } else {
      mDoneLoadingListeners.add(listener);
    }
  }

  public void loadAsync() {
    if (mLoadStatus != LoadStatus.NOT_LOADED) {
      return;
    }
    mLoadStatus = LoadStatus.LOADING;
    final ListenableFuture<JSONObject> future = new BackgroundFuture<>(() -> RestClient.get(mUri + "?f=json"));
    future.addDoneListener(() -> {
      try {
        JSONObject service = future.get();
        List<JSONObject> layers = new ArrayList<>();
        JSONArray jsonLayers = service.getJSONArray("layers");
        for (int i = 0; i < jsonLayers.length(); i++) {
          layers.add(jsonLayers.getJSONObject(i));
        }
        layers.sort(Comparator.comparingInt(layer -> layer.optInt("id")));

        List<IdInfo> layerInfos = new ArrayList<>();
        Map<Integer, LayerContent> contents = new HashMap<>();
        Map<Integer, CoreArrayObservable> children = new HashMap<>();
        for (JSONObject layer : layers) {
          int id = layer.getInt("id");
          JSONArray subLayerIds = layer.optJSONArray("subLayerIds");
          CoreArrayObservable subLayers = subLayerIds == null || subLayerIds.length() == 0 ? null : new CoreArrayObservable();
          children.put(id, subLayers);
          layerInfos.add(new IdInfo(id, layer.getString("name")));
          contents.put(id, new LayerContentAdapter(null, new CoreLayerContent(layer.getString("name"),
              layer.optBoolean("defaultVisibility", true), layer.optDouble("minScale", 0), layer.optDouble("maxScale", 0), subLayers)));
        }
        for (JSONObject layer : layers) {
          int id = layer.getInt("id");
          if (children.get(id) != null) {
            JSONArray subLayerIds = layer.getJSONArray("subLayerIds");
            for (int i = 0; i < subLayerIds.length(); i++) {
              children.get(id).add(contents.get(subLayerIds.getInt(i)));
            }
          }
          // Every service layer, nested ones included, goes into this top-level list, while the
          // Runtime's getSublayers lists only top-level sublayers, each holding its own children.
          mSublayers.add(contents.get(id));
        }
        mMapServiceInfo = new ArcGISMapServiceInfo(layerInfos);
        mSpatialReference = RestClient.spatialReference(service);
        mLoadStatus = LoadStatus.LOADED;
      } catch (Exception e) {
        // The exception is dropped, so the cause of a failure is lost, whereas the Runtime keeps
        // it as the layer's load error.
        mLoadStatus = LoadStatus.FAILED_TO_LOAD;
      }
      for (Runnable listener : mDoneLoadingListeners) {
        listener.run();
      }
      mDoneLoadingListeners.clear();
    });
  }
}
