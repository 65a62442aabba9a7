package com.obdevan.android.library.media.retrofit;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the progress listeners of requests in flight. A listener passed to a Retrofit call is
 * registered here under an id, the id travels in the request's progress header, and
 * ProgressInterceptor takes the listener back out by that id.
 */
public class ProgressListenerPool {

    private final Map<String, ProgressListener> listeners = new HashMap<String, ProgressListener>();
    /**
     * Ids are "1", "2", … so each add gets a fresh key. The methods are synchronized because
     * converters and interceptors may run on different threads.
     */
    private long nextId;

    public synchronized String add(ProgressListener listener) {
        String id = String.valueOf(++nextId);
        listeners.put(id, listener);
        return id;
    }

    public synchronized ProgressListener get(String id) {
        return listeners.get(id);
    }

    /**
     * Returns null for an unknown or already removed id.
     */
    public synchronized ProgressListener remove(String id) {
        return listeners.remove(id);
    }
}
