/*
 * Screen size categories, plus UNDEFINED for a size outside them.
 */
package com.obdevan.android.library.utilities;

public enum ScreenSize {
    SMALL,
    NORMAL,
    LARGE,
    XLARGE,
    UNDEFINED
}
