package com.obdevan.android.library.common;

import android.app.Application;
import android.util.Log;

import com.obdevan.android.library.net.ApiClient;

/**
 * Application base of the apps: installs the HTTP response cache of ApiClient and records the
 * screens and events the screens report. No analytics service is linked in, so tracking goes to
 * the log.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so the cache is in place before the first
        // screen makes requests.
        ApiClient.installCache(this);
    }

    public void trackGAScreen(String screenLabel) {
        // String.valueOf logs a null label as "null".
        Log.d("BaseApplication.trackGAScreen", String.valueOf(screenLabel));
    }

    public void trackGAEvent(String category, String action, String label) {
        // With %s, null parts print as "null".
        Log.d("BaseApplication.trackGAEvent", String.format("%s / %s / %s", category, action, label));
    }

    /**
     * Called before the environment changes, so nothing tracked for one environment goes on
     * under the next.
     */
    public void clearTrackers() {
        Log.d("BaseApplication.clearTrackers", "Trackers cleared.");
    }
}
