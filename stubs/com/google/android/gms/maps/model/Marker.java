// Stands in for Google Maps' model class: a marker on a map; remove() takes it off.
package com.google.android.gms.maps.model;

public final class Marker {

    /** Told when the marker changes or goes. */
    public interface Owner {
        void onMarkerChanged(Marker marker, boolean removed);
    }

    private final Owner owner;
    /**
     * Position, icon and z-index stay as the options set them, unlike Google Maps, whose Marker
     * has setPosition, setIcon and setZIndex.
     */
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final float zIndex;
    private String title;
    private Object tag;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.zIndex = options.zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        owner.onMarkerChanged(this, false);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        owner.onMarkerChanged(this, true);
    }
}
