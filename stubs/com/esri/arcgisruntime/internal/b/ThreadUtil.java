// Stand-in for ArcGIS Runtime (not served): tells whether the caller runs on the main thread.
package com.esri.arcgisruntime.internal.b;

import android.os.Looper;

public final class ThreadUtil {

  public static boolean isMainThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }
}
