package com.obdevan.android.library.net;

import android.content.Context;
import android.text.TextUtils;

import com.obdevan.android.library.model.CredentialsLite;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.Globals;

/**
 * Session token state kept in Globals: loaded from the credential store, and checked for expiry.
 * The TTL is in seconds, counted from Globals.loginTime (milliseconds).
 */
public class TokenHelper {

    /**
     * Copies the stored session (token, TTL, login time, logged-in flag) into Globals. Nothing
     * changes when no token is stored.
     */
    public static void updateLoginGlobals(Context context) {
        CredentialsLite credentials = CredentialStore.getCredentials(context);

        // An empty stored token leaves every global as it was, isLoggedIn included.
        if (!TextUtils.isEmpty(credentials.getToken())) {
            Globals.token = credentials.getToken();
            Globals.ttl = credentials.getTtl();
            Globals.loginTime = credentials.getLoginTime();
            Globals.isLoggedIn = credentials.isLoggedIn();
        }
    }

    public static boolean isExpired() {
        long elapsed = System.currentTimeMillis() - Globals.loginTime;
        // ttl is in seconds and elapsed in milliseconds; 1000L keeps the product in long. With ttl
        // 3600 the token is expired once 3,600,000 ms have passed, exactly at that moment
        // included; ttl 0 is always expired.
        return elapsed >= Globals.ttl * 1000L;
    }
}
