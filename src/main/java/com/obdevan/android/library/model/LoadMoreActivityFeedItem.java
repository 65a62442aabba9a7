/*
 * Field-less ActivityFeedItem whose sole content is its own class.
 */
package com.obdevan.android.library.model;

public class LoadMoreActivityFeedItem implements ActivityFeedItem{

    public LoadMoreActivityFeedItem() {
    }

}
