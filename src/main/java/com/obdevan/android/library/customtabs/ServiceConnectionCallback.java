package com.obdevan.android.library.customtabs;

import android.support.customtabs.CustomTabsClient;

/**
 * Callback for connection and disconnection events of the Custom Tabs service.
 */
public interface ServiceConnectionCallback {
	/**
	 * Called when the service is connected.
	 *
	 * @param client a CustomTabsClient
	 */
	 void onServiceConnected(CustomTabsClient client);

	/**
	 * Called when the service disconnects.
	 */
	 void onServiceDisconnected();
}
