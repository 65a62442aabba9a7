package com.obdevan.android.library.model.alerts;

/**
 * Denotes the view type that will allow user to retrieve more alerts.
 */
public class LoadMoreAlertItem implements AlertItemType {
}
