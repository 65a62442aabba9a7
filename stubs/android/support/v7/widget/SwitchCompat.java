/*
 * Stand-in for android.support.v7.widget.SwitchCompat (appcompat-v7, not served here).
 * The framework android.widget.Switch does the work.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchCompat extends Switch {

    public SwitchCompat(Context context) {
        super(context);
    }

    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
