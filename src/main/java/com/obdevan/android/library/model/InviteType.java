/*
 * Three invite categories; ordinal() values follow this declaration order.
 */
package com.obdevan.android.library.model;

public enum InviteType {
    PENDING, SENT, FRIEND
}
