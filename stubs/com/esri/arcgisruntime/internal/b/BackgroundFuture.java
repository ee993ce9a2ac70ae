// Stand-in for ArcGIS Runtime (not served): runs a task on a background thread; done listeners are posted to the main thread.
package com.esri.arcgisruntime.internal.b;

import android.os.Handler;
import android.os.Looper;

import com.esri.arcgisruntime.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public final class BackgroundFuture<V> extends FutureTask<V> implements ListenableFuture<V> {

  private final List<Runnable> mDoneListeners = new ArrayList<>();

  public BackgroundFuture(Callable<V> task) {
    super(task);
    new Thread(this).start();
  }

  @Override
  public void addDoneListener(Runnable listener) {
    synchronized (mDoneListeners) {
      if (!isDone()) {
        mDoneListeners.add(listener);
        return;
      }
    }
    new Handler(Looper.getMainLooper()).post(listener);
  }

  @Override
  protected void done() {
    synchronized (mDoneListeners) {
      for (Runnable listener : mDoneListeners) {
        new Handler(Looper.getMainLooper()).post(listener);
      }
      mDoneListeners.clear();
    }
  }
}
