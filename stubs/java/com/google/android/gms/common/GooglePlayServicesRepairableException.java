package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (see README): thrown when the services need an update.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
