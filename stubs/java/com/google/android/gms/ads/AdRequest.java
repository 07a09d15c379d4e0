// Stand-in for Google Mobile Ads (not served here): a request carries nothing the stand-in reads.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code a network with no ad to give answers. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
