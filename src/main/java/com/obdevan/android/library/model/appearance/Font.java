package com.obdevan.android.library.model.appearance;

/**
 * An appearance option for a font. All of its state is kept in the base class.
 */
public class Font extends BaseAppearanceOption {

    /**
     * A no-argument constructor that leaves the base class fields at their defaults.
     */
    public Font() {
    }

    /**
     * Creates new font object.
     *
     * @param displayNameResourceId font resource ID (used to return font friendly name).
     * @param iconResourceId        font preview icon resource ID.
     * @param name                  name.
     */
    public Font(int displayNameResourceId, int iconResourceId, String name) {
        super(displayNameResourceId, iconResourceId, name);
    }

}
