/*
 * Base for objects that hand each ViewpointChangedEvent to one listener fixed at construction;
 * subclasses decide in dispatch on which thread the listener runs.
 */
package com.esri.arcgisruntime.internal.h.b;

import com.esri.arcgisruntime.mapping.view.ViewpointChangedEvent;
import com.esri.arcgisruntime.mapping.view.ViewpointChangedListener;

public abstract class ViewpointChangedDispatcher {

  protected final ViewpointChangedListener listener;

  public ViewpointChangedDispatcher(ViewpointChangedListener listener) {
    this.listener = listener;
  }

  public ViewpointChangedListener getListener() {
    return listener;
  }

  public abstract void dispatch(final ViewpointChangedEvent event);
}
