// Stand-in for Facebook Audience Network (not served here): an ad network with no fill.
// The error a failed load reports; b() is its message.
package com.facebook.ads;

public class c_2 {
    static final c_2 NO_FILL = new c_2("No fill");

    private final String message;

    c_2(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
