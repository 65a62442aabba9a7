package com.obdevan.android.library.model.ui;

import android.view.View;

/**
 * An image button for the header of an action bar dialog: its icon and what a click does.
 */
public class ActionBarDialogButton {

    private int imageResourceId;
    private View.OnClickListener onClickListener;

    /**
     * Both values are fixed here; there are no setters.
     */
    public ActionBarDialogButton(int imageResourceId, View.OnClickListener onClickListener) {
        this.imageResourceId = imageResourceId;
        this.onClickListener = onClickListener;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
