/*
 * Handles one request at a time: reads the upload and download ids from the progress headers,
 * strips both headers, and takes the matching listeners out of the pool. An upload listener wraps
 * the request body so bytes are counted as they are written; a download listener wraps the
 * response body so bytes are counted as the caller reads them. Requests without either header pass
 * through untouched.
 */
package com.obdevan.android.library.media.retrofit;

import com.obdevan.android.library.media.retrofit.annotation.DownloadProgress;
import com.obdevan.android.library.media.retrofit.annotation.UploadProgress;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * Reports the bytes sent or received for requests that carry a progress header (see
 * ProgressConverterFactory). The header is removed before the request goes out, and the listener
 * leaves the pool once the call is done with it.
 */
public class ProgressInterceptor implements Interceptor {

    private final ProgressListenerPool pool;

    public ProgressInterceptor(ProgressListenerPool pool) {
        this.pool = pool;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        String uploadId = request.header(UploadProgress.HEADER);
        String downloadId = request.header(DownloadProgress.HEADER);
        // Plain requests go on unchanged.
        if (uploadId == null && downloadId == null) {
            return chain.proceed(request);
        }

        // Both headers are stripped whenever either is present, so neither is sent on.
        Request.Builder builder = request.newBuilder()
                .removeHeader(UploadProgress.HEADER)
                .removeHeader(DownloadProgress.HEADER);

        // Taken out with remove rather than get, so the pool does not keep it after this call; a
        // request without a body still drops its listener and gets no updates.
        ProgressListener uploadListener = uploadId != null ? pool.remove(uploadId) : null;
        if (uploadListener != null && request.body() != null) {
            // Passing the same method keeps it and only swaps in the counting body.
            builder.method(request.method(), new ProgressRequestBody(request.body(), uploadListener));
        }

        Response response = chain.proceed(builder.build());

        ProgressListener downloadListener = downloadId != null ? pool.remove(downloadId) : null;
        if (downloadListener != null && response.body() != null) {
            // Wrapping only sets up counting; the updates come later as the body is read.
            response = response.newBuilder()
                    .body(new ProgressResponseBody(response.body(), downloadListener))
                    .build();
        }
        return response;
    }

    /**
     * Delegates everything to the wrapped body but counts the bytes it writes.
     */
    private static class ProgressRequestBody extends RequestBody {

        private final RequestBody body;
        private final ProgressListener listener;

        ProgressRequestBody(RequestBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The wrapped body's length, which OkHttp reports as -1 when unknown; the listener
            // then gets -1 as the total.
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                // A new counter per writeTo call, so a second write of the body starts again from
                // 0.
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Counted after the write returns, so the reported count covers only bytes
                    // handed on.
                    super.write(source, byteCount);
                    written += byteCount;
                    listener.update(written, total);
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            body.writeTo(buffered);
            // The buffer around the counting sink holds the last bytes until flushed; without this
            // they might not reach the counter before writeTo returns.
            buffered.flush();
        }
    }

    /**
     * Delegates to the wrapped body and reports bytes as they are read from its source.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody body;
        private final ProgressListener listener;
        /**
         * Built once, so every caller of source() reads the same stream and the count keeps adding
         * up.
         */
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                Source counting = new ForwardingSource(body.source()) {
                    private long read;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long count = super.read(sink, byteCount);
                        // -1 marks the end of the stream and is not added, though the listener is
                        // still called with the unchanged total.
                        if (count != -1) {
                            read += count;
                        }
                        listener.update(read, body.contentLength());
                        return count;
                    }
                };
                source = Okio.buffer(counting);
            }
            return source;
        }
    }
}
