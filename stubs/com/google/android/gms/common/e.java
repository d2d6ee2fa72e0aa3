package com.google.android.gms.common;

/**
 * Stand-in for the other one of Google Play services' GooglePlayServicesNotAvailableException /
 * GooglePlayServicesRepairableException (obfuscated name e), declared by
 * AdvertisingIdClient.getAdvertisingIdInfo.
 */
public class e extends Exception {
}
