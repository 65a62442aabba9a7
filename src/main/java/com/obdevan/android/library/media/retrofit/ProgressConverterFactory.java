/*
 * Retrofit asks each converter factory for a string converter when it turns a parameter, such as a
 * header value, into a string. This factory answers only for a ProgressListener parameter carrying
 * @UploadProgress or @DownloadProgress; the converter registers the listener in the shared pool
 * and returns the generated id as the value. ProgressInterceptor later reads that id from the
 * header and takes the listener out of the same pool.
 */
package com.obdevan.android.library.media.retrofit;

import com.obdevan.android.library.media.retrofit.annotation.DownloadProgress;
import com.obdevan.android.library.media.retrofit.annotation.UploadProgress;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Turns a ProgressListener parameter annotated with @UploadProgress or @DownloadProgress (and sent
 * as a header) into the id under which the listener is kept in the pool.
 */
public class ProgressConverterFactory extends Converter.Factory {

    /**
     * Must be the same instance given to ProgressInterceptor, or the ids it receives won't be
     * found.
     */
    private final ProgressListenerPool pool;

    public ProgressConverterFactory(ProgressListenerPool pool) {
        this.pool = pool;
    }

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory doesn't handle the parameter, so other
        // factories are consulted.
        if (type != ProgressListener.class || !hasProgressAnnotation(annotations)) {
            return null;
        }
        return new Converter<ProgressListener, String>() {
            @Override
            public String convert(ProgressListener listener) throws IOException {
                // Each conversion adds a new entry under a fresh counter id, even for a listener
                // already in the pool.
                return pool.add(listener);
            }
        };
    }

    private static boolean hasProgressAnnotation(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof UploadProgress || annotation instanceof DownloadProgress) {
                return true;
            }
        }
        return false;
    }
}
