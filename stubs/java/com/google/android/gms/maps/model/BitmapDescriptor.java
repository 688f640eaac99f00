// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker image: the bitmap it was made from. */
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The bitmap given to BitmapDescriptorFactory.fromBitmap (the stand-in's own, for drawing and tests). */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
