// Stands in for Google Maps: the map's controls; the plain map honours the gestures switch.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean gesturesEnabled = true;
    boolean compassEnabled = true;
    boolean myLocationButtonEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
