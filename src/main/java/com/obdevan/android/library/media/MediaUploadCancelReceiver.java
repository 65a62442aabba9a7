/*
 * Relays an incoming cancel request as an in-process local broadcast with the cancel_upload
 * action. It copies the cancel_all flag and, when present, the mediaUri of the upload to stop.
 */
package com.obdevan.android.library.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

public class MediaUploadCancelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent newIntent = new Intent("com.obdevan.android.library.media.MediaUploadService.cancel_upload");

        // A missing flag reads as false, and the flag is always forwarded, so listeners never see
        // it absent.
        boolean cancelAll = intent.getBooleanExtra("com.obdevan.android.library.media.MediaUploadService.cancel_all", false);
        newIntent.putExtra("com.obdevan.android.library.media.MediaUploadService.cancel_all", cancelAll);

        Uri mediaUri = intent.getParcelableExtra("mediaUri");
        // The Uri is copied only when present, so listeners see no mediaUri extra when none was
        // sent.
        if(mediaUri != null){
            newIntent.putExtra("mediaUri", mediaUri);
        }

        // LocalBroadcastManager delivers only to receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
    }
}
