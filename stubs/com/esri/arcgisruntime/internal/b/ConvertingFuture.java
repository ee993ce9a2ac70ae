// Stand-in for ArcGIS Runtime (not served): a future that converts the result of another future when it is read.
package com.esri.arcgisruntime.internal.b;

import com.esri.arcgisruntime.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class ConvertingFuture<F, T> implements ListenableFuture<T> {

  private final ListenableFuture<F> mFuture;

  public ConvertingFuture(ListenableFuture<F> future) {
    mFuture = future;
  }

  protected abstract T convert(F from);

  @Override
  public T get() throws InterruptedException, ExecutionException {
    return convert(mFuture.get());
  }

  @Override
  public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
    return convert(mFuture.get(timeout, unit));
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    return mFuture.cancel(mayInterruptIfRunning);
  }

  @Override
  public boolean isCancelled() {
    return mFuture.isCancelled();
  }

  @Override
  public boolean isDone() {
    return mFuture.isDone();
  }

  @Override
  public void addDoneListener(Runnable listener) {
    mFuture.addDoneListener(listener);
  }
}
