/*
 * Stand-in for android.support.customtabs.CustomTabsCallback (customtabs library, not served
 * here). Receives navigation events of a custom tab; this stand-in sends none.
 */
package android.support.customtabs;

import android.os.Bundle;

public class CustomTabsCallback {

    public void onNavigationEvent(int navigationEvent, Bundle extras) {
    }
}
