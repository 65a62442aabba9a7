/*
 * Stand-in for android.support.v7.widget.CardView (cardview-v7, not served here).
 * A plain FrameLayout.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public CardView(Context context) {
        super(context);
    }

    /**
     * Card attributes are ignored.
     */
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
