/*
 * Wraps a PushNotificationConfig with success and status values; toString embeds the nested
 * config's summary, or prints null when it is absent.
 */
package com.obdevan.android.library.model.alerts;

public class PushNotificationConfigResponse {
    public boolean success;
    public String status;
    public PushNotificationConfig push_notification_config;

    @Override
    public String toString() {
        return "[PushNotificationConfigResponse:success=" +
                success + ", status=" +
                status + ", " +
                "push_notification_config=" + push_notification_config +
                "]";
    }
}
