/*
 * Sends the app's REST calls through one shared client. Each public call method funnels into
 * doCall, which records the request under "METHOD url", encodes any Gson body as UTF-8 bytes and
 * hands everything to a MakeRequestTask that posts the reply to the caller's Handler. refreshToken
 * runs a RefreshTokenTask and stores the new token before reporting the outcome. installCache
 * registers an in-memory ResponseCache as the process-wide default consulted by URL connections,
 * and deleteCache removes it. The request map and the cache are static and shared by every caller.
 */
package com.obdevan.android.library.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.obdevan.android.library.model.Token;
import com.obdevan.android.library.net.task.MakeRequestTask;
import com.obdevan.android.library.net.task.RefreshTokenTask;
import com.obdevan.android.library.utilities.CredentialStore;
import com.obdevan.android.library.utilities.Globals;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point of the app's REST calls. Each call runs as a MakeRequestTask, which posts the
 * result to the given Handler as a Bundle ("response", "httpResponseCode", "target_url", the
 * internal params; or "error").
 */
public class ApiClient {

    /**
     * Created lazily under the class lock in getInstance; the client keeps no per-instance state,
     * so all its state is static.
     */
    private static ApiClient instance;

    /**
     * Keyed by method + " " + url, so a later call with the same pair replaces the earlier record;
     * a ConcurrentHashMap lets doCall and getLastRequest run on different threads without a lock.
     */
    private static final Map<String, RequestDetails> lastRequests = new ConcurrentHashMap<>();

    /**
     * Null until installCache and again after deleteCache; both methods are synchronized on the
     * class, so installing and removing cannot interleave.
     */
    private static ResponseCacheStore responseCache;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Gives false when the connectivity service is unavailable or there is no active network; it
     * says nothing about whether the server itself is reachable.
     */
    public boolean doesDeviceHaveConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void doCallWithNoBody(Context context, String url, String method, boolean includeLoginHeaders,
                                 Map<String, String> internalParams, Handler handler) {
        doCall(context, url, method, null, includeLoginHeaders, false, internalParams, handler);
    }

    public void doCallWithJsonBody(Context context, String url, String method, boolean includeLoginHeaders,
                                   JsonObject body, Map<String, String> internalParams, Handler handler) {
        doCall(context, url, method, body, includeLoginHeaders, false, internalParams, handler);
    }

    /**
     * The two cache variants differ from the ones above only in passing useCache as true to
     * doCall.
     */
    public void doCallToCacheOnlyWithNoBody(Context context, String url, String method, boolean includeLoginHeaders,
                                            Map<String, String> internalParams, Handler handler) {
        doCall(context, url, method, null, includeLoginHeaders, true, internalParams, handler);
    }

    public void doCallToCacheOnlyWithJsonBody(Context context, String url, String method, boolean includeLoginHeaders,
                                              JsonObject body, Map<String, String> internalParams, Handler handler) {
        doCall(context, url, method, body, includeLoginHeaders, true, internalParams, handler);
    }

    /**
     * Posts the stored credentials to the authentication URL. On success the new token is kept in
     * Globals and the credential store; the handler then gets a Bundle with boolean "success".
     */
    public void refreshToken(final Context context, final Handler handler) {
        // Runs on the main looper, so the caller's handler is messaged from the main thread, once
        // for each reply RefreshTokenTask delivers.
        Handler refreshTokenHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                boolean success = false;
                Bundle data = m.getData();

                if (data != null && data.containsKey("response")) {
                    try {
                        JSONObject json = new JSONObject(data.getString("response"));
                        // The token is stored only when the server reports success and the token
                        // is non-empty; otherwise Globals and the credential store are left as
                        // they were.
                        if (json.optBoolean("success")) {
                            Token token = new Token(json);
                            if (!TextUtils.isEmpty(token.getAuthenticationToken())) {
                                Globals.token = token.getAuthenticationToken();
                                Globals.ttl = token.getTtl();
                                CredentialStore.saveCredentials(context, token);
                                success = true;
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("ApiClient.refreshToken", ex.toString());
                    }
                }

                Bundle result = new Bundle();
                result.putBoolean("success", success);
                Message message = new Message();
                message.setData(result);
                handler.sendMessage(message);
            }
        };

        new RefreshTokenTask().execute(context, refreshTokenHandler);
    }

    /**
     * The last request sent with this method to this URL, or null if there was none.
     */
    public static RequestDetails getLastRequest(String method, String url) {
        // Uses the same "METHOD url" key as doCall, so the method must match exactly: "GET" and
        // "get" are separate entries.
        return lastRequests.get(method + " " + url);
    }

    /**
     * Installs the response cache that answers requests sent with "Cache-Control: only-if-cached"
     * from the last successful GET of the same URL.
     */
    public static synchronized void installCache(Context context) {
        // The existing store is reused on a second install, so its entries survive repeated calls.
        if (responseCache == null) {
            responseCache = new ResponseCacheStore();
        }
        // The default is process-wide: every connection that consults ResponseCache, not only this
        // client's, offers its GET replies to the store.
        ResponseCache.setDefault(responseCache);
    }

    public static synchronized void deleteCache() {
        if (responseCache != null) {
            responseCache.clear();
            // The default is cleared only if it is still this store, so a cache installed
            // elsewhere in the meantime is left in place.
            if (ResponseCache.getDefault() == responseCache) {
                ResponseCache.setDefault(null);
            }
            responseCache = null;
        }
    }

    /**
     * The cache is kept in memory and written as each response is read, so there is nothing left
     * to flush.
     */
    public static void flushCache() {
    }

    private void doCall(Context context, String url, String method, JsonObject body, boolean includeLoginHeaders,
                        boolean useCache, Map<String, String> internalParams, Handler handler) {
        // Recorded before the task starts, with the token current at call time; RequestDetails
        // turns a null token into "".
        lastRequests.put(method + " " + url, new RequestDetails(method, url, Globals.token));

        // A null body stays null, so the no-body variants hand MakeRequestTask no bytes.
        byte[] bodyContent = body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);

        new MakeRequestTask().execute(context, url, method, bodyContent, includeLoginHeaders, useCache,
                internalParams, handler);
    }

    /**
     * Keeps the body and headers of each 200 reply to a GET, and hands them back only to a request
     * that asks for a cached copy.
     */
    private static class ResponseCacheStore extends ResponseCache {

        /**
         * Keyed by full URI, so query strings count: /feed?page=1 and /feed?page=2 are separate
         * entries, each holding only its latest 200 reply.
         */
        private final Map<URI, CachedResponse> entries = new ConcurrentHashMap<>();

        @Override
        public CacheResponse get(URI uri, String method, Map<String, List<String>> requestHeaders) {
            // Ordinary requests get null and go to the network; only a GET carrying only-if-cached
            // is answered from the map, and a URI with no entry also gets null.
            if (!"GET".equals(method) || !asksForCachedCopy(requestHeaders)) {
                return null;
            }
            return entries.get(uri);
        }

        @Override
        public CacheRequest put(final URI uri, URLConnection connection) {
            // Returning null tells the connection not to write a copy, so non-HTTP connections and
            // non-GET methods are never stored.
            if (!(connection instanceof HttpURLConnection)
                    || !"GET".equals(((HttpURLConnection) connection).getRequestMethod())) {
                return null;
            }
            // Header field 0 is the HTTP status line; the pattern accepts "HTTP/1.1 200 OK" but
            // rejects "HTTP/1.1 204" and, through the word boundary, "HTTP/1.1 2000".
            String statusLine = connection.getHeaderField(0);
            if (statusLine == null || !statusLine.matches("HTTP/\\S+ 200\\b.*")) {
                return null;
            }

            // The headers are copied into a new map now, when the reply starts, before any of the
            // body has been written.
            final Map<String, List<String>> headers = new HashMap<>(connection.getHeaderFields());

            return new CacheRequest() {
                // The entry is written only when this stream is closed, replacing any earlier
                // entry for the URI; abort stores nothing.
                private final ByteArrayOutputStream body = new ByteArrayOutputStream() {
                    @Override
                    public void close() throws IOException {
                        super.close();
                        entries.put(uri, new CachedResponse(headers, toByteArray()));
                    }
                };

                @Override
                public OutputStream getBody() {
                    return body;
                }

                @Override
                public void abort() {
                }
            };
        }

        void clear() {
            entries.clear();
        }

        /**
         * Header names match case-insensitively and values by substring, so "max-age=0,
         * only-if-cached" also asks for the cached copy; a null header name simply does not match.
         */
        private static boolean asksForCachedCopy(Map<String, List<String>> requestHeaders) {
            if (requestHeaders == null) {
                return false;
            }
            for (Map.Entry<String, List<String>> header : requestHeaders.entrySet()) {
                if ("Cache-Control".equalsIgnoreCase(header.getKey()) && header.getValue() != null) {
                    for (String value : header.getValue()) {
                        if (value != null && value.contains("only-if-cached")) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Each getBody call returns a new stream over the same stored bytes, so one entry can be
     * served any number of times.
     */
    private static class CachedResponse extends CacheResponse {

        private final Map<String, List<String>> headers;
        private final byte[] body;

        CachedResponse(Map<String, List<String>> headers, byte[] body) {
            this.headers = headers;
            this.body = body;
        }

        @Override
        public Map<String, List<String>> getHeaders() {
            return headers;
        }

        @Override
        public InputStream getBody() {
            return new ByteArrayInputStream(body);
        }
    }
}
