/*
 * Two modes, PIN and MOVE, sent along with a topic selection.
 */
package com.obdevan.android.library.fragments.resource;

public enum PinMode {
    PIN,
    MOVE
}
