package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException, declared by
 * AdvertisingIdClient.getAdvertisingIdInfo.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
