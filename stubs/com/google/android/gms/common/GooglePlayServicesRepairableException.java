package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' GooglePlayServicesRepairableException, declared by
 * AdvertisingIdClient.getAdvertisingIdInfo.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
