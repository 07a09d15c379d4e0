// Stand-in for Facebook Audience Network (not served here): an ad network with no fill.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceHash) {
    }
}
