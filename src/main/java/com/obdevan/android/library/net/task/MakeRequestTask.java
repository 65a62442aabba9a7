/*
 * Runs one HTTP request on a background thread, built from eight positional parameters, and may
 * refresh the login token first. When login headers are wanted and a logged-in user's token is
 * missing or expired, a token refresh runs synchronously and updates Globals and the credential
 * store before any header is built. It then opens the connection and adds generic headers, adds
 * session headers when logged in, and adds Basic credentials in the demo, staging or integration
 * environment. Each header also goes into one map, which makeRequest re-adds on a redirect or
 * cache retry. The outcome goes to the Handler, and the task result is always null.
 */
package com.obdevan.android.library.net.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obdevan.android.library.model.Token;
import com.obdevan.android.library.net.TokenHelper;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.environment.Environment;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;
import com.obdevan.android.library.utilities.retrofit.ObdeVanService;
import com.obdevan.android.library.utilities.retrofit.ServiceGenerator;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class MakeRequestTask extends BaseRequestTask<Object, Void, Void> {
    @Override
    protected Void doInBackground(Object... params)
    {
        // Expected order is Context, URL, method, body (may be null), includeLoginHeaders,
        // useCachedResponseIfAvailable, internalModelInfo, Handler. A wrong order fails the casts,
        // and a null boolean fails on unboxing.
        Context context = (Context) params[0];

        String url = (String) params[1];

        String httpMethod = (String) params[2];

        byte[] bodyContent = (byte[]) params[3];

        boolean includeLoginHeaders = (boolean) params[4];

        boolean useCachedResponseIfAvailable = (boolean) params[5];

        Map<String, String> internalModelInfo = (Map<String, String>) params[6];

        Handler doCallHandler = (Handler) params[7];

        if (includeLoginHeaders)
        {
            // Globals are read right after this call, so the refresh check below sees whatever it
            // sets.
            TokenHelper.updateLoginGlobals(context);

            // A refresh that returns no token body leaves Globals.token as it was, and the session
            // headers then carry that value.
            if ((Globals.token == null || TokenHelper.isExpired()) && Globals.isLoggedIn)
            {
                ObdeVanService obdeVanService = ServiceGenerator.getObdeVanService(context);

                JsonObject jsonObject = CredentialStore.getCredentialsJson(context);

                Call<Token> call = obdeVanService.refreshToken(jsonObject);


                try
                {
                    // This is a blocking call, which is acceptable because doInBackground runs off
                    // the main thread. An IOException is only printed and the request still
                    // proceeds.
                    Response<Token> response = call.execute();

                    Token token = response.body();

                    if (token != null)
                    {
                        Globals.token = token.getAuthenticationToken();

                        Globals.ttl = token.getTtl();

                        EnvironmentHelper.configureEnvironment(context, null);

                        CredentialStore.saveCredentials(context, token);
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }


        boolean deviceHasConnection = doesDeviceHaveConnection(context);

        // A device that is offline, or a caller that asks for the cache, gets "only-if-cached".
        // Only an online device with the cache flag false gets "no-cache".
        HttpURLConnection connection = initialiseConnection(url, httpMethod, (!deviceHasConnection || useCachedResponseIfAvailable));


        // This local map hides the static field of the same name. It records every header set
        // below so that makeRequest can replay them.
        Map<String, String> requestHeaders = new HashMap<String, String>();

        setGenericHeaders(context, connection, requestHeaders);


        /**
         * Set standard headers if user is logged in
         */
        if (Globals.isLoggedIn)
        {
            setSessionHeaders(context, connection, requestHeaders);
        }

        // Outside these three environments, no Authorization header is added.
        if (EnvironmentHelper.ENVIRONMENT == Environment.DEMO)
        {
            useBasicAuthentication(connection
                , EnvironmentHelper.getDemoUsername()
                , EnvironmentHelper.getDemoPassword()
                , requestHeaders
            );
        }
        else if (EnvironmentHelper.ENVIRONMENT == Environment.STAGING)
        {
            useBasicAuthentication(connection
                , EnvironmentHelper.getStagingUsername()
                , EnvironmentHelper.getStagingPassword()
                , requestHeaders
            );
        }
        else if (EnvironmentHelper.ENVIRONMENT == Environment.INTEGRATION)
        {
            useBasicAuthentication(connection
                , EnvironmentHelper.getIntegrationUsername()
                , EnvironmentHelper.getIntegrationPassword()
                , requestHeaders
            );
        }


        /*
         * Check if HTTP method requires connection in order to carry out operation
         */
        boolean isModifyingDataRequest = httpMethodIsModifying(httpMethod);

        // The condition reduces to reads always going ahead, even offline, served from the cache.
        // POST, PUT and DELETE go ahead only when connected; otherwise they get a no-connectivity
        // Bundle without any network attempt.
        if (!isModifyingDataRequest || isModifyingDataRequest && deviceHasConnection)
        {
            makeRequest(context, connection, requestHeaders, bodyContent, internalModelInfo, doCallHandler);
        }
        else
        {
            Bundle responseMessage = buildNoConnectionResponse(context, internalModelInfo);

            sendResponse(responseMessage, doCallHandler);
        }

        // Callers get their data only through the Handler messages.
        return null;
    }
}
