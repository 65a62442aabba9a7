/*
 * Describes one share target: the Intent to launch, a display label, an optional label for
 * tracking and an icon. All members are plain accessors, except that the tracking label falls back
 * to the display label.
 */
package com.obdevan.android.library.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class ShareOption {

    private Intent intent;
    private String label;
    private String trackingLabel;
    private Drawable icon;

    public ShareOption() {

    }

    public ShareOption(Intent intent, String label, String trackingLabel, Drawable icon) {
        this.intent = intent;
        this.label = label;
        this.trackingLabel = trackingLabel;
        this.icon = icon;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one returns getLabel(), which may
     * itself be null.
     */
    public String getTrackingLabel() {
        return !TextUtils.isEmpty(trackingLabel) ? trackingLabel : getLabel();
    }

    public void setTrackingLabel(String trackingLabel) {
        this.trackingLabel = trackingLabel;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
