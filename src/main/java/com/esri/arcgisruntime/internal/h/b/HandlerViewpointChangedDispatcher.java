/*
 * Delivers viewpoint-changed events to a listener, moving delivery onto the main thread when
 * needed.
 */
package com.esri.arcgisruntime.internal.h.b;

import android.os.Handler;

import com.esri.arcgisruntime.internal.b.ThreadUtil;
import com.esri.arcgisruntime.mapping.view.ViewpointChangedEvent;
import com.esri.arcgisruntime.mapping.view.ViewpointChangedListener;

public final class HandlerViewpointChangedDispatcher extends ViewpointChangedDispatcher {

  private Handler mHandler;

  public HandlerViewpointChangedDispatcher(ViewpointChangedListener listener) {
    super(listener);
    // A Handler made without a looper argument binds to the current thread's looper, so one is
    // created only on the main thread; a dispatcher built elsewhere always calls the listener
    // directly on the dispatching thread.
    if (ThreadUtil.isMainThread()) {
      mHandler = new Handler();
    }
  }

  @Override
  public void dispatch(final ViewpointChangedEvent event) {
    // When called from another thread, deliver the event through the handler
    // created at construction; otherwise notify the listener directly.
    if (mHandler != null && !ThreadUtil.isMainThread()) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          listener.viewpointChanged(event);
        }
      });
    } else {
      listener.viewpointChanged(event);
    }
  }
}
