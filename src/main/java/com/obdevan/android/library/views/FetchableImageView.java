package com.obdevan.android.library.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obdevan.android.library.utilities.Globals;

/**
 * An ImageView that fetches its image from a URL through the app's shared Picasso instance.
 */
public class FetchableImageView extends ImageView {

    public FetchableImageView(Context context) {
        super(context);
    }

    public FetchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FetchableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loads the image at the URL into this view; an empty URL clears the view.
     */
    public void setImage(String url) {
        if (TextUtils.isEmpty(url)) {
            Globals.getPicasso(getContext()).cancelRequest(this);
            setImageDrawable(null);
            return;
        }
        Globals.getPicasso(getContext()).load(url).into(this);
    }
}
