package com.obdevan.android.library.net.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.obdevan.android.library.R;
import com.obdevan.android.library.common.ObdeVanException;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.CrashlyticsHelper;
import com.obdevan.android.library.utilities.Globals;
import com.obdevan.android.library.utilities.VersionHelper;
import com.obdevan.android.library.utilities.locale.LocaleHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**
 * Base for the app's network tasks: builds an HttpURLConnection, sets headers, sends the request
 * and posts the result to a Handler as a Bundle. Subclasses unpack their own positional params in
 * doInBackground.
 */
public abstract class BaseRequestTask<TParams, TProgress, TResult> extends AsyncTask<TParams, TProgress, TResult>
{
    /**
     * Process-wide extra headers that setSessionHeaders adds to every logged-in request. Being
     * static, they are shared by all tasks and threads.
     */
    private static Map<String, String> requestHeaders = new HashMap<>();


    public final static String EXAMTIME_APP_VERSION_HEADER_KEY = "examtime-version";
    public final static String EXAMTIME_PLATFORM_HEADER_KEY = "examtime-platform";
    public final static String EXAMTIME_APP_HEADER_KEY = "examtime-app";
    public final static String OBDEVAN_APP_VERSION_HEADER_KEY = "obdevan-version";
    public final static String OBDEVAN_PLATFORM_HEADER_KEY = "obdevan-platform";
    public final static String OBDEVAN_APP_HEADER_KEY = "obdevan-app";
    public final static String PLATFORM_HEADER_VALUE = "android";


    public static final String TOKEN_KEY = "authentication-token";
    public static final String I18N_LOCALE_HEADER_KEY = "i18n-locale";
    public static final String TARGET_URL = "target_url";

    /** Set once a read has been retried from the cache, so a second network error ends it. */
    private boolean retriedFromCache;


    /**
     * Sets headers on the connection and mirrors each one into localHeaderList. followRedirect
     * replays that list onto the new connection, so a header set here but not recorded is lost
     * after a 301 or 307.
     */
    protected void setGenericHeaders(Context context, HttpURLConnection connection, Map<String, String> localHeaderList)
    {
        final String userAgentKey = "User-Agent";
        final String userAgentValue = "Mozilla/5.0 ( compatible ) ";
        connection.setRequestProperty(userAgentKey, userAgentValue);
        localHeaderList.put(userAgentKey, userAgentValue);

        final String acceptKey = "Accept";
        final String acceptValue = "*/*";
        connection.setRequestProperty(acceptKey, acceptValue);
        localHeaderList.put(acceptKey, acceptValue);

        final String contentTypeKey = "Content-Type";
        final String contentTypeValue = "application/json";
        connection.setRequestProperty(contentTypeKey, contentTypeValue);
        localHeaderList.put(contentTypeKey, contentTypeValue);

        // Both the examtime and obdevan header families are sent with the same values, so either
        // name can be read on the server side.
        connection.addRequestProperty(EXAMTIME_PLATFORM_HEADER_KEY, PLATFORM_HEADER_VALUE);
        localHeaderList.put(EXAMTIME_PLATFORM_HEADER_KEY, PLATFORM_HEADER_VALUE);

        connection.addRequestProperty(OBDEVAN_PLATFORM_HEADER_KEY, PLATFORM_HEADER_VALUE);
        localHeaderList.put(OBDEVAN_PLATFORM_HEADER_KEY, PLATFORM_HEADER_VALUE);

        String packageName = context.getPackageName();
        connection.addRequestProperty(EXAMTIME_APP_HEADER_KEY, packageName);
        localHeaderList.put(EXAMTIME_APP_HEADER_KEY, packageName);

        connection.addRequestProperty(OBDEVAN_APP_HEADER_KEY, packageName);
        localHeaderList.put(OBDEVAN_APP_HEADER_KEY, packageName);

        String versionName = VersionHelper.getVersionName(context);
        connection.addRequestProperty(EXAMTIME_APP_VERSION_HEADER_KEY, versionName);
        localHeaderList.put(EXAMTIME_APP_VERSION_HEADER_KEY, versionName);

        connection.addRequestProperty(OBDEVAN_APP_VERSION_HEADER_KEY, versionName);
        localHeaderList.put(OBDEVAN_APP_VERSION_HEADER_KEY, versionName);

        final String currentLocale = LocaleHelper.getCurrentLocale();
        connection.addRequestProperty(I18N_LOCALE_HEADER_KEY, currentLocale);
        localHeaderList.put(I18N_LOCALE_HEADER_KEY, currentLocale);
    }


    /**
     * Only called when Globals.isLoggedIn. The token header goes on the connection and into
     * localHeaderList, so it is replayed after a redirect.
     */
    protected void setSessionHeaders(Context context, HttpURLConnection connection, Map<String, String> localHeaderList)
    {
        /*
         * Standard web session headers.
         */

        connection.addRequestProperty(TOKEN_KEY, Globals.token);
        localHeaderList.put(TOKEN_KEY, Globals.token);

        Log.d("BaseRequestTask.setSessionHeaders", "Token header set.");

        if (requestHeaders != null && !requestHeaders.isEmpty())
        {
            // Keys are copied into a list before the loop, so the loop walks a snapshot of the
            // keys.
            List<String> keys = new ArrayList<>(requestHeaders.keySet());

            for (String s : keys)
            {
                connection.addRequestProperty(s, requestHeaders.get(s));
                localHeaderList.put(s, requestHeaders.get(s));
            }
        }
    }


    //
    // Check for network connectivity
    //
    protected boolean doesDeviceHaveConnection(Context context)
    {
        return ApiClient.getInstance().doesDeviceHaveConnection(context);
    }


    //
    // Send a message to the specified Handler holding a data Bundle.
    //
    // (The Bundle item(s) may have been built, using the "build..()" methods below, for example.)
    //
    protected void sendResponse(Bundle data, Handler doCallHandler)
    {
        // With a null handler the response is dropped without any notice.
        if (doCallHandler != null)
        {
            Message message = new Message();
            message.setData(data);
            doCallHandler.sendMessage(message);
        }
    }


    //
    // Build a Bundle object holding a successful response, intended for the response Handler.
    //
    //  Responsibility is with the invoking code to pass on the returned Bundle object to the required Handler object.
    //
    protected Bundle buildStandardResponse(Context context, String responseString, int rawHttpReponseCode, Map<String, String> internalModelInfo)
    {
        Bundle data = new Bundle();

        if (!TextUtils.isEmpty(responseString))

            data.putString("response", responseString);

        else

            data.putString("error", context.getString(R.string.connection_problem_message));


        //
        // Pass on the supplied internal model info (i.e. any data specific to the calling context).
        //
        if (internalModelInfo != null && internalModelInfo.size() > 0)
        {
            Set<Map.Entry<String, String>> entries = internalModelInfo.entrySet();

            for (Map.Entry<String, String> entry : entries)
            {
                data.putString(entry.getKey(), entry.getValue());
            }
        }


        //
        // Supply the HTTP response code.
        //
        data.putInt("httpResponseCode", rawHttpReponseCode);


        return data;
    }


    //
    // As above, but for erroneous responses.
    //
    protected Bundle buildErrorResponse(Context context, Exception errorObject, Map<String, String> internalModelInfo)
    {
        Bundle data = new Bundle();

        if (errorObject != null)
            data.putString("INTERNAL_ERROR", errorObject.getMessage());

        if (internalModelInfo != null && internalModelInfo.size() > 0)
        {
            Set<Map.Entry<String, String>> entries = internalModelInfo.entrySet();

            for (Map.Entry<String, String> entry : entries)
            {
                data.putString(entry.getKey(), entry.getValue());
            }
        }

        data.putString("error", context.getString(R.string.connection_problem_message));

        return data;
    }


    //
    // As above, but for missing networks.
    //
    protected Bundle buildNoConnectionResponse(Context context, Map<String, String> internalModelInfo)
    {
        Bundle data = new Bundle();
        data.putString("error", context.getString(R.string.no_connectivity_message));

        if (internalModelInfo != null && internalModelInfo.size() > 0)
        {
            Set<Map.Entry<String, String>> entries = internalModelInfo.entrySet();

            for (Map.Entry<String, String> entry : entries)
            {
                data.putString(entry.getKey(), entry.getValue());
            }
        }

        return data;
    }


    //
    // Create and configure a HTTP or HTTPS (secure) connection.
    //
    // Return the result to the caller, so that the caller is responsible for coordinating further connection settings (e.g. for POST requests)
    // and calling methods to invoke connect() and to read the server response.
    //
    protected HttpURLConnection initialiseConnection(String url, String httpMethod, boolean useCachedResponse)
    {
        HttpURLConnection connection;

        try
        {
            URL actualUrl = new URL(url);


            // The scheme is checked by a case-sensitive prefix match. Either way openConnection
            // decides the actual class, and the cast only narrows it.
            boolean requiresSSL = url.startsWith("https://");


            if (requiresSSL)

                connection = (HttpsURLConnection) actualUrl.openConnection();

            else

                connection = (HttpURLConnection) actualUrl.openConnection();
        }
        catch (Exception ex)
        {
            // ObdeVanException is thrown out of the task here. Failures in this method do not
            // reach the Handler.
            throw new ObdeVanException(String.format("Error when attempting to open a URL connection: %s.", ex.getMessage()));
        }



        //
        // Specify the HTTP method (GET, POST).
        //
        try
        {
            connection.setRequestMethod(httpMethod);
        }
        catch (Exception ex)
        {
            throw new ObdeVanException(String.format("Error attempting to set HTTP method \"%s\": %s.", httpMethod, ex.getMessage()));
        }

        if (!useCachedResponse)

            connection.addRequestProperty("Cache-Control", "no-cache");  // A complete copy should be returned, without a cached version.

        else

            connection.addRequestProperty("Cache-Control", "only-if-cached");   // Only a cached copy should be returned.


        return connection;
    }



    //
    // Enable Basic Authentication on supplied UrlConnection.
    //
    protected void useBasicAuthentication(HttpURLConnection connection, String username, String password, Map<String, String> localHeaderList)
    {
        //
        // Force "Basic" authentication by setting the request header ourselves.
        //
        String usernameAndPassword = username + ':' + password;

        // getBytes() uses the platform default charset, so non-ASCII credentials encode the way
        // that charset does.
        String usernameAndPasswordString = Base64.encodeToString(usernameAndPassword.getBytes(), Base64.NO_WRAP);

        String headerKey = "Authorization";
        String headerValue = String.format("Basic %s", usernameAndPasswordString);

        connection.setRequestProperty(headerKey, headerValue);

        localHeaderList.put(headerKey, headerValue);


        Log.d("BaseRequestTask.useBasicAuthentication", "Using basic auth.");
    }


    //
    // Check passed-in request type for POST, PUT and DELETE
    //
    protected boolean httpMethodIsModifying(String requestType)
    {
        // Case-sensitive match; "post" counts as non-modifying. It throws on a null requestType.
        return requestType.equals("POST") || requestType.equals("PUT") || requestType.equals("DELETE");
    }


    //
    // Supply the body contents of this request as a byte array.
    //
    private void setRequestBody(HttpURLConnection connection, byte[] requestBody)
    {
        if (requestBody != null)
        {
            try
            {
                writeRequestBodyToConnection(connection, requestBody);
            }
            catch (Exception ex)
            {
                throw new ObdeVanException(String.format("An error occurred whilst writing the request body \"%s\": %s.", requestBody, ex.getMessage()));
            }
        }
    }


    //
    // Write the required request body content, encoded as bytes, to the supplied HTTP connection in preparation for the request being made.
    //
    private void writeRequestBodyToConnection(HttpURLConnection connection, byte[] body) throws IOException
    {
        OutputStream os = null;

        try
        {
            // getOutputStream makes the connection send a body. It must run before
            // getResponseCode, which makeRequest ensures.
            connection.setDoOutput(true);
            os = connection.getOutputStream();
            os.write(body);
        }
        finally
        {
            if (os != null)
            {
                try
                {
                    os.flush();
                    os.close();
                }
                catch (Exception ex)
                {
                    throw ex;
                }
            }
        }
    }


    //
    // Read the supplied HTTP connection's InputStream contents, returning them as a String representation.
    //
    // The error stream is read for HTTP response codes of 400 and above.
    //
    private String readUrlConnectionInputStream(HttpURLConnection connection, int rawHttpResponseCode) throws IOException
    {

        //
        // Read the response from the server
        //
      InputStream in = new BufferedInputStream(rawHttpResponseCode >= 400 ? connection.getErrorStream() : connection.getInputStream());
        InputStreamReader reader = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(reader);

        StringBuilder data = null;


        try
        {
            String line;


            data = new StringBuilder();
            while ((line = br.readLine()) != null)
            {
                // readLine strips line breaks and this loop does not add them back, so a
                // multi-line body comes back joined into one line.
                data.append(line);
            }
        }
        finally
        {

            //
            // Close all streams and the connection.
            //
            br.close();
            reader.close();
            in.close();
            // The connection is disconnected here, and again in makeRequest's finally. A second
            // disconnect is harmless.
            connection.disconnect();
        }


        return data == null ? null : data.toString();
    }


    //
    // Actually get the server response.
    //
    @SuppressLint("LongLogTag")
    protected void makeRequest(
            Context context
            , HttpURLConnection connection
            , Map<String, String> providedHeaderList
            , byte[] bodyContent
            , Map<String, String> internalModelInfo
            , Handler doCallHandler)
    {
        Bundle responseMessage = null;

        String httpMethod = connection.getRequestMethod();

        String url = connection.getURL().toString();

        // A null or empty map is replaced by a fresh one. A non-empty caller map is modified in
        // place by the put below.
        if (internalModelInfo == null || internalModelInfo.isEmpty())
            internalModelInfo = new HashMap<>();

        // Uses the literal "target_url", which matches TARGET_URL. It records the URL of this hop,
        // so after a redirect it holds the redirected URL.
        internalModelInfo.put("target_url", url);

        boolean isModifyingDataRequest = httpMethodIsModifying(connection.getRequestMethod());


        try
        {

            //
            // Add the body content, if provided.
            //
            Date requestTime = new Date();
            // The body must be written before getResponseCode, which fires the request.
            setRequestBody(connection, bodyContent);


            //
            // Invoke the configured web request, getting the raw HTTP response code.
            //
            int rawHttpResponseCode = connection.getResponseCode();


            //
            // Report on the status of the request.
            //
            Date responseTime = new Date();
            Log.d("BaseRequestTask.makeRequest", String.format("%s %s, status %s, took %s ms."
                    , connection.getRequestMethod()
                    , url
                    , rawHttpResponseCode
                    , responseTime.getTime() - requestTime.getTime()
            ));


            //
            // Handle HTTP redirects before we read the InputStream response
            //
            if (rawHttpResponseCode == 301 || rawHttpResponseCode == 307)
                followRedirect(context, connection, providedHeaderList, bodyContent, internalModelInfo, doCallHandler);
            else
            {

                //
                // Read the response contents, whatever its HTTP status.
                //
                // It is the responsibility of the invoking code to handle different status responses to suit.
                //
                String response = readUrlConnectionInputStream(connection, rawHttpResponseCode);


                //
                // Log the response.
                //
                Log.d("BaseRequestTask.makeRequest", String.format("%s %s: %s", connection.getRequestMethod(), connection.getURL().toString(), response));


                //
                // Flush the cache after a successful request
                //
                if (rawHttpResponseCode == 200)
                {
                    ApiClient.flushCache();
                }


                //
                // Report on 504 gateway timeouts
                //
                if (rawHttpResponseCode == 504)
                {
                    CrashlyticsHelper.logNonFatalException(context, new ObdeVanException("*** 504 GATEWAY_TIMEOUT PLEASE INVESTIGATE *** :" + url));
                }


                //
                // All HTTP statuses are treated the same (apart from redirects) as the interpretation of a request's response depends on the request's context.
                //
                responseMessage = buildStandardResponse(context, response, rawHttpResponseCode, internalModelInfo);
            }
        }
        catch (UnknownHostException | SocketException | SocketTimeoutException ex)
        {
            Log.e("BaseRequestTask.makeRequest", ex.toString());

            // For reads, the request is retried once from the cache with "only-if-cached", with
            // the same headers. If that also fails with a network error, or for modifying
            // requests, no connectivity is reported instead.
            if (!isModifyingDataRequest && !retriedFromCache)
            {
                retriedFromCache = true;
                connection = initialiseConnection(url, connection.getRequestMethod(), true);

                if (providedHeaderList != null)
                    for (Map.Entry<String, String> entry : providedHeaderList.entrySet())
                        connection.addRequestProperty(entry.getKey(), entry.getValue());

                makeRequest(context, connection, providedHeaderList, bodyContent, internalModelInfo, doCallHandler);
            }
            else
            {
                responseMessage = buildNoConnectionResponse(context, internalModelInfo);
            }

            // This runs after the retry above has already finished.
            if (ex instanceof SocketTimeoutException)
            {
                CrashlyticsHelper.logNonFatalException(context, new ObdeVanException("*** SocketTimeoutException PLEASE INVESTIGATE *** :" + url, ex));
            }

        }
        catch (FileNotFoundException ex)
        {
            Log.e("BaseRequestTask.makeRequest", ex.toString());

            responseMessage = buildErrorResponse(context, ex, internalModelInfo);
        }
        catch (Exception ex)
        {
            Log.e("BaseRequestTask.makeRequest", ex.toString());

            CrashlyticsHelper.logNonFatalException(context, new ObdeVanException("BaseRequestTask.makeRequest" + ":" + httpMethod + " : " + url, ex));

            responseMessage = buildErrorResponse(context, ex, internalModelInfo);
        }
        finally
        {
            if (connection != null)
                connection.disconnect();


            if (responseMessage != null)
                sendResponse(responseMessage, doCallHandler);
        }
    }

    private void followRedirect(Context context, HttpURLConnection connection, Map<String, String> providedHeaderList, byte[] bodyContent, Map<String, String> internalModelInfo, Handler doCallHandler)
    {
        HttpURLConnection newConnection;

        try
        {
            //
            // Get the redirected URL from the "Location" header field
            //
            String redirectUrl = connection.getHeaderField("Location");

            Log.d("BaseRequestTask.followRedirect", String.format("Doing redirect to %s.", redirectUrl));


            //
            // Init a new connection for the redirected URL
            //
            newConnection = initialiseConnection(redirectUrl, connection.getRequestMethod(), false);
        }
        finally
        {
            connection.disconnect();
        }


        //
        // Restore old headers into new connection (credentials only when the redirect stays on the same origin)
        //
        boolean sameOrigin = isSameOrigin(connection.getURL(), newConnection.getURL());

        Map<String, String> forwardedHeaderList = null;

        if (providedHeaderList != null)
        {
            forwardedHeaderList = new HashMap<>();

            Set<Map.Entry<String, String>> entries = providedHeaderList.entrySet();

            for (Map.Entry<String, String> entry : entries)
            {
                // Authorization and the token header are dropped when the redirect leaves the
                // scheme, host and port of the original. This stops credentials from going to
                // another origin.
                if (TextUtils.isEmpty(entry.getKey()))
                    continue;

                if (!sameOrigin
                        && ("Authorization".equalsIgnoreCase(entry.getKey()) || TOKEN_KEY.equalsIgnoreCase(entry.getKey())))
                    continue;

                newConnection.addRequestProperty(entry.getKey(), entry.getValue());
                forwardedHeaderList.put(entry.getKey(), entry.getValue());
            }
        }


        //
        // Repeat original request on the new connection
        //
        makeRequest(context, newConnection, forwardedHeaderList, bodyContent, internalModelInfo, doCallHandler);
    }

    private static boolean isSameOrigin(URL first, URL second)
    {
        if (first == null || second == null)
            return false;

        int firstPort = first.getPort() == -1 ? first.getDefaultPort() : first.getPort();
        int secondPort = second.getPort() == -1 ? second.getDefaultPort() : second.getPort();

        return first.getProtocol().equalsIgnoreCase(second.getProtocol())
                && first.getHost().equalsIgnoreCase(second.getHost())
                && firstPort == secondPort;
    }

}
