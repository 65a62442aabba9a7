/*
 * Stand-in for android.support.customtabs.CustomTabsServiceConnection (customtabs library, not
 * served here). A framework ServiceConnection that hands a CustomTabsClient to its subclass.
 */
package android.support.customtabs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class CustomTabsServiceConnection implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Ignores the binder, which the library's client wraps.
        onCustomTabsServiceConnected(name, new CustomTabsClient(name));
    }

    public abstract void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client);
}
