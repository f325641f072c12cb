// Stands in for Google Play services' fused location: the entry point to the location client.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
