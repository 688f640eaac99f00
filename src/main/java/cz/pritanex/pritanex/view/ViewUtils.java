/*
 * Builds a rounded-rectangle background with a drop shadow from colour and dimension resource ids.
 * The corner radius rounds all four corners and also sets the shadow blur. Elevation sets the
 * padding and layer insets, and gravity moves the shadow up, down or not at all. As a side effect
 * it switches the given view to a software layer, so the paint's shadow is drawn in software.
 */
package cz.pritanex.pritanex.view;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

public class ViewUtils {
    public static Drawable generateBackgroundWithShadow(View view,
                                                        int backgroundColorId, int cornerRadiusDpId, int shadowColorId, int elevationDpId, int gravity) {
        // getDimension returns pixels; the elevation is then truncated to a whole number of
        // pixels.
        float cornerRadius = view.getContext().getResources().getDimension(cornerRadiusDpId);
        int elevation = (int) view.getContext().getResources().getDimension(elevationDpId);
        int colorStart = ContextCompat.getColor(view.getContext(), shadowColorId);
        int colorBackground = ContextCompat.getColor(view.getContext(), backgroundColorId);

        float r = cornerRadius;
        // Eight values, an x and y radius for each corner, all equal.
        float[] outerRadius = new float[]{r, r, r, r, r, r, r, r};

        Paint backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setShadowLayer(cornerRadius, 0.0f, 0.0f, 0);

        Rect shapeDrawablePadding = new Rect();
        shapeDrawablePadding.left = elevation;
        shapeDrawablePadding.right = elevation;


        int offset;
        // CENTER pads evenly with no offset; TOP doubles the top padding and shifts the shadow up;
        // any other gravity doubles the bottom padding and shifts it down. With an elevation of 9
        // px, TOP gives padding 18 top and 9 bottom with offset -3.
        switch (gravity) {
            case Gravity.CENTER:
                shapeDrawablePadding.top = elevation;
                shapeDrawablePadding.bottom = elevation;
                offset = 0;
                break;
            case Gravity.TOP:
                shapeDrawablePadding.top = elevation * 2;
                shapeDrawablePadding.bottom = elevation;
                offset = -1 * elevation / 3;
                break;
            default:
                shapeDrawablePadding.top = elevation;
                shapeDrawablePadding.bottom = elevation * 2;
                offset = elevation / 3;
                break;
        }

        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setPadding(shapeDrawablePadding);
        shapeDrawable.getPaint().setColor(colorBackground);
        // Blur is a third of the corner radius, so a 12 px radius gives a 4 px blur, moved
        // vertically by the gravity offset.
        shapeDrawable.getPaint().setShadowLayer(cornerRadius / 3.0f, 0.0f, offset, colorStart);

        view.setLayerType(View.LAYER_TYPE_SOFTWARE, shapeDrawable.getPaint());

        RoundRectShape r2 = new RoundRectShape(outerRadius, null, null);
        shapeDrawable.setShape(r2);

        LayerDrawable drawable = new LayerDrawable(new Drawable[]{shapeDrawable});
        int bottom = elevation * 2;
        // Insets the single layer by the elevation on the left and right and by twice the
        // elevation at the top and bottom whatever the gravity, so a 9 px elevation gives 9, 18,
        // 9, 18.
        drawable.setLayerInset(0, elevation, bottom, elevation, bottom);
        return drawable;
    }
}
