/*
 * Stand-in for Google Play services' LocationRequest and its Builder (play-services-location):
 * the request that the stand-in FusedLocationProviderClient hands on to the platform
 * LocationManager. Only the members the app and that client call.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private final int priority;
    private final long minUpdateIntervalMillis;
    private final int maxUpdates;

    private LocationRequest(int priority, long minUpdateIntervalMillis, int maxUpdates) {
        this.priority = priority;
        this.minUpdateIntervalMillis = minUpdateIntervalMillis;
        this.maxUpdates = maxUpdates;
    }

    public int getPriority() {
        return priority;
    }

    public long getMinUpdateIntervalMillis() {
        return minUpdateIntervalMillis;
    }

    public int getMaxUpdates() {
        return maxUpdates;
    }

    public static final class Builder {
        private int priority = PRIORITY_HIGH_ACCURACY;
        private long minUpdateIntervalMillis;
        private int maxUpdates = Integer.MAX_VALUE;

        /** Until setMinUpdateIntervalMillis, updates come no faster than this interval. */
        public Builder(long intervalMillis) {
            this.minUpdateIntervalMillis = intervalMillis;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Replaces the constructor's interval; Play services keeps both, aiming at that interval
         * and never faster than this.
         */
        public Builder setMinUpdateIntervalMillis(long minUpdateIntervalMillis) {
            this.minUpdateIntervalMillis = minUpdateIntervalMillis;
            return this;
        }

        /** The platform providers have no such wait: a GPS fix is delivered as it comes. */
        public Builder setWaitForAccurateLocation(boolean waitForAccurateLocation) {
            return this;
        }

        public Builder setMaxUpdates(int maxUpdates) {
            this.maxUpdates = maxUpdates;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(priority, minUpdateIntervalMillis, maxUpdates);
        }
    }
}
