/*
 * Stand-in for Google Play services' LocationServices (play-services-location). The real fused
 * client needs Google Play services, which this host (Robolectric) lacks, so it never delivers;
 * this one hands out a client backed by the platform LocationManager. Only the members the app calls.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }
}
