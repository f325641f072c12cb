// Stands in for Google Play services' fused location (can't be had here): how often and how exactly
// to locate.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    long intervalMillis = 3600000;
    long fastestIntervalMillis = 600000;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.intervalMillis = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestIntervalMillis = millis;
        return this;
    }
}
