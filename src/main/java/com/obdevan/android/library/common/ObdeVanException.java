package com.obdevan.android.library.common;

/**
 * Unchecked exception used across the library for errors the code does not recover from.
 */
public class ObdeVanException extends RuntimeException {

    public ObdeVanException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so its stack trace is reported with this one.
     */
    public ObdeVanException(String message, Throwable cause) {
        super(message, cause);
    }
}
