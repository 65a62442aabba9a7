/*
 * Keeps one purchase-details string per signed-in user in a private SharedPreferences file named
 * "purchases", keyed by the user name from CredentialStore, so get, save and delete touch only the
 * current user's entry. get returns null when nothing is stored, and writes use apply, so they are
 * committed asynchronously.
 */
package com.obdevan.android.library.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdevan.android.library.utilities.CredentialStore;

public class PurchaseStore {

    private static final String STORE_NAME = "purchases";

    public static String get(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(CredentialStore.getUserName(context), null);
    }

    public static void delete(Context context ) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(CredentialStore.getUserName(context));
        editor.apply();
    }

    public static void save(Context context, String purchaseDetails) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CredentialStore.getUserName(context), purchaseDetails);
        editor.apply();
    }
}
