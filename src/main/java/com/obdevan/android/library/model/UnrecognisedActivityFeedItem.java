package com.obdevan.android.library.model;

/**
 * Placeholder for activity feed items of an unrecognised type.
 */
public class UnrecognisedActivityFeedItem implements ActivityFeedItem {
}
