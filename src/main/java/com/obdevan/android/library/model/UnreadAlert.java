/*
 * Plain holder of an alert's id and type, printed by toString as a bracketed pair.
 */
package com.obdevan.android.library.model;

public class UnreadAlert {
    public int id;
    public String type;

    @Override
    public String toString() {
        return "[UnreadAlert:id=" + id + ", type=" + type + "]";
    }
}
