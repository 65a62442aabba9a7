package com.obdevan.android.library.model.appearance;

/**
 * An option the user can pick for a study aid's look (a font, a colour): its name, and the
 * resource ids of its display name and preview icon (-1 when there is none).
 */
public abstract class BaseAppearanceOption {

    private int displayNameResourceId = -1;
    private int iconResourceId = -1;
    private String name;

    /**
     * Leaves both resource ids at -1 and the name null.
     */
    public BaseAppearanceOption() {
    }

    /**
     * Pass -1 for a missing display name or icon.
     */
    public BaseAppearanceOption(int displayNameResourceId, int iconResourceId, String name) {
        this.displayNameResourceId = displayNameResourceId;
        this.iconResourceId = iconResourceId;
        this.name = name;
    }

    public int getDisplayNameResourceId() {
        return displayNameResourceId;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public String getName() {
        return name;
    }
}
