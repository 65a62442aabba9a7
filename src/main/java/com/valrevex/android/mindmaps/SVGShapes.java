package com.valrevex.android.mindmaps;

/**
 * The node shapes of a mind map, by the upper-cased name the server gives them. The SVG ones are
 * drawn from the raw resource of the same name.
 */
public enum SVGShapes {
    /**
     * Renaming a constant breaks its match with the server's name and its raw resource.
     */
    RECTANGLE,
    ROUNDED_RECTANGLE,
    ELLIPSE,
    TRIANGLE,
    PENTAGON,
    HEXAGON,
    DIAMOND,
    STAR,
    SPEECH_BUBBLE_ROUND,
    SPEECH_BUBBLE_ROUNDED_OBLONG,
    THINK_BUBBLE
}
