/*
 * Persists login state in the private SharedPreferences file "credentials" and rebuilds it for
 * callers. A provider code (1 email, 2 Facebook, 3 Google) passed to saveCredentials decides which
 * provider keys are written, and getCredentialsJson reads back by the same code. Every save also
 * writes the session token, TTL, login time and logged-in flag. clearCredentials wipes the file
 * but keeps a few identity values. Email confirmation details live in a separate
 * "confirmation_credentials" file that only the last three methods touch, and all writes use
 * apply, so they commit asynchronously.
 */
package com.obdevan.android.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.obdevan.android.library.model.ConfirmationCredentials;
import com.obdevan.android.library.model.CredentialsLite;
import com.obdevan.android.library.model.Profile;
import com.obdevan.android.library.model.Token;
import com.google.gson.JsonObject;

import java.util.Map;

public class CredentialStore {

    /**
     * These strings are the key names stored on disk, so changing one leaves values saved under
     * the old name unreadable.
     */
    public static final String LAST_EMAIL_USED_KEY  = "last_email_used";

    /**
     * Written by saveUserProfile and carried over by clearCredentials, so both outlive a logout.
     */
    public static final String LAST_USER_ID_KEY     = "last_user_id";
    public static final String LAST_USER_NAME_KEY   = "last_user_name";

    public static final String EMAIL_KEY            = "email";
    public static final String PASSWORD_KEY         = "password";

    /**
     * Written only for provider code 2.
     */
    public static final String FB_ACCESS_TOKEN_KEY  = "fb_access_token";

    /**
     * Written only for provider code 3. The refresh token is also kept across clearCredentials.
     */
    public static final String GP_REFRESH_TOKEN_KEY = "gp_refresh_token";
    public static final String GP_EXPIRES_IN_KEY    = "gp_expires_in";
    public static final String GP_ID_KEY            = "gp_id_token";
    public static final String GP_ACCESS_TOKEN_KEY  = "gp_access_token";
    public static final String GP_TOKEN_TYPE_KEY    = "gp_token_type";
    public static final String GP_USER_ID_KEY       = "gp_user_id";

    public static final String PROVIDER_CODE_KEY    = "providercCode";
    public static final String PROVIDER_KEY         = "provider";

    /**
     * Session fields written by every save method regardless of provider.
     */
    public static final String LOGGED_IN_KEY        = "logged_in";
    public static final String TOKEN_KEY            = "token";
    public static final String TTL_KEY              = "ttl";
    public static final String LOGIN_TIME_KEY       = "login_time";

    /**
     * Builds a login request body from whatever the stored provider code selects, and Gson records
     * a missing stored value as JSON null. With no saved code (0) or an unknown one, the object
     * comes back empty.
     */
    public static JsonObject getCredentialsJson(Context context) {

        final JsonObject sessionObject                  = new JsonObject();
        final SharedPreferences sharedPreferences       = context.getSharedPreferences("credentials", 0);

        switch (sharedPreferences.getInt(PROVIDER_CODE_KEY, 0)) {

            case 1: // email

                final String email                                  = sharedPreferences.getString(EMAIL_KEY, null);
                final String password                               = sharedPreferences.getString(PASSWORD_KEY, null);

                sessionObject.addProperty(EMAIL_KEY, email);
                sessionObject.addProperty(PASSWORD_KEY, password);
                break;

            // Facebook and Google add a provider name, while the email case sends none.
            case 2: // Facebook

                final String fbToken = sharedPreferences.getString(FB_ACCESS_TOKEN_KEY, null);

                sessionObject.addProperty(FB_ACCESS_TOKEN_KEY, fbToken);
                sessionObject.addProperty(PROVIDER_KEY, "facebook");
                break;

            // Sends every stored Google value plus the email, under the same keys saveCredentials
            // wrote them to.
            case 3: // Google

                final String accessToken   = sharedPreferences.getString(GP_ACCESS_TOKEN_KEY, null);
                final String refreshToken  = sharedPreferences.getString(GP_REFRESH_TOKEN_KEY, null);
                final String expiresIn     = sharedPreferences.getString(GP_EXPIRES_IN_KEY, null);
                final String emailGP       = sharedPreferences.getString(EMAIL_KEY, null);
                final String idToken       = sharedPreferences.getString(GP_ID_KEY, null);
                final String tokenType     = sharedPreferences.getString(GP_TOKEN_TYPE_KEY, null);
                final String userId        = sharedPreferences.getString(GP_USER_ID_KEY, null);

                sessionObject.addProperty(GP_ACCESS_TOKEN_KEY, accessToken);
                sessionObject.addProperty(GP_REFRESH_TOKEN_KEY, refreshToken);
                sessionObject.addProperty(GP_EXPIRES_IN_KEY, expiresIn);
                sessionObject.addProperty(EMAIL_KEY, emailGP);
                sessionObject.addProperty(GP_ID_KEY, idToken);
                sessionObject.addProperty(GP_TOKEN_TYPE_KEY, tokenType);
                sessionObject.addProperty(GP_USER_ID_KEY, userId);
                sessionObject.addProperty(PROVIDER_KEY, "google_oauth2");
                break;

            default:

                // Do nothing!

        }

        return sessionObject;
    }


    /**
     * Never returns null. With a null context, the object keeps whatever CredentialsLite defaults
     * to.
     */
    public static CredentialsLite getCredentials(Context context) {

        // Fetch credentials from persistent storage
        final CredentialsLite credentials = new CredentialsLite();

        if (context != null) {

            final SharedPreferences sharedPreferences   = context.getSharedPreferences("credentials", 0);

            if (sharedPreferences != null) {

                final String lastEmailUsed              = sharedPreferences.getString(LAST_EMAIL_USED_KEY, null);
                final String email                      = sharedPreferences.getString(EMAIL_KEY, null);
                final String token                      = sharedPreferences.getString(TOKEN_KEY, null);
                final boolean loggedIn                  = sharedPreferences.getBoolean(LOGGED_IN_KEY, false);

                // An absent TTL reads as 0 and an absent login time as Long.MAX_VALUE.
                credentials.setTtl(sharedPreferences.getInt(TTL_KEY, 0));
                credentials.setLoginTime(sharedPreferences.getLong(LOGIN_TIME_KEY, Long.MAX_VALUE));

                // Blank emails become empty strings but a blank token becomes null, so callers
                // must test the token for null rather than emptiness.
                credentials.setLastEmailUsed(TextUtils.isEmpty(lastEmailUsed) ? "" : lastEmailUsed);
                credentials.setEmail(TextUtils.isEmpty(email) ? "" : email);
                credentials.setToken(TextUtils.isEmpty(token) ? null : token);
                credentials.setLoggedIn(loggedIn);

                Log.d("CredentialStore.getCredentials",
                        String.format("Session TTL is %s, last login was at %s.",
                                credentials.getTtl(), credentials.getLoginTime()));
            }
        }

        return credentials;
    }

    /**
     * Refreshes only the session fields after a token renewal, leaving the provider code and
     * provider keys as they were. The Token must not be null, since its getters are called
     * directly.
     */
    public static void saveRefreshCredentials(Context context,
                                             Token accessKey,
                                             final long loginTime) {

        final SharedPreferences preferences     = context.getSharedPreferences("credentials", 0);
        final SharedPreferences.Editor editor   = preferences.edit();

        editor.putString(TOKEN_KEY, accessKey.getAuthenticationToken());
        editor.putInt(TTL_KEY, accessKey.getTtl());
        editor.putLong(LOGIN_TIME_KEY, loginTime);
        editor.putBoolean(LOGGED_IN_KEY, true);

        editor.apply();

    }

    /**
     * Same as the overload above, for callers holding the token and TTL as raw values.
     */
    public static void saveRefreshCredentials(Context context,
                                              String sessionToken,
                                              int sessionTtl,
                                              long loginTime) {

        final SharedPreferences preferences     = context.getSharedPreferences("credentials", 0);
        final SharedPreferences.Editor editor   = preferences.edit();

        editor.putString(TOKEN_KEY, sessionToken);
        editor.putInt(TTL_KEY, sessionTtl);
        editor.putLong(LOGIN_TIME_KEY, loginTime);
        editor.putBoolean(LOGGED_IN_KEY, true);

        editor.apply();

    }

    /**
     * loginCode must match the codes getCredentialsJson switches on, or the stored provider data
     * cannot be read back.
     */
    public static void saveCredentials(Context context,
                                       final int loginCode,
                                       final String provider,
                                       final String email,
                                       final String password,
                                       final Map<String, String> secondaryTokens,
                                       final Token accessKey,
                                       final long loginTime) {

        final SharedPreferences preferences     = context.getSharedPreferences("credentials", 0);
        final SharedPreferences.Editor editor   = preferences.edit();

        switch (loginCode) {

            case 1: // email

                // Only the email login records LAST_EMAIL_USED_KEY.
                editor.putString(LAST_EMAIL_USED_KEY, email);
                editor.putString(EMAIL_KEY, email);
                editor.putString(PASSWORD_KEY, password);
                break;

            case 2: // Facebook

                // A null map skips the provider keys, but the shared session fields below are
                // still written.
                if (secondaryTokens != null) {

                    // Passing null to putString removes the key, so a social login clears the last
                    // email used.
                    editor.putString(LAST_EMAIL_USED_KEY, null);
                    editor.putString(FB_ACCESS_TOKEN_KEY, secondaryTokens.get(FB_ACCESS_TOKEN_KEY));

                }
                break;

            case 3: // Google

                if (secondaryTokens != null) {

                    editor.putString(LAST_EMAIL_USED_KEY, null);
                    editor.putString(EMAIL_KEY, secondaryTokens.get(EMAIL_KEY));
                    editor.putString(GP_REFRESH_TOKEN_KEY, secondaryTokens.get(GP_REFRESH_TOKEN_KEY));
                    editor.putString(GP_EXPIRES_IN_KEY, secondaryTokens.get(GP_EXPIRES_IN_KEY));
                    editor.putString(GP_ID_KEY, secondaryTokens.get(GP_ID_KEY));
                    editor.putString(GP_ACCESS_TOKEN_KEY, secondaryTokens.get(GP_ACCESS_TOKEN_KEY));
                    editor.putString(GP_TOKEN_TYPE_KEY, secondaryTokens.get(GP_TOKEN_TYPE_KEY));
                    editor.putString(GP_USER_ID_KEY, secondaryTokens.get(GP_USER_ID_KEY));

                }
                break;

            default:

                // Do nothing!

        }

        // Written after the switch, so every login code, including unknown ones, stores the
        // provider, code and session. accessKey must not be null.
        editor.putString(PROVIDER_KEY, provider);
        editor.putInt(PROVIDER_CODE_KEY, loginCode);
        editor.putString(TOKEN_KEY, accessKey.getAuthenticationToken());
        editor.putInt(TTL_KEY, accessKey.getTtl());
        editor.putLong(LOGIN_TIME_KEY, loginTime);
        editor.putBoolean(LOGGED_IN_KEY, true);

        editor.apply();
    }

    /**
     * Stamps the current time into the shared Globals.loginTime before saving, so the in-memory
     * and stored login times agree.
     */
    public static void saveCredentials(Context context,
                                       Token accessKey) {

        Globals.loginTime = System.currentTimeMillis();

        final SharedPreferences preferences     = context.getSharedPreferences("credentials", 0);
        final SharedPreferences.Editor editor   = preferences.edit();

        editor.putString(TOKEN_KEY, accessKey.getAuthenticationToken());
        editor.putInt(TTL_KEY, accessKey.getTtl());
        editor.putLong(LOGIN_TIME_KEY, Globals.loginTime);
        editor.putBoolean(LOGGED_IN_KEY, true);

        editor.apply();

    }

    public static void clearCredentials(Context context) {

        final SharedPreferences preferences         = context.getSharedPreferences("credentials", 0);
        final SharedPreferences.Editor editor       = preferences.edit();

        // Values to keep are read before the clear, since clear drops everything in the file
        // including them.
        final String retainedEmail                  = preferences.getString(EMAIL_KEY, null);
        final String retainedLastEmailUsed          = preferences.getString(LAST_EMAIL_USED_KEY, null);
        final String retainedRefreshToken           = preferences.getString(GP_REFRESH_TOKEN_KEY, null);
        final String retainedLastUserName           = preferences.getString(LAST_USER_NAME_KEY, null);
        final int retainedLastUserId                = preferences.getInt(LAST_USER_ID_KEY, -1);

        Log.d("CredentialStore.clearCredentials", "Clearing all credentials from preferences.");

        // The clear is applied first, then the kept values are put back in a second apply on the
        // same editor.
        editor.clear();
        editor.apply();

        // A value that was absent is put back as null, which removes it again. A missing user id
        // is rewritten as -1, the same default getUserId returns. The password, token, TTL, login
        // flag and provider code are not restored.
        editor.putString(EMAIL_KEY, retainedEmail);
        editor.remove(PASSWORD_KEY);
        editor.putString(LAST_EMAIL_USED_KEY, retainedLastEmailUsed);
        editor.putString(GP_REFRESH_TOKEN_KEY, retainedRefreshToken);
        editor.putString(LAST_USER_NAME_KEY, retainedLastUserName);
        editor.putInt(LAST_USER_ID_KEY, retainedLastUserId);
        editor.apply();

    }

    /**
     * Returns 0 when nothing has been saved, the value getCredentialsJson treats as no provider.
     */
    public static int getProviderCode(Context context) {

        final SharedPreferences preferences = context.getSharedPreferences("credentials", 0);
        return  preferences.getInt(PROVIDER_CODE_KEY, 0);

    }

    /**
     * Saves the name and id that clearCredentials preserves across logout.
     */
    public static void saveUserProfile(Context context,
                                       Profile profile) {

        final SharedPreferences preferences     = context.getSharedPreferences("credentials", 0);
        final SharedPreferences.Editor editor   = preferences.edit();

        editor.putString(LAST_USER_NAME_KEY, profile.getName());
        editor.putInt(LAST_USER_ID_KEY, profile.getUserId());
        editor.apply();

    }

    /**
     * Null when no profile has been saved.
     */
    public static String getUserName(Context context) {

        final SharedPreferences preferences = context.getSharedPreferences("credentials", 0);
        return  preferences.getString(LAST_USER_NAME_KEY, null);

    }

    public static int getUserId(Context context) {

        final SharedPreferences preferences = context.getSharedPreferences("credentials", 0);
        return  preferences.getInt(LAST_USER_ID_KEY, -1);

    }

    /**
     * Defaults to an empty string, unlike getUserName, which returns null.
     */
    public static String getRefreshToken(Context context) {

        final SharedPreferences preferences = context.getSharedPreferences("credentials", 0);
        return  preferences.getString(GP_REFRESH_TOKEN_KEY, "");

    }

    /**
     * Stored in a separate file, so clearCredentials leaves it untouched until
     * clearConfirmationCredentials runs.
     */
    public static void saveConfirmationCredentials(Context context,
                                                   String email,
                                                   String password) {

        final SharedPreferences preferences = context.getSharedPreferences("confirmation_credentials", 0);
        final SharedPreferences.Editor editor = preferences.edit();

        editor.putString(EMAIL_KEY, email);
        editor.putString(PASSWORD_KEY, password);
        editor.apply();

    }

    /**
     * Email and password stay null when nothing has been saved.
     */
    public static ConfirmationCredentials getConfirmationCredentials(Context context) {
        
        final SharedPreferences preferences                             = context.getSharedPreferences("confirmation_credentials", 0);
        final ConfirmationCredentials confirmationCredentials           = new ConfirmationCredentials();

        if (preferences != null) {

            final String email                                          = preferences.getString(EMAIL_KEY, null);
            final String password                                       = preferences.getString(PASSWORD_KEY, null);

            confirmationCredentials.setEmail(email);
            confirmationCredentials.setPassword(password);

        }

        return confirmationCredentials;
        
    }

    /**
     * Empties the whole confirmation file and leaves the main credentials file unchanged.
     */
    public static void clearConfirmationCredentials(Context context) {

        final SharedPreferences preferences     = context.getSharedPreferences("confirmation_credentials", 0);
        final SharedPreferences.Editor editor   = preferences.edit();

        Log.d("CredentialStore.clearConfirmationCredentials", "Clearing all confirmation credentials from preferences.");

        editor.clear();
        editor.apply();

    }

}
