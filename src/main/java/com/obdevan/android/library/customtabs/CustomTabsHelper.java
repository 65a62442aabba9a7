package com.obdevan.android.library.customtabs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the browser that can show a link in a Custom Tab, and asks it to keep the app alive
 * while the tab is open.
 */
public class CustomTabsHelper {

    private static final String TAG = "CustomTabsHelper";

    private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";
    private static final String EXTRA_CUSTOM_TABS_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE";

    /**
     * Kept for the life of the process, so a browser installed later is not picked up. A null
     * result is not kept, and the lookup runs again on the next call.
     */
    private static String packageNameToUse;

    /**
     * Puts in the intent a reference to KeepAliveService; a browser that reads it binds to the
     * service while the tab is shown, so the app is less likely to be killed meanwhile.
     */
    public static void addKeepAliveExtra(Context context, Intent intent) {
        // An explicit component in this package, so the browser binds to this exact service.
        Intent keepAliveIntent = new Intent().setClassName(context.getPackageName(), KeepAliveService.class.getName());
        intent.putExtra(EXTRA_CUSTOM_TABS_KEEP_ALIVE, keepAliveIntent);
    }

    /**
     * The package of a browser with a Custom Tabs service: the default browser when it has one,
     * else the first that does; null when none does. The answer is kept for later calls.
     */
    public static String getPackageNameToUse(Context context) {
        if (packageNameToUse != null) {
            return packageNameToUse;
        }

        PackageManager pm = context.getPackageManager();
        // Any http URL would do: the query only asks which apps open web links.
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));

        // With no default browser set, the platform's chooser comes back here. It has no Custom
        // Tabs service, so the first supporting browser is used.
        ResolveInfo defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0);
        String defaultViewHandlerPackageName = null;
        if (defaultViewHandlerInfo != null && defaultViewHandlerInfo.activityInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
        }

        List<String> packagesSupportingCustomTabs = new ArrayList<>();
        List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
        if (resolvedActivityList != null) {
            for (ResolveInfo info : resolvedActivityList) {
                if (info.activityInfo == null) {
                    continue;
                }
                Intent serviceIntent = new Intent(ACTION_CUSTOM_TABS_CONNECTION);
                serviceIntent.setPackage(info.activityInfo.packageName);
                // A browser supports Custom Tabs when it has a service for this action.
                if (pm.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs.add(info.activityInfo.packageName);
                }
            }
        }

        if (packagesSupportingCustomTabs.isEmpty()) {
            packageNameToUse = null;
        } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
            packageNameToUse = defaultViewHandlerPackageName;
        } else {
            // Falls back to the first match, in the order queryIntentActivities returned.
            packageNameToUse = packagesSupportingCustomTabs.get(0);
        }

        Log.d(TAG, "Custom Tabs package: " + packageNameToUse);
        return packageNameToUse;
    }

    /**
     * Does nothing but be bound: a browser binding to it keeps the app's process alive.
     */
    public static class KeepAliveService extends Service {

        /**
         * One shared binder with no methods: only being bound matters.
         */
        private static final Binder BINDER = new Binder();

        @Override
        public IBinder onBind(Intent intent) {
            return BINDER;
        }
    }
}
