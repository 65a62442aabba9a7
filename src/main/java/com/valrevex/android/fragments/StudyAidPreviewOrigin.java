package com.valrevex.android.fragments;

/**
 * Determines the {@link com.valrevex.android.fragments} location where the resource preview was originated from.
 */
public enum StudyAidPreviewOrigin {
    /**
     * The (sub)subject tab.
     */
    SUBJECTS,
    /**
     * A search result.
     */
    SEARCH,
    /**
     * The featured resources tab.
     */
    FEATURED,
    /**
     * The recently viewed resources tab.
     */
    RECENTLY_VIEWED,
    /**
     * A launch from an external {@link android.content.Intent}.
     */
    LAUNCH
}
