// Stand-in for ArcGIS Runtime (not served): a map view that draws nothing; keeps map, viewpoint, overlays; reports draw status.
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Viewpoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

  private ArcGISMap mMap;
  private boolean mAttributionTextVisible = true;
  private final List<GraphicsOverlay> mGraphicsOverlays = new ArrayList<>();
  private final List<DrawStatusChangedListener> mDrawStatusChangedListeners = new ArrayList<>();
  // The extent the view is fitted to (null until a viewpoint is set) and the map's rotation in
  // degrees, counter-clockwise.
  private Envelope mViewpointExtent;
  private double mRotation;

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ArcGISMap getMap() {
    return mMap;
  }

  /** Sets the map and loads its map service layers. */
  public void setMap(ArcGISMap map) {
    mMap = map;
    for (Layer layer : map.getOperationalLayers()) {
      if (layer instanceof ArcGISMapImageLayer) {
        ((ArcGISMapImageLayer) layer).loadAsync();
      }
    }
  }

  public void setAttributionTextVisible(boolean visible) {
    mAttributionTextVisible = visible;
  }

  public List<GraphicsOverlay> getGraphicsOverlays() {
    return mGraphicsOverlays;
  }

  public void addDrawStatusChangedListener(DrawStatusChangedListener listener) {
    mDrawStatusChangedListeners.add(listener);
  }

  public void setViewpointGeometryAsync(Geometry geometry) {
    mViewpointExtent = geometry.getExtent();
    draw();
  }

  public void setViewpointRotationAsync(double angleDegrees) {
    mRotation = angleDegrees;
    draw();
  }

  public double getMapRotation() {
    return mRotation;
  }

  /** The centre of the view, or null before a viewpoint is set. */
  public Viewpoint getCurrentViewpoint(Viewpoint.Type type) {
    return mViewpointExtent == null ? null : new Viewpoint(mViewpointExtent.getCenter());
  }

  /** The map point under a view pixel, or null before a viewpoint is set. */
  public Point screenToLocation(android.graphics.Point screenPoint) {
    if (mViewpointExtent == null) {
      return null;
    }
    double unitsPerPixel = unitsPerPixel();
    double dx = (screenPoint.x - viewWidth() / 2.0) * unitsPerPixel;
    double dy = (viewHeight() / 2.0 - screenPoint.y) * unitsPerPixel;
    double angle = Math.toRadians(mRotation);
    Point center = mViewpointExtent.getCenter();
    return new Point(center.getX() + dx * Math.cos(angle) + dy * Math.sin(angle),
        center.getY() - dx * Math.sin(angle) + dy * Math.cos(angle), mViewpointExtent.getSpatialReference());
  }

  public double getUnitsPerDensityIndependentPixel() {
    return unitsPerPixel() * getResources().getDisplayMetrics().density;
  }

  // The whole extent fits in the view, so the larger of the two ratios wins.
  private double unitsPerPixel() {
    if (mViewpointExtent == null) {
      return Double.NaN;
    }
    return Math.max(mViewpointExtent.getWidth() / viewWidth(), mViewpointExtent.getHeight() / viewHeight());
  }

  private int viewWidth() {
    ViewGroup.LayoutParams params = getLayoutParams();
    return getWidth() > 0 ? getWidth() : params != null && params.width > 0 ? params.width : 1000;
  }

  private int viewHeight() {
    ViewGroup.LayoutParams params = getLayoutParams();
    return getHeight() > 0 ? getHeight() : params != null && params.height > 0 ? params.height : 1000;
  }

  // A new viewpoint is "drawn": the listeners hear IN_PROGRESS, then COMPLETED, on the main thread.
  private void draw() {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(() -> fireDrawStatusChanged(DrawStatus.IN_PROGRESS));
    handler.post(() -> fireDrawStatusChanged(DrawStatus.COMPLETED));
  }

  private void fireDrawStatusChanged(DrawStatus drawStatus) {
    DrawStatusChangedEvent event = new DrawStatusChangedEvent(this, drawStatus);
    for (DrawStatusChangedListener listener : new ArrayList<>(mDrawStatusChangedListeners)) {
      listener.drawStatusChanged(event);
    }
  }
}
