/*
 * ScrollView that leaves mostly horizontal drags to its children: it totals the absolute x and y
 * movement since the finger went down and declines to intercept while the horizontal total is the
 * larger one.
 */
package com.ixdevik.safaricore_free.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {

        private float xDistance, yDistance, lastX, lastY;

        public VerticalScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Totals restart at each new gesture, so earlier drags do not affect this one.
                    xDistance = yDistance = 0f;
                    lastX = ev.getX();
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float curX = ev.getX();
                    final float curY = ev.getY();
                    xDistance += Math.abs(curX - lastX);
                    yDistance += Math.abs(curY - lastY);
                    lastX = curX;
                    lastY = curY;

                    // Returning false leaves the event with the child; for example, moves of (10,
                    // 3) then (8, -2) give totals of 18 and 5, so the scroll view does not
                    // intercept. On a tie it defers to ScrollView.
                    if (xDistance > yDistance)
                        return false;
            }

            return super.onInterceptTouchEvent(ev);
        }
}
