// Stands in for Google Maps: screen pixels to and from points, Web Mercator with 256 dp tiles, the
// camera target at the centre of the area inside the map's padding.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final double worldSize;
    private final double centreX;
    private final double centreY;
    private final double targetX;
    private final double targetY;
    private final int width;
    private final int height;

    /**
     * Only target and zoom enter, so the mapping stays north-up and flat, unlike Google Maps,
     * where bearing and tilt also shape it.
     */
    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.worldSize = 256.0 * density * Math.pow(2.0, camera.zoom);
        this.width = width;
        this.height = height;
        this.centreX = (padding[0] + width - padding[2]) / 2.0;
        this.centreY = (padding[1] + height - padding[3]) / 2.0;
        this.targetX = worldX(camera.target);
        this.targetY = worldY(camera.target);
    }

    private double worldX(LatLng latLng) {
        return (latLng.longitude + 180.0) / 360.0 * worldSize;
    }

    private double worldY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(worldX(latLng) - targetX + centreX),
                (int) Math.round(worldY(latLng) - targetY + centreY));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x - centreX + targetX;
        double y = point.y - centreY + targetY;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, x / worldSize * 360.0 - 180.0);
    }

    /**
     * Gives no latLngBounds, unlike Google Maps' VisibleRegion.
     */
    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, height)),
                fromScreenLocation(new Point(0, 0)), fromScreenLocation(new Point(width, 0)));
    }
}
