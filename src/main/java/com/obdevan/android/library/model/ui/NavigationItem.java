/*
 * A plain holder for one navigation entry: Android resource ids for the caption, the title and the
 * normal and selected icons, plus a string tag. The no-argument constructor leaves every id at 0
 * and the tag null, and the setters change one field at a time.
 */
package com.obdevan.android.library.model.ui;

public class NavigationItem {
    private int iconResourceId;
    private int iconSelectedResourceId;
    private int captionResourceId;
    private int titleResourceId;
    /**
     * A free-form string; nothing here checks it or makes it unique.
     */
    private String tag;

    public NavigationItem() {
    }

    /**
     * The arguments come in the order caption, title, icon, selected icon, tag, which differs from
     * the order the fields are declared in, so callers must follow this signature.
     */
    public NavigationItem(int captionResourceId, int titleResourceId, int iconResourceId, int iconSelectedResourceId, String tag) {
        this.iconResourceId = iconResourceId;
        this.iconSelectedResourceId = iconSelectedResourceId;
        this.captionResourceId = captionResourceId;
        this.titleResourceId = titleResourceId;
        this.tag = tag;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public int getIconSelectedResourceId() {
        return iconSelectedResourceId;
    }

    public void setIconSelectedResourceId(int iconSelectedResourceId) {
        this.iconSelectedResourceId = iconSelectedResourceId;
    }

    public int getCaptionResourceId() {
        return captionResourceId;
    }

    public void setCaptionResourceId(int captionResourceId) {
        this.captionResourceId = captionResourceId;
    }

    public int getTitleResourceId() {
        return titleResourceId;
    }

    public void setTitleResourceId(int titleResourceId) {
        this.titleResourceId = titleResourceId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
