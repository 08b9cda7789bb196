/*
 * Click listener that drops repeat clicks: onClick forwards to onSingleClick only when more than
 * one second of uptime has passed since the previous click.
 */
package com.ixdevik.safaricore_free.view;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {

  private final static long MIN_CLICK_INTERVAL = 1000;
  private long mLastClickTime;

  public abstract void onSingleClick(View v);

  @Override
  public final void onClick(View view) {
    long currentClickTime = SystemClock.uptimeMillis();
    long elapsedTime = currentClickTime - mLastClickTime;
    // The time is updated even for dropped clicks, so taps at 5000, 5600 and 6400 ms pass only the
    // first.
    mLastClickTime = currentClickTime;
    if (elapsedTime <= MIN_CLICK_INTERVAL) return;
    onSingleClick(view);
  }

}
