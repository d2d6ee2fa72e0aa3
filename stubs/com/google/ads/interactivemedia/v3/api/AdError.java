/*
 * Stand-in for the Google IMA SDK's AdError, which no registry serves.
 */
package com.google.ads.interactivemedia.v3.api;

/**
 * Why no ad could be loaded or played.
 */
public class AdError extends Exception {

    AdError(String message) {
        super(message);
    }

    AdError(String message, Throwable cause) {
        super(message, cause);
    }
}
