// Stand-in for Facebook Audience Network (not served here): an ad network with no fill.
// An ad, as handed to the listeners.
package com.facebook.ads;

public interface Ad {
}
