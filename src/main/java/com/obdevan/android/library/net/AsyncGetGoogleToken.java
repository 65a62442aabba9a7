package com.obdevan.android.library.net;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obdevan.android.library.login.AuthenticationManager;
import com.obdevan.android.library.net.task.BaseRequestTask;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Params, in order: Context, GoogleSignInAccount, Google API service (client) id, Google API
 * secret. Exchanges the account's server auth code for Google tokens through the app's server of
 * the chosen environment (EnvironmentHelper.getGoogleTokenUrl), which answers in Google's token
 * reply shape; the reply goes to AuthenticationManager.googleTokenHandler as "response".
 */
public class AsyncGetGoogleToken extends BaseRequestTask<Object, Void, Void> {

    @Override
    protected Void doInBackground(Object... params) {
        // The casts throw ClassCastException if the params come in another order.
        Context context = (Context) params[0];
        GoogleSignInAccount account = (GoogleSignInAccount) params[1];
        String clientId = (String) params[2];
        String clientSecret = (String) params[3];

        // Form-encoded body: Uri.encode escapes & and =, so a value cannot spill into another
        // field; null values are sent empty, and redirect_uri is always empty.
        String body = "grant_type=authorization_code"
                + "&code=" + Uri.encode(account.getServerAuthCode() == null ? "" : account.getServerAuthCode())
                + "&client_id=" + Uri.encode(clientId == null ? "" : clientId)
                + "&client_secret=" + Uri.encode(clientSecret == null ? "" : clientSecret)
                + "&redirect_uri=";

        HttpURLConnection connection = initialiseConnection(EnvironmentHelper.getGoogleTokenUrl(), "POST", false);
        // Must match the form-encoded body above.
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        // The reply reaches the caller only through the static handler; this task returns nothing.
        makeRequest(context, connection, null, body.getBytes(StandardCharsets.UTF_8), null,
                AuthenticationManager.googleTokenHandler);

        return null;
    }
}
