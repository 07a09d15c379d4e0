// Stand-in for Facebook Audience Network (not served here): an ad network with no fill.
// Ad settings: a(id) adds a test device.
package com.facebook.ads;

public class f_2 {
    public static void a(String deviceHash) {
    }
}
