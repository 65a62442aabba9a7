package com.valrevex.android.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

public class GmsInstallReferrerReceiver extends BroadcastReceiver {

    /*
     *  Receives the install referrer and, if it carries a smart-link ("uid"), forwards it
     *  through a local broadcast so the app's own receiver can open the linked resource.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String referralIntent = intent.getStringExtra("referrer");
        // A missing or empty referrer is ignored; any referrer that contains "uid" anywhere is
        // forwarded.
        if (!TextUtils.isEmpty(referralIntent) && referralIntent.contains("uid")) {
            checkAndHandleSmartLinks(context, referralIntent);
        }
    }

    /**
     * Broadcasts the referrer locally as a smart link URI.
     *
     * @param context The context.
     * @param referralIntent The referrer string.
     */
    private void checkAndHandleSmartLinks(Context context, String referralIntent) {
        // The whole referrer string is parsed as a URI as it stands, so the receiving side must
        // read the smart-link parameters from it.
        Uri uri = Uri.parse(referralIntent);
        Intent smartLinkIntent = new Intent("OPEN_SMART_LINK");
        smartLinkIntent.putExtra("URI", uri);
        // Local broadcasts reach only receivers inside this app that are registered for
        // "OPEN_SMART_LINK" at that moment; if none is registered, the link is dropped.
        LocalBroadcastManager.getInstance(context).sendBroadcast(smartLinkIntent);
    }
}
