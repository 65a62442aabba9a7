package com.obdevan.android.library.model;

import org.json.JSONObject;

/**
 * The settings common to the drawn (SVG) study aids: id, timestamps and the background colour and
 * opacity, which subclasses read from their own keys.
 */
public abstract class SVGConfig {

    protected int id;
    protected String createdAt;
    protected String updatedAt;
    protected String backgroundColor;
    protected String backgroundOpacity;

    public SVGConfig() {
    }

    /**
     * Leaves backgroundColor and backgroundOpacity null. Each subclass fills them from its own
     * keys.
     */
    public SVGConfig(JSONObject json) {
        id = json.optInt("id");
        createdAt = json.optString("created_at");
        updatedAt = json.optString("updated_at");
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundOpacity() {
        return backgroundOpacity;
    }
}
