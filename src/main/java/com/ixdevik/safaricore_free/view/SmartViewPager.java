/*
 * ViewPager that stops its parent from taking over a gesture once it turns horizontal. Every touch
 * event is fed to a GestureDetector whose listener reports a scroll with more horizontal than
 * vertical movement; the resulting lock is passed to the parent as a request not to intercept, and
 * lifting or cancelling releases it.
 */
package com.ixdevik.safaricore_free.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SmartViewPager extends ViewPager {

    private GestureDetector mGestureDetector;
    private boolean mIsLockOnHorizontalAxis = false;

    public SmartViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new XScrollDetector());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsLockOnHorizontalAxis) {
            // Once a mostly horizontal scroll is seen, the lock holds until the finger lifts or
            // the gesture is cancelled.
            mIsLockOnHorizontalAxis = mGestureDetector.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mIsLockOnHorizontalAxis = false;
        }

        // Sent on every event, so once the lock is released a false value lets the parent
        // intercept again.
        getParent().requestDisallowInterceptTouchEvent(mIsLockOnHorizontalAxis);

        return super.onTouchEvent(ev);
    }

    private class XScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are the movement since the previous scroll callback; for
            // example 12 and 5 gives true and sets the lock.
            return Math.abs(distanceX) > Math.abs(distanceY);
        }
    }
}
