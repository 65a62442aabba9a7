// Stand-in for Shutterbug's com.applidium.shutterbug.downloader.ShutterbugDownloader (not served
// here): fetches one URL over HTTP(S) on a background thread and hands the whole body, as a
// stream, to its listener on the main looper. Any non-2xx answer or I/O error is a failure.
package com.applidium.shutterbug.downloader;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applidium.shutterbug.utils.DownloadRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShutterbugDownloader {

    public interface ShutterbugDownloaderListener {

        void onImageDownloadSuccess(ShutterbugDownloader downloader, InputStream inputStream,
                                    DownloadRequest downloadRequest);

        void onImageDownloadFailure(ShutterbugDownloader downloader, DownloadRequest downloadRequest);
    }

    private static final String TAG = "ShutterbugDownloader";
    private static final int TIMEOUT_MILLIS = 30000;

    private final String url;
    private final ShutterbugDownloaderListener listener;
    private final DownloadRequest downloadRequest;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ShutterbugDownloader(String url, ShutterbugDownloaderListener listener, DownloadRequest downloadRequest) {
        this.url = url;
        this.listener = listener;
        this.downloadRequest = downloadRequest;
    }

    public void start() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final byte[] body = fetch();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (body != null) {
                            listener.onImageDownloadSuccess(ShutterbugDownloader.this,
                                    new ByteArrayInputStream(body), downloadRequest);
                        } else {
                            listener.onImageDownloadFailure(ShutterbugDownloader.this, downloadRequest);
                        }
                    }
                });
            }
        });
    }

    private byte[] fetch() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.d(TAG, "Download of " + url + " answered " + code);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return out.toByteArray();
            }
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "Download of " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
