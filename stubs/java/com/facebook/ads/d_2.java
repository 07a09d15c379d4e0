// Stand-in for Facebook Audience Network (not served here): an ad network with no fill.
// The listener of an ad: a(ad, error) failed, a(ad) loaded, b clicked, c impression.
package com.facebook.ads;

public interface d_2 {
    void a(a_2 ad, c_2 adError);

    void a(a_2 ad);

    void b(a_2 ad);

    void c(a_2 ad);
}
