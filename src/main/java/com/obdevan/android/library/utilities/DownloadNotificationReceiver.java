/*
 * Reacts to every broadcast it receives, whatever its intent holds, by sending two app-local
 * broadcasts: first a cancel-download request flagged to cover all downloads, then a menu reload
 * signal.
 */
package com.obdevan.android.library.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class DownloadNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent cancelIntent = new Intent("com.obdevan.android.library.utilities.service.DownloadStudyAidService.cancel_download");
        // Only this flag, set to true, is attached; no single download is named.
        cancelIntent.putExtra("com.obdevan.android.library.utilities.service.DownloadStudyAidService.cancel_all", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(cancelIntent);

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("RELOAD_MENU_BROADCAST"));
    }
}
