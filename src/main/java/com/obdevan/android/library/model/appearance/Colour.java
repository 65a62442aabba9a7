package com.obdevan.android.library.model.appearance;

/**
 * An appearance option that holds a colour and its palette. The constructor that takes arguments
 * passes -1 for both resource ids to the base class, since a colour has no display name or icon
 * resource.
 */
public class Colour extends BaseAppearanceOption {
    private int colour;
    private String paletteName;
    private String paletteFriendlyName;

    /**
     * A no-argument constructor. It leaves colour at 0 and both palette names null.
     */
    public Colour() {
    }

    /**
     * Creates a new {@code Colour} object.
     *
     * @param name                colour's friendly name.
     * @param colour              colour's resource ID.
     * @param paletteName         palette name that the colour belongs to.
     * @param paletteFriendlyName the palette friendly name.
     */
    public Colour(String name, int colour, String paletteName, String paletteFriendlyName) {
        // -1 stands for "no resource" for the display name id and the icon id. The given name is
        // kept by the base class.
        super(-1, -1, name);
        this.colour = colour;
        this.paletteName = paletteName;
        this.paletteFriendlyName = paletteFriendlyName;
    }

    /**
     * Returns the colour's resource ID.
     *
     * @return colour's resource ID.
     */
    public int getColour() {
        return colour;
    }

    /**
     * Sets the colour's resource ID.
     */
    public void setColour(int colour) {
        this.colour = colour;
    }

    /**
     * Returns the palette name that the colour belongs to.
     *
     * @return the palette name that the colour belongs to.
     */
    public String getPaletteName() {
        return paletteName;
    }

    /**
     * Set the palette name that the colour belongs to.
     */
    public void setPaletteName(String paletteName) {
        this.paletteName = paletteName;
    }

    /**
     * @return the palette friendly name
     */
    public String getPaletteFriendlyName() {
        return paletteFriendlyName;
    }

    /**
     * @param paletteFriendlyName the palette friendly name
     */
    public void setPaletteFriendlyName(String paletteFriendlyName) {
        this.paletteFriendlyName = paletteFriendlyName;
    }
}
