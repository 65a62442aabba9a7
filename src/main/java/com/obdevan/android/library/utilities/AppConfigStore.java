/*
 * Stores and reads the login activity's class name in the private "app_preferences" shared
 * preferences file.
 */
package com.obdevan.android.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfigStore {
    private static final String LOGIN_ACTIVITY_NAME_KEY = "login_activity_name_key";

    /**
     * Returns an empty string when no name has been stored.
     */
    public static String getLoginActivityClassName(final Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        return sharedPref.getString(LOGIN_ACTIVITY_NAME_KEY,"");
    }

    public static void setLoginActivityClassName(Context context, String className) {
        SharedPreferences appInfo = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = appInfo.edit();
        prefEditor.putString(LOGIN_ACTIVITY_NAME_KEY, className);
        prefEditor.apply();
        prefEditor.commit();
    }
}
