/*
 * Sends a GET built from three positional parameters (Context, URL, Handler). It sets no generic
 * or session headers, and adds only Basic credentials in the demo, staging or integration
 * environment. makeRequest delivers the response, error or no-connectivity Bundle to the Handler.
 */
package com.obdevan.android.library.net.task;

import android.content.Context;
import android.os.Handler;

import com.obdevan.android.library.utilities.environment.Environment;
import com.obdevan.android.library.utilities.environment.EnvironmentHelper;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class MakeSimpleGetRequestTask extends BaseRequestTask<Object, Void, Void>
{
    @Override
    protected Void doInBackground(Object... params)
    {
        Context context = (Context) params[0];

        String url = (String) params[1];

        Handler doCallHandler = (Handler) params[2];


        // When offline the request asks for "only-if-cached", so any answer can only come from the
        // HTTP cache. When online it asks for "no-cache".
        HttpURLConnection connection = initialiseConnection(url, "GET", (!doesDeviceHaveConnection(context)));

        Map<String, String> requestHeaders = new HashMap<>();


        // The header map is filled only here. So a redirect or cache retry replays at most the
        // Authorization header, and outside these environments the map stays empty.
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


        // A null body means nothing is written. A null internalModelInfo is replaced inside
        // makeRequest by a new map holding target_url.
        makeRequest(context, connection, requestHeaders, null, null, doCallHandler);


        return null;
    }
}
