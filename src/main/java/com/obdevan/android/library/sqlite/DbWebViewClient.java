/*
 * Answers WebView resource requests from the local image cache, and serves an offline notice when
 * the device has no connection. Both shouldInterceptRequest overloads check connectivity through
 * ApiClient and pass the URL to getWebResourceResponse. When that returns null, they fall back to
 * the default WebViewClient handling. Online, a URL with a cached image is served as PNG from the
 * database, and any other URL loads normally. Offline, each request gets the notice instead: a
 * full styled HTML page for URLs containing "youtube", and a bare div for all others.
 */
package com.obdevan.android.library.sqlite;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdevan.android.library.R;
import com.obdevan.android.library.net.ApiClient;
import com.obdevan.android.library.utilities.Globals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class DbWebViewClient extends WebViewClient {

    private Context context;

    public DbWebViewClient(Context context) {
        this.context = context;
    }

    /**
     * This is the entry point before Lollipop. A null result from the lookup hands the request to
     * the default handling, which lets the WebView load it.
     */
    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        boolean deviceHasConnection = ApiClient.getInstance().doesDeviceHaveConnection(context);
        WebResourceResponse response = getWebResourceResponse(url, deviceHasConnection);
        if (response == null) {
            response = super.shouldInterceptRequest(view, url);
        }

        return response;
    }


    private WebResourceResponse getWebResourceResponse(String url, boolean deviceHasConnection) {

        WebResourceResponse response;
        ByteArrayInputStream is;

        // Only the online branch consults the image cache. Offline, even a cached image is
        // answered with the notice.
        if (deviceHasConnection) {
            response = getWebSourceResponse(url);
        } else {
            // URLs containing "youtube" get a complete page with a grey background and a 300px
            // body height. Other URLs get only the centered notice, also labeled text/html.
            if (url.contains("youtube")) {
                String embedCode = String.format("<div style=\"text-align:center;\"><p>%s</p></div>", context.getString(R.string.video_not_available_offline));
                String htmlDoc = String.format("<!DOCTYPE html><html> \n<head> \n</head> \n<body style='font-family: Arial; background-color:#ededed; color:black; height:300px;' >%s</body>\n</html>", embedCode);

                try {
                    is = new ByteArrayInputStream(htmlDoc.getBytes("UTF-8"));
                    response = new WebResourceResponse("text/html", "UTF-8", is);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // UTF-8 is a charset every Java platform must support, so this branch is not
                    // expected to run. If it does, it looks up "about:blank" in the cache, which
                    // yields null unless that url was stored, and the caller then uses the default
                    // handling.
                    response = getWebSourceResponse("about:blank");
                }
            } else {
                String embedCode = String.format("<div style=\"text-align:center;\"><p>%s</p></div>", context.getString(R.string.video_not_available_offline));
                try {
                    is = new ByteArrayInputStream(embedCode.getBytes("UTF-8"));
                    response = new WebResourceResponse("text/html", "UTF-8", is);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    response = getWebSourceResponse("about:blank");
                }
            }
        }

        return response;

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        boolean deviceHasConnection = ApiClient.getInstance().doesDeviceHaveConnection(context);

        String url = null;

        // WebResourceRequest.getUrl exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            url = request.getUrl().toString();
        }

        WebResourceResponse response = getWebResourceResponse(url, deviceHasConnection);
        if (response == null) {
            response = super.shouldInterceptRequest(view, request);
        }

        return response;
    }

    private WebResourceResponse getWebSourceResponse(String url) {
        WebResourceResponse response = null;
        Bitmap bitmap = Globals.getDatabaseHelper(context).getImage(url);
        if (bitmap != null) {
            // Marks the bitmap as having alpha so the PNG re-encode keeps transparency. PNG is
            // lossless, so the quality value of 100 has no effect.
            bitmap.setHasAlpha(true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
            response = new WebResourceResponse("image/*", "base64", bs);
            // Recycled once its PNG bytes are copied into the stream, because the response needs
            // only those bytes.
            bitmap.recycle();
        }
        return response;
    }
}
