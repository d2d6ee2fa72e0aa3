package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Play services' CameraUpdateFactory (obfuscated name b_2).
 */
public final class b_2 {

    private b_2() {
    }

    /**
     * newLatLngZoom.
     */
    public static CameraUpdate a(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }
}
