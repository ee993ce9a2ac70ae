// Stand-in for ArcGIS Runtime (not served): a read-only list view over a core array.
package com.esri.arcgisruntime.internal.p;

import com.esri.arcgisruntime.internal.jni.CoreArrayObservable;
import com.esri.arcgisruntime.util.ListChangedListener;
import com.esri.arcgisruntime.util.ListenableList;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class CoreObservableList<E> extends AbstractList<E> implements ListenableList<E> {

  private final CoreArrayObservable mCoreArray;
  private final List<ListChangedListener<E>> mListeners = new ArrayList<>();

  /**
   * @param owner the object that owns the list; the stand-in does not need it
   * @param coreArray the core array to view
   */
  public CoreObservableList(Object owner, CoreArrayObservable coreArray) {
    mCoreArray = coreArray;
  }

  @SuppressWarnings("unchecked")
  @Override
  public E get(int index) {
    return (E) mCoreArray.get(index);
  }

  @Override
  public int size() {
    return mCoreArray.size();
  }

  @Override
  public void addListChangedListener(ListChangedListener<E> listChangedListener) {
    mListeners.add(listChangedListener);
  }

  @Override
  public boolean removeListChangedListener(ListChangedListener<E> listChangedListener) {
    return mListeners.remove(listChangedListener);
  }
}
