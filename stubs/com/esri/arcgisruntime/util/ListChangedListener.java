// Stand-in for ArcGIS Runtime (not served): a listener of list changes (only registered by the callers).
package com.esri.arcgisruntime.util;

public interface ListChangedListener<E> {
}
