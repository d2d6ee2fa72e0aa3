package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' maps MarkerOptions.
 */
public class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
