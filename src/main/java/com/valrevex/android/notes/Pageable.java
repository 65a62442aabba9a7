/*
 * Lets a screen jump straight to a page by its number.
 */
package com.valrevex.android.notes;

public interface Pageable {
    void selectPage(int pageNumber);
}
