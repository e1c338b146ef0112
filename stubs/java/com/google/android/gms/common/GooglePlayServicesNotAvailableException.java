package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (see README): thrown when the services are missing.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
