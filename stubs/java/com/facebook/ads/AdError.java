// Stand-in for Facebook Audience Network (not served here): an ad network with no fill.
// The error a failed load reports.
package com.facebook.ads;

public class AdError {
    static final AdError NO_FILL = new AdError("No fill");

    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
