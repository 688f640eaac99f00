// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (play-services-maps).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Camera moves; newLatLngBounds fits the bounds into the map's size less the padding, as the real one. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /**
     * Usable at any time here; the real factory throws NullPointerException until the maps library
     * is initialized.
     */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(latLng, zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            // Before layout, viewWidth and viewHeight give the screen size, where the real
            // newLatLngBounds throws IllegalStateException because the map size is 0.
            int width = map.viewWidth() - 2 * padding;
            int height = map.viewHeight() - 2 * padding;
            double worldAtZoom0 = Projection.worldSize(map.density(), 0);
            double x1 = Projection.x(bounds.southwest.longitude, worldAtZoom0);
            double x2 = Projection.x(bounds.northeast.longitude, worldAtZoom0);
            double spanX = x2 >= x1 ? x2 - x1 : x2 + worldAtZoom0 - x1;
            double yNorth = Projection.y(bounds.northeast.latitude, worldAtZoom0);
            double ySouth = Projection.y(bounds.southwest.latitude, worldAtZoom0);
            double spanY = ySouth - yNorth;
            double zoomX = spanX > 0 ? log2(Math.max(1, width) / spanX) : GoogleMap.MAX_ZOOM;
            double zoomY = spanY > 0 ? log2(Math.max(1, height) / spanY) : GoogleMap.MAX_ZOOM;
            float zoom = (float) Math.min(zoomX, zoomY);
            // The centre in projected space, not the plain average of the latitudes.
            double centerX = x1 + spanX / 2;
            double centerY = (yNorth + ySouth) / 2;
            LatLng target = new LatLng(Projection.latitude(centerY, worldAtZoom0),
                    Projection.longitude(centerX, worldAtZoom0));
            return new CameraPosition(target, zoom, c.tilt, c.bearing);
        });
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
