/*
 * When a marker's info window closes and its item is the currently selected one, clears the
 * fragment's selection. Outside region mode it also gives every marker of that item the plain icon
 * again: a white rounded square with the fragment's marker icon inset 5 pixels. Markers are found
 * in markersMap under "latitude;longitude" keys built from the item's GPS points.
 */
package cz.pritanex.pritanex.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import cz.pritanex.pritanex.model.GpsItem;

class InfoWindowCloseListener implements GoogleMap.OnInfoWindowCloseListener {

    private GPSFragment gpsFragment;

    InfoWindowCloseListener(GPSFragment gpsFragment) {
        this.gpsFragment = gpsFragment;
    }

    @Override
    public void onInfoWindowClose(Marker marker) {
        GpsItem item = gpsFragment.groundsMap.get(marker.getId());
        if (item == null) return;

        GpsItem item2 = gpsFragment.grounds.get(item.getId());
        // Closing the window of an item that is not selected, or whose record is missing from
        // grounds, changes nothing.
        if (item2 == null || item2.getId().longValue() != gpsFragment.selectedId) return;

        // Zero stands for no selection, so the reset happens before the region check and applies
        // in both modes.
        gpsFragment.selectedId = 0L;
        if (gpsFragment.region) return;

        Drawable drawable = ContextCompat.getDrawable(gpsFragment.getContext(), gpsFragment.getMarkerIcon());
        // The drawable is rasterised at its intrinsic size, and only then scaled.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        if (bitmap != null) {
            // Scaling to markerSize - 10 and drawing at offset 5 leaves a 5 pixel white margin on
            // each side; with markerSize 60 the icon is 50×50 at (5,5).
            bitmap = Bitmap.createScaledBitmap(bitmap, gpsFragment.markerSize - 10, gpsFragment.markerSize - 10, false);

            final Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            // create a bitmap for the result
            Bitmap output = Bitmap.createBitmap(gpsFragment.markerSize, gpsFragment.markerSize, Bitmap.Config.ARGB_8888);

            // create a canvas around that bitmap
            Canvas canvas1 = new Canvas(output);
            // With markerSize 60 the corner radius is about 19.35 pixels.
            float roundPx = gpsFragment.markerSize / 3.1f;
            RectF rect = new RectF(0, 0, gpsFragment.markerSize, gpsFragment.markerSize);
            canvas1.drawRoundRect(rect, roundPx, roundPx, paint);

            Paint paint2 = new Paint();
            canvas1.drawBitmap(bitmap, 5, 5, paint2);

            // A single descriptor is shared by all markers of the item.
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(output);


            for (LatLng spot : item2.getGpsMarkers()) {
                // The key concatenates the two doubles, e.g. 50.1 and 14.4 give "50.1;14.4", so it
                // must match exactly how markersMap was filled.
                Marker mapMarker = gpsFragment.markersMap.get(spot.latitude + ";" + spot.longitude);
                if (mapMarker != null) {
                    try {
                        // A failing setIcon is caught per marker, so the remaining markers are
                        // still updated.
                        mapMarker.setIcon(icon);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }
}
