package com.google.android.gms.common.a;

import android.net.Uri;

/**
 * Stand-in for Google Play services' WebImage (obfuscated name common.a.a_2): an image given by
 * its URL.
 */
public class a_2 {
    private final Uri url;

    public a_2(Uri url) {
        this.url = url;
    }
}
