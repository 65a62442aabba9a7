/*
 * Plain holder for a success flag, a status string and a list of UnreadAlert entries.
 */
package com.obdevan.android.library.model.alerts;

import com.obdevan.android.library.model.UnreadAlert;

import java.util.ArrayList;

public class GetAlertUnreadResponse {
    public boolean success;
    public String status;
    public ArrayList<UnreadAlert> unread_alerts;
}
