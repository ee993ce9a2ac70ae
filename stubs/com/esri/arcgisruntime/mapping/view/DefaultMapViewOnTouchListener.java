// Stand-in for ArcGIS Runtime (not served): the map view's touch listener; a press and release close together in time and place is a single tap.
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Detects only single taps and fires on release without waiting to rule out a double tap, while
 * the Runtime's listener also pans and zooms.
 */
public class DefaultMapViewOnTouchListener implements View.OnTouchListener {

  private final int mTouchSlop;
  private long mDownTime = Long.MIN_VALUE;
  private float mDownX;
  private float mDownY;

  public DefaultMapViewOnTouchListener(Context context, MapView mapView) {
    mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      mDownTime = event.getEventTime();
      mDownX = event.getX();
      mDownY = event.getY();
    } else if (event.getActionMasked() == MotionEvent.ACTION_UP && mDownTime != Long.MIN_VALUE) {
      boolean tap = event.getEventTime() - mDownTime < ViewConfiguration.getLongPressTimeout()
          && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) <= mTouchSlop;
      mDownTime = Long.MIN_VALUE;
      if (tap) {
        return onSingleTapConfirmed(event);
      }
    }
    return true;
  }

  public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
    return false;
  }
}
