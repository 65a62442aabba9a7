// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (not served here): nothing is
// reported anywhere; logs and exceptions go to the Android log, user details are dropped.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    /**
     * The priority is ignored here, unlike Crashlytics.
     */
    public static void log(int priority, String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception", throwable);
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserName(String name) {
    }

    public static void setUserEmail(String email) {
    }
}
