// Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served here): only remembers that it was
// started; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static boolean initialized;

    /**
     * This starts no kit and returns nothing, while Fabric's with starts the kits and returns the
     * Fabric instance.
     */
    public static synchronized void with(Context context, Kit... kits) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
