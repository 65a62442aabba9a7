package com.obdevan.android.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An on/off button for the action bar drawn as one of two icons: the active one while checked,
 * the inactive one otherwise. Clicks don't change it; its listener does.
 */
public class SwitchView extends ImageView implements Checkable {

    private boolean checked;
    private int activeDrawableId;
    private int inactiveDrawableId;

    public SwitchView(Context context) {
        super(context);
        init();
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setFocusable(true);
    }

    public void setActiveDrawableId(int activeDrawableId) {
        this.activeDrawableId = activeDrawableId;
        refreshDrawable();
    }

    public void setInactiveDrawableId(int inactiveDrawableId) {
        this.inactiveDrawableId = inactiveDrawableId;
        refreshDrawable();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawable();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private void refreshDrawable() {
        int drawableId = checked ? activeDrawableId : inactiveDrawableId;
        if (drawableId != 0) {
            setImageResource(drawableId);
        }
    }
}
