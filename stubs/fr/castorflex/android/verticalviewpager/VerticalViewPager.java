// Stand-in for the VerticalViewPager library's fr.castorflex.android.verticalviewpager
// .VerticalViewPager (not served here): support-v4's ViewPager, paging vertically. The pager still
// lays pages out side by side; each page is moved (by its translation) from its horizontal place
// to the matching place above or below, and touch events have x and y swapped, so a vertical drag
// turns pages.
package fr.castorflex.android.verticalviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        placePagesVertically();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        placePagesVertically();
    }

    private void placePagesVertically() {
        int width = getWidth();
        if (width == 0) {
            return;
        }
        float scale = (float) getHeight() / width;
        int scrollX = getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            float offset = page.getLeft() - scrollX;
            page.setTranslationX(-offset);
            page.setTranslationY(offset * scale);
        }
    }

    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            float x = event.getX();
            float y = event.getY();
            event.setLocation(y / height * width, x / width * height);
        }
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }
}
