/*
 * Stand-in for Google Play services' LocationCallback (play-services-location): what the
 * stand-in FusedLocationProviderClient calls with each LocationResult.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }

    /** The stand-in client reports no availability changes, so this is never called. */
    public void onLocationAvailability(LocationAvailability locationAvailability) {
    }
}
