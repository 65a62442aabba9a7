package com.obdevan.android.library.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

/**
 * Receives the dismiss action of a push notification raised in the status bar and removes that
 * notification, addressed by its tag ("action") and id ("notification_id").
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id reads as 0.
        int notificationId = intent.getIntExtra("notification_id", 0);
        String action = intent.getStringExtra("action");

        Log.d("NotificationReceiver.onReceive", String.format("Dismissing notification %s (%s).", notificationId, action));

        // Tag and id must both match those the notification was posted with; a null tag only
        // matches one posted without a tag.
        NotificationManagerCompat.from(context).cancel(action, notificationId);
    }
}
