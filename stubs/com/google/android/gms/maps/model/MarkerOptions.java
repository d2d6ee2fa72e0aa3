package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' maps MarkerOptions (obfuscated name d).
 */
public class d {
    private LatLng position;

    /**
     * position.
     */
    public d a(LatLng position) {
        this.position = position;
        return this;
    }
}
