/*
 * Stand-in for Google Play services' LocationAvailability (play-services-location): only the type
 * that LocationCallback.onLocationAvailability names; the stand-in client never reports it.
 */
package com.google.android.gms.location;

public final class LocationAvailability {
    private LocationAvailability() {
    }
}
