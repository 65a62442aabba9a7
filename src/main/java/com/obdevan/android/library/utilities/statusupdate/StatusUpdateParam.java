/*
 * Maps each status-update query option (view mode, sort field, filter and default page limit) to
 * the string that getText returns.
 */
package com.obdevan.android.library.utilities.statusupdate;

public enum StatusUpdateParam {


    VIEW_MODE_ALL("all"),
    VIEW_MODE_GROUPS("groups"),
    VIEW_MODE_YOU("you"),
    VIEW_MODE_FRIENDS("friends"),
    VIEW_MODE_SINGLE_GROUP("single_group"),

    SORT_BY_CREATED_AT("created_at"),
    SORT_BY_UPDATED_AT("updated_at"),
    SORT_BY_LAST_COMMENT_AT("last_comment_at"),

    FILTER_ACTIVITY("activity"),
    FILTER_DISCUSSIONS("discussions"),
    FILTER_SHARES("shares"),

    /**
     * Unlike the other constants, this one holds a number, so callers receive it as the string
     * "5".
     */
    DEFAULT_LIMIT("5");

    private final String text;
    StatusUpdateParam(String s) {
        text = s;
    }

    public String getText() {
        return text;
    }

}
