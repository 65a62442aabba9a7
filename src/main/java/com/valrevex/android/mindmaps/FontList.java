package com.valrevex.android.mindmaps;

/**
 * The node text fonts of a mind map, by the upper-cased name the server gives them; each maps to
 * font files under assets/fonts.
 */
public enum FontList {
    /**
     * Renaming a constant stops it matching the server's font name.
     */
    SANS_ONE,
    SANS_TWO,
    SANS_THREE,
    SANS_FOUR,
    HANDWRITTEN_ONE,
    HANDWRITTEN_TWO,
    SERIF_ONE,
    SLAB_SERIF
}
