package com.google.android.gms.common;

/**
 * Stand-in for one of Google Play services' GooglePlayServicesNotAvailableException /
 * GooglePlayServicesRepairableException (obfuscated name d), declared by
 * AdvertisingIdClient.getAdvertisingIdInfo.
 */
public class d extends Exception {
}
