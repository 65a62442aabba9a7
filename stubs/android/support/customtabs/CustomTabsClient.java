/*
 * Stand-in for android.support.customtabs.CustomTabsClient (customtabs library, not served here).
 * Binds to a browser's custom tabs service through the framework; the service's own calls
 * (warm-up) are not made, as the stand-in has no interface to the service.
 */
package android.support.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class CustomTabsClient {

    static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    private final ComponentName componentName;

    CustomTabsClient(ComponentName componentName) {
        this.componentName = componentName;
    }

    public static boolean bindCustomTabsService(Context context, String packageName, CustomTabsServiceConnection connection) {
        Intent intent = new Intent(ACTION_CUSTOM_TABS_CONNECTION);
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
    }

    /**
     * Returns whether the browser was asked to warm up; this stand-in cannot ask it.
     */
    public boolean warmup(long flags) {
        // Always false here, unlike the library, which asks the bound service to warm up.
        return false;
    }

    public CustomTabsSession newSession(CustomTabsCallback callback) {
        return new CustomTabsSession(callback, componentName);
    }
}
