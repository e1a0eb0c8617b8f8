/*
 * Feeds every touch event into a GestureDetector. The detector's listener turns a fling that is
 * mostly vertical, long enough and fast enough into a call to onSwipeTop or onSwipeBottom. Both
 * are empty here and are meant to be overridden.
 */
package com.prirara.chat.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports vertical flings on the views it is set on. The touch itself is not consumed, so the
 * views keep their own handling.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Pixels of vertical travel; the velocity threshold below is in pixels per second.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector mGestureDetector;

    public OnSwipeTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector keep following the gesture
                // through to onFling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The start event can be null when the detector never saw the down, and then no
                // direction can be measured.
                if (e1 == null) return false;
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // Example: a finger moving from y=500 to y=300 with 40 px of sideways drift gives
                // diffY -200, which is larger than 40 and than 100, so at enough speed this counts
                // as a swipe to the top.
                if (Math.abs(diffY) > Math.abs(diffX) && Math.abs(diffY) > SWIPE_THRESHOLD
                        && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY < 0) onSwipeTop(); else onSwipeBottom();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Returning false lets the view handle the same event, whether or not a swipe was found.
        return false;
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
