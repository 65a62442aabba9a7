package com.obdevan.android.library.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swipe back can be locked. With right swipes disabled, a drag of the finger to
 * the right (which would bring in the previous page) is not taken by the pager; moving forward by
 * swiping left and changing pages in code still work.
 */
public class CustomViewPager extends ViewPager {

    private boolean rightSwipeEnabled = true;
    private float downX;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRightSwipeEnabled(boolean rightSwipeEnabled) {
        this.rightSwipeEnabled = rightSwipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isBlockedSwipe(event)) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isBlockedSwipe(event)) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    private boolean isBlockedSwipe(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            return false;
        }
        return !rightSwipeEnabled
                && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && event.getX() > downX;
    }
}
