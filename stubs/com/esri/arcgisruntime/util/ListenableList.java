// Stand-in for ArcGIS Runtime (not served): a list that takes change listeners.
package com.esri.arcgisruntime.util;

import java.util.List;

public interface ListenableList<E> extends List<E> {

  void addListChangedListener(ListChangedListener<E> listChangedListener);

  boolean removeListChangedListener(ListChangedListener<E> listChangedListener);
}
