// Stand-in for Facebook Audience Network (not served here): an ad network with no fill.
// A native ad: a(listener) sets the listener, h() loads, z() unregisters its views; o, q, s, r, t
// are its advertiser, body, social context, call to action and sponsored texts, k() whether it has
// a call to action; a(layout, media, icon, views) registers its views. Never loaded, it has none.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class s implements a_2 {
    private u listener;

    public s(Context context, String placementId) {
    }

    public void a(u listener) {
        this.listener = listener;
    }

    public void h() {
        NoFill.fail(this, listener);
    }

    public void z() {
    }

    public String o() {
        return null;
    }

    public String q() {
        return null;
    }

    public String s() {
        return null;
    }

    public String r() {
        return null;
    }

    public String t() {
        return null;
    }

    public boolean k() {
        return false;
    }

    public void a(NativeAdLayout layout, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
    }
}
