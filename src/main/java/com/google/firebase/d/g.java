package com.google.firebase.d;

/**
 * Publishes the user agent string built from the registered libraries.
 */
public interface g {
    String a();
}
