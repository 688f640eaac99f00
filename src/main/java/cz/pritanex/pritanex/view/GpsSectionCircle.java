/*
 * Draws round and rounded-square markers for a map section UI. It works both as a View and through
 * static helpers that paint into new ARGB_8888 bitmaps. The view measures itself square and paints
 * an outer disc in the configured colour, with a smaller centre disc on top. The static helpers
 * repeat that geometry off-screen. They also build a depth badge with a text value and an icon, a
 * bordered cluster badge with a formatted count, and a resource icon with a number printed on it.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.util.CountFormater;

public class GpsSectionCircle extends View {

    private int color = Color.WHITE;
    private Paint roundPaint;
    private Paint centerPaint;

    public GpsSectionCircle(Context context) {
        this(context, null);
    }

    public GpsSectionCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GpsSectionCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.GpsSectionCircle, 0, 0);

        try {
            // first attribute of the GpsSectionCircle styleable
            color = a.getColor(0, Color.WHITE);
        } finally {
            a.recycle();
        }

        init();
    }

    private void init() {
        roundPaint = new Paint();
        roundPaint.setColor(color);
        roundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        centerPaint = new Paint();
        centerPaint.setColor(Color.WHITE);
        centerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reusing the width spec for the height keeps the view square, so the circles drawn from
        // getWidth fit.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division sets the radii: at width 100 the outer disc has radius 50 and the
        // centre disc radius 20.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, roundPaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 5, centerPaint);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        // The field and the paint are both updated because getColor reads the field while onDraw
        // uses the paint.
        this.color = color;
        roundPaint.setColor(color);
        invalidate();
    }

    public void setCenterColor(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    /**
     * Uses the same 1/2 and 1/5 radii as onDraw, so a bitmap matches the on-screen view at equal
     * width.
     */
    public static Bitmap toBitmap(int width, int height, int outerColor, int innerColor) {

        Paint roundPaint = new Paint();
        roundPaint.setColor(outerColor);
        roundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint centerPaint = new Paint();
        centerPaint.setColor(innerColor);
        centerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        canvas.drawCircle(width / 2, height / 2, width / 2, roundPaint);
        canvas.drawCircle(width / 2, height / 2, width / 5, centerPaint);

        return output;
    }

    public static Bitmap toDepthBitmap(int width, int height, String depth, Context context) {

        Paint roundPaint = new Paint();
        roundPaint.setColor(Color.parseColor("#007bff"));
        roundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint depthPaint = new Paint();
        depthPaint.setColor(Color.WHITE);
        depthPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // All sizes scale with width. At width 88 the text is about 31.4px, the icon side is 20px
        // and the corner radius is about 20.5px.
        depthPaint.setTextSize(width / 2.8f);
        depthPaint.setTextAlign(Paint.Align.CENTER);
        depthPaint.setTypeface(ResourcesCompat.getFont(context, R.font.open_sans_bold));

        int iconRadius = (int) (width / 4.4f);

        Paint iconPaint = new Paint();
        iconPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_depth_down);
        // Scaling is unfiltered; the square side is the value named iconRadius, not twice it.
        icon = Bitmap.createScaledBitmap(icon, iconRadius, iconRadius, false);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        canvas.drawRoundRect(new RectF(0, 0, width, height), width / 4.3f, width / 4.3f, roundPaint);
        // The text baseline sits at the vertical centre, so the digits are drawn in the upper
        // half, above the icon.
        canvas.drawText(String.valueOf(depth), width / 2f, height / 2f, depthPaint);
        // The icon's top is measured from width, not height, so the layout assumes a square
        // bitmap. At width 88 the icon is drawn at x 34, y 52.
        canvas.drawBitmap(icon, width / 2f - iconRadius / 2f, width - iconRadius * 1.8f, iconPaint);

        return output;
    }

    public static Bitmap toClusterBitmap(int width, int height, int color, int size, Context context) {

        Paint roundPaint = new Paint();
        roundPaint.setColor(Color.WHITE);
        roundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint centerPaint = new Paint();
        centerPaint.setColor(color);
        centerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setTextSize(width / 2.6f);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTypeface(ResourcesCompat.getFont(context, R.font.open_sans_bold));

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // A rounded rectangle in the given colour is drawn first. A white one inset by 5px, with
        // its corner radius cut by 5px, then covers it, leaving a 5px coloured border.
        canvas.drawRoundRect(new RectF(0, 0, width, height), width / 4.3f, width / 4.3f, centerPaint);
        canvas.drawRoundRect(new RectF(5, 5, width - 5, height - 5), width / 4.3f - 5, width / 4.3f - 5, roundPaint);

        CountFormater formater = CountFormater.INSTANCE;

        // The count is drawn in the border colour with a baseline at height/1.6, which puts the
        // text roughly in the middle.
        canvas.drawText(formater.format(size), width / 2f, height / 1.6f, centerPaint);

        return output;
    }

    public static Bitmap toBitmap(int width, int height, Context context, int amount) {

        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(35f);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // The decoded resource is copied into ARGB_8888, then scaled to the requested size before
        // drawing.
        Bitmap output = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_bazaar)
                .copy(Bitmap.Config.ARGB_8888, true);
        output = Bitmap.createScaledBitmap(output, width, height, true);

        Canvas canvas = new Canvas(output);
        // The text position and the 35px size are fixed pixels, so the number's placement does not
        // scale with width or height.
        canvas.drawText(String.valueOf(amount), 140, 50, textPaint);

        return output;
    }

}
