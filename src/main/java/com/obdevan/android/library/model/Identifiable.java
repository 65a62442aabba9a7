/*
 * Contract for model objects that expose a numeric id, a name and equality.
 */
package com.obdevan.android.library.model;

public interface Identifiable {
    int getId();
    String getName();
    boolean equals(Object another);
}
