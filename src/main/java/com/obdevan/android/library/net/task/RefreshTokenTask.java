/*
 * Refreshes the login token by passing the stored credentials as a JSON body to ApiClient for a
 * POST to the authentication URL. The task takes two positional parameters (Context, Handler), and
 * the Handler is handed to ApiClient unchanged.
 */
package com.obdevan.android.library.net.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.google.gson.JsonObject;

public class RefreshTokenTask extends BaseRequestTask<Object, Void, Void> {
    @Override
    protected Void doInBackground(Object... params)
    {
        Context context = (Context) params[0];

        Handler refreshTokenHandler = (Handler) params[1];

        Log.d("RefreshTokenTask", "Refreshing auth token.");

        String url = EnvironmentHelper.getAuthenticationUrl();

        JsonObject jsonObject = CredentialStore.getCredentialsJson(context);

        // The time is stamped before the call is made, so it marks the moment the refresh starts,
        // not a successful refresh.
        Globals.loginTime = System.currentTimeMillis();

        ApiClient.getInstance().doCallWithJsonBody(context, url, "POST", false, jsonObject, null, refreshTokenHandler);

        return null;
    }
}
