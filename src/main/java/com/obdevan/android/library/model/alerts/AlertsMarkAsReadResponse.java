/*
 * Plain holder for status values and an Alert list; success is a String here.
 */
package com.obdevan.android.library.model.alerts;

import java.util.ArrayList;

public class AlertsMarkAsReadResponse {
    public String success;
    public String status;
    public ArrayList<Alert> alerts;
}
