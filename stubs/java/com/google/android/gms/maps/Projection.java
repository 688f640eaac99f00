// Stand-in for Google Maps' com.google.android.gms.maps.Projection (play-services-maps): Web Mercator maths.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Screen pixels to and from coordinates for the camera at the time it was taken, in the Web
 * Mercator projection of the real maps: the world is 256dp wide at zoom 0 and doubles per level.
 */
public final class Projection {
    private final double world;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(GoogleMap map) {
        this.world = worldSize(map.density(), map.getCameraPosition().zoom);
        this.centerX = x(map.getCameraPosition().target.longitude, world);
        this.centerY = y(map.getCameraPosition().target.latitude, world);
        this.width = map.viewWidth();
        this.height = map.viewHeight();
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude, world) - centerX;
        // The shorter way round the world.
        if (dx > world / 2) dx -= world;
        if (dx < -world / 2) dx += world;
        double dy = y(location.latitude, world) - centerY;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double px = centerX + (point.x - width / 2.0);
        double py = centerY + (point.y - height / 2.0);
        return new LatLng(latitude(py, world), longitude(px, world));
    }

    static double worldSize(float density, float zoom) {
        return 256.0 * density * Math.pow(2, zoom);
    }

    static double x(double longitude, double world) {
        return (longitude + 180.0) / 360.0 * world;
    }

    static double y(double latitude, double world) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    static double longitude(double x, double world) {
        return x / world * 360.0 - 180.0;
    }

    static double latitude(double y, double world) {
        double n = Math.PI - 2.0 * Math.PI * y / world;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
