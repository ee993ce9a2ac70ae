/*
 * A ListenableList that is always empty: size is 0, get throws for any index, and the overridden
 * mutators throw UnsupportedOperationException. Because its contents can never change, listener
 * registration is accepted and ignored.
 */
package com.esri.arcgisruntime.internal.p;

import com.esri.arcgisruntime.util.ListChangedListener;
import com.esri.arcgisruntime.util.ListenableList;

import java.util.AbstractList;
import java.util.Collection;

/**
 * An implementation of {@code ListenableList} with no elements.
 *
 * @param <E> type of the list's elements
 */

public final class EmptyListenableList<E> extends AbstractList<E> implements ListenableList<E> {

  private static final String UNMODIFIABLE_MSG = "This list cannot be modified.";

  @Override
  public boolean add(E object) {
    throw new UnsupportedOperationException(UNMODIFIABLE_MSG);
  }

  @Override
  public boolean remove(Object object) {
    throw new UnsupportedOperationException(UNMODIFIABLE_MSG);
  }

  @Override
  public boolean removeAll(Collection<?> collection) {
    throw new UnsupportedOperationException(UNMODIFIABLE_MSG);
  }

  @Override
  public void clear() {
    throw new UnsupportedOperationException(UNMODIFIABLE_MSG);
  }

  @Override
  public E get(int index) {
    // The message reports size 0 for every index, including negative ones.
    throw new IndexOutOfBoundsException("Index: " + index + ", Size: 0");
  }

  @Override
  public int size() {
    return 0;
  }

  @Override
  public void addListChangedListener(ListChangedListener<E> listChangedListener) {
    //  intentional noop
  }

  /**
   * Returns true although nothing was ever registered, so callers removing a listener always see
   * success.
   */
  @Override
  public boolean removeListChangedListener(ListChangedListener<E> listChangedListener) {
    //  intentional noop
    return true;
  }
}
