/*
 * Stand-in for android.support.customtabs.CustomTabsSession (customtabs library, not served
 * here). Ties intents to the browser package the client is bound to.
 */
package android.support.customtabs;

import android.content.ComponentName;

public final class CustomTabsSession {

    private final CustomTabsCallback callback;
    private final ComponentName componentName;

    CustomTabsSession(CustomTabsCallback callback, ComponentName componentName) {
        this.callback = callback;
        this.componentName = componentName;
    }

    ComponentName getComponentName() {
        return componentName;
    }
}
