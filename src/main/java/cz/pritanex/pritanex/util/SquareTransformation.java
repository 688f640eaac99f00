/*
 * Glide bitmap transformation that cuts out a centred square whose side equals the shorter source
 * dimension. All instances compare equal and share one hash code and one disk cache key, so Glide
 * treats them as the same transformation.
 */
package cz.pritanex.pritanex.util;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Crops a bitmap to a square from the centre of the longer side of the source bitmap.
 */
public class SquareTransformation extends BitmapTransformation {
    private static final String ID = "cz.pritanex.pritanex.util.SquareTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        //center crop
        if (source.getWidth() >= source.getHeight()) {
            //case landscape
            return Bitmap.createBitmap(source, (source.getWidth() - source.getHeight()) / 2, 0, source.getHeight(), source.getHeight());
        } else {
            // Portrait case: a 300x500 source gives a y offset of (500-300)/2 = 100 and a 300x300
            // crop.
            return Bitmap.createBitmap(source, 0, (source.getHeight() - source.getWidth()) / 2, source.getWidth(), source.getWidth());
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SquareTransformation;
    }

    @Override
    public int hashCode() {
        return 1545554919;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key bytes come only from the class name, which matches equals treating every
        // instance as the same.
        messageDigest.update(ID_BYTES);
    }
}
