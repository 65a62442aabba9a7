package com.obdevan.android.library.model.alerts;

/**
 * Specifies the view type of an item in a list of alerts.
 */
public interface AlertItemType {
}
