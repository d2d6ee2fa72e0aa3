package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' maps LatLng (real class name, obfuscated fields): a = latitude,
 * b = longitude.
 */
public class LatLng {
    public final double a;
    public final double b;

    public LatLng(double latitude, double longitude) {
        this.a = latitude;
        this.b = longitude;
    }
}
