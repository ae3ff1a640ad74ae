/*
 * Stand-in for Google Play services' FusedLocationProviderClient (play-services-location), which
 * needs Google Play services, a host Robolectric lacks. It hands each request on to the platform
 * LocationManager: the GPS provider for PRIORITY_HIGH_ACCURACY, the network provider otherwise,
 * and delivers each fix as a LocationResult to the callback on the given looper. The real calls
 * return a Task that the app ignores; here they return nothing. Only the members the app calls.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    /** A new request for the same callback replaces the earlier one. */
    public synchronized void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationListener listener = new LocationListener() {
            private int delivered = 0;

            @Override
            public void onLocationChanged(Location location) {
                if (++delivered >= request.getMaxUpdates()) {
                    removeLocationUpdates(callback);
                }
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        listeners.put(callback, listener);
        // Only the minimum interval reaches the platform, so fixes may come that often; Play
        // services aims at the Builder's interval.
        locationManager.requestLocationUpdates(provider, request.getMinUpdateIntervalMillis(), 0f, listener, looper);
    }

    public synchronized void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
