/*
 * Sends a request with a raw byte body built from five positional parameters (Context, URL,
 * method, body, Handler), and adds no headers. When the device is offline, a no-connectivity
 * Bundle goes straight to the Handler instead.
 */
package com.obdevan.android.library.net.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.net.HttpURLConnection;

public class MakeUrlEncodedRequestTask extends BaseRequestTask<Object, Void, Void>
{
    @Override
    protected Void doInBackground(Object... params)
    {
        Context context = (Context) params[0];

        String url = (String) params[1];

        String httpMethod = (String) params[2];

        byte[] bodyContent = (byte[]) params[3];

        Handler doCallHandler = (Handler) params[4];


        boolean deviceHasConnection = doesDeviceHaveConnection(context);

        HttpURLConnection connection = initialiseConnection(url, httpMethod, (!deviceHasConnection));


        if (doesDeviceHaveConnection(context))
        {
            // A null header list means a redirect or cache retry inside makeRequest re-adds no
            // headers.
            makeRequest(context, connection, null, bodyContent, null, doCallHandler);
        }
        else
        {
            Bundle responseMessage = buildNoConnectionResponse(context, null);

            sendResponse(responseMessage, doCallHandler);
        }


        return null;
    }
}
