/*
 * Holds a list of alerts with success, status and next values; toString nests each Alert's own
 * string form.
 */
package com.obdevan.android.library.model.alerts;

import java.util.ArrayList;

public class AlertResponse {
    public boolean success;
    public String status;
    public String next;
    public ArrayList<Alert> alerts;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[AlertResponse:")
                .append("success=").append(success)
                .append(", status=" + status)
                .append(", next=" + next)
                .append(", alerts=[");
        // A null list prints as empty brackets, and the alerts run together without separators.
        if (alerts != null) {
            for (Alert alert : alerts)
                builder.append(alert);
        }
        builder.append("]]");
        return builder.toString();
    }
}
