package com.obdevan.android.library.model;

/**
 * Abstract representation of an activity feed item.
 */
public interface ActivityFeedItem {
}
