package com.soltebex.sdk;

/**
 * Failure of a request to the in-house ad server ("Server error", "Network error", "No fill",
 * "Internal error").
 */
public class MNGRequestException extends Exception {

    public MNGRequestException(String message) {
        super(message);
    }

    public MNGRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
