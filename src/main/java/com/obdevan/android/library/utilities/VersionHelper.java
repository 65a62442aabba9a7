package com.obdevan.android.library.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Reads the app's version name from the package manager.
 */
public class VersionHelper {

    /**
     * Never null: an unknown version gives an empty string, since the value is sent as a header.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0: only the version name is read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is null when the manifest does not set it.
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only logged; the empty fallback below is returned instead.
            Log.e("VersionHelper.getVersionName", e.toString());
        }
        return "";
    }
}
