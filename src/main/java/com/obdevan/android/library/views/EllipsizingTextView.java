package com.obdevan.android.library.views;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that is cut short at its maximum number of lines and can show its whole text again.
 */
public class EllipsizingTextView extends TextView {

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * True when the laid out text does not show in full.
     */
    public boolean isEllipsized() {
        Layout layout = getLayout();
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        if (lines == 0) {
            return false;
        }
        if (layout.getEllipsisCount(lines - 1) > 0) {
            return true;
        }
        // Without an ellipsis the text may still be longer than the lines shown.
        return layout.getLineEnd(lines - 1) < getText().length();
    }

    /**
     * Shows the whole text.
     */
    public void removeEllipsis() {
        setEllipsize(null);
        setMaxLines(Integer.MAX_VALUE);
    }
}
