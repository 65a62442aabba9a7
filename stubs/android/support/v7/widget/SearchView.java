/*
 * Stand-in for android.support.v7.widget.SearchView (appcompat-v7, not served here).
 * The framework android.widget.SearchView does the work; mCloseButton is its close button.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SearchView extends android.widget.SearchView {

    private ImageView mCloseButton;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int closeButtonId = context.getResources().getIdentifier("search_close_btn", "id", "android");
        if (closeButtonId != 0) {
            mCloseButton = (ImageView) findViewById(closeButtonId);
        }
    }
}
