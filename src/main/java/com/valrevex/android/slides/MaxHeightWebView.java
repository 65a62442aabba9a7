package com.valrevex.android.slides;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView never taller than its width divided by the given aspect ratio (1.77 keeps a slide at
 * 16:9 or flatter).
 */
public class MaxHeightWebView extends WebView {

    private final double aspectRatio;

    public MaxHeightWebView(Context context, double aspectRatio) {
        super(context);
        this.aspectRatio = aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // For example, a width of 1080 at 1.77 gives 610 (1080 / 1.77 = 610.2, truncated).
        int maxHeight = (int) (width / aspectRatio);
        // This only ever shrinks the height. A non-positive ratio or a zero width leaves the
        // measured size as it is.
        if (aspectRatio > 0 && width > 0 && getMeasuredHeight() > maxHeight) {
            setMeasuredDimension(width, maxHeight);
        }
    }
}
