package com.obdevan.android.library.utilities.retrofit;

import android.content.Context;
import android.util.Log;

import com.obdevan.android.library.net.ApiClient;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * While the device has no connection, requests are answered from the HTTP cache only (a miss gives
 * OkHttp's 504), instead of forcing the network.
 */
public class ForceCacheInterceptor implements Interceptor {

    private final Context context;

    public ForceCacheInterceptor(Context context) {
        // The application context is kept so an interceptor held by a long-lived OkHttp client
        // does not keep an activity alive. The given context is used when no application context
        // is available.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!ApiClient.getInstance().doesDeviceHaveConnection(context)) {
            Log.d("ForceCacheInterceptor", "No connection, reading " + request.url() + " from the cache.");
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
        }
        // With a connection, the request goes out unchanged and the usual cache headers apply.
        return chain.proceed(request);
    }
}
