/*
 * Draws one cell of a three-column gallery grid, together with the divider lines and outer margins
 * that its position in the grid needs. The view adds a full-size DividerView child when it is
 * built, then moves it above all other children on the first layout. The caller must pass the span
 * to setSpan and the cell's place to setPosition. setPosition stores that state in fields that the
 * nested DividerView reads when it draws. Until setPosition has run, the cell draws no lines and
 * handles touches normally. After that, a cell without content swallows every touch.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import cz.pritanex.pritanex.R;

public class GalleryGridItem extends RelativeLayout {

    private boolean firstRow;
    private boolean lastRow;
    private boolean hasContent;
    private boolean previousHasContent;
    private int positionInRow;
    private int span = 3;
    private boolean top9 = false;
    private boolean positionSet = false;
    /**
     * Cleared until the first onLayout has moved the divider to the end of the child list; a
     * subclass that sets it true skips that move.
     */
    protected boolean dividerAtTop = false;
    protected boolean square = true;
    protected int dividerColor = Color.WHITE;

    private DividerView dividerView;

    public GalleryGridItem(Context context) {
        super(context);

        addDivider();
    }

    public GalleryGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        addDivider();
    }

    public GalleryGridItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        addDivider();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Passing the width spec as the height spec gives a square cell whose height follows its
        // column width.
        if (square)
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The constructor adds the divider before any children inflated from XML, so those would
        // draw over it; removing and re-adding it makes it the last child, drawn on top, once
        // only.
        if (!dividerAtTop) {
            removeView(dividerView);
            addView(dividerView);
            dividerAtTop = true;
        }
    }

    protected void addDivider() {

        dividerView = new DividerView(getContext(), dividerColor);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dividerView.setLayoutParams(layoutParams);
        dividerView.setBackgroundResource(R.drawable.gallery_item_foreground);

        addView(dividerView);
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public void setPosition(int positionInRow, boolean firstRow, boolean lastRow, boolean hasContent, boolean previousHasContent) {
        setPosition(positionInRow, firstRow, lastRow, hasContent, previousHasContent, false);
    }

    public void setPosition(int positionInRow, boolean firstRow, boolean lastRow, boolean hasContent, boolean previousHasContent, boolean top9) {

        // top9 cells get their own divider colour; every other cell goes back to white, so reused
        // cells don't keep the old colour.
        if (top9)
            dividerColor = Color.parseColor("#002d5c");
        else
            dividerColor = Color.WHITE;
        this.top9 = top9;
        this.positionInRow = positionInRow;
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        this.hasContent = hasContent;
        this.previousHasContent = previousHasContent;
        positionSet = true;

        if (dividerView == null)
            return;
        // DividerView.invalidate copies the new dividerColor into its paint before it schedules
        // the redraw.
        dividerView.invalidate();

        // Because && binds tighter than ||, this runs for two-column grids outside top9 or
        // whenever a card child exists; card cells then get spacing from margins instead of from
        // the foreground background.
        if (span == 2 && !top9 || findViewById(R.id.gallery_grid_card_view) != null) {
            dividerView.setBackgroundResource(0);

            CardView cardView = findViewById(R.id.gallery_grid_card_view);
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) cardView.getLayoutParams();

            Resources r = getContext().getResources();
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
            int marginXxl = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics());

            // Outer edges get 16dp and inner edges 8dp. For example, positionInRow 1 in the first,
            // non-last row gives 16, 16, 8, 8 dp for left, top, right, bottom.
            int left = positionInRow == 1 ? marginXxl : margin;
            int top = firstRow ? marginXxl : margin;
            int right = positionInRow == 2 ? marginXxl : margin;
            int bottom = lastRow ? marginXxl : margin;

            layoutParams.setMargins(left, top, right, bottom);
            cardView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (positionSet && !hasContent)
            return true;

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Intercepting as well means the children of an empty cell never see the gesture either.
        if (positionSet && !hasContent)
            return true;

        return super.onInterceptTouchEvent(ev);
    }

    private class DividerView extends View {

        /**
         * Stroke widths in pixels; a stroke is centred on the view's edge, so a full line is drawn
         * where the grid border is and a half line where two cells meet.
         */
        private static final int FULL_WIDTH = 8;
        private static final int HALF_WIDTH = 4;
        private Paint paint = new Paint();

        public DividerView(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        @Override
        public void invalidate() {
            paint.setColor(dividerColor);
            super.invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Lines are drawn only for three-column grids or top9 cells, and only once a position
            // is known.
            if (!positionSet || (span != 3 && !top9))
                return;

            if (firstRow)
                drawFullLineTop(canvas);
            else
                drawHalfLineTop(canvas);

            // An empty cell in the last row draws no bottom border, so the grid's outline stops
            // after the last filled cell.
            if (lastRow) {
                if (hasContent)
                    drawFullLineBottom(canvas);
            } else
                drawHalfLineBottom(canvas);

            // positionInRow counts from 1. Column 1 draws only its right half line, and column 2
            // always draws its left one. The line between columns 2 and 3 is drawn only if one of
            // the two cells beside it has content.
            if (positionInRow == 1)
                drawHalfLineRight(canvas);

            if (positionInRow == 2) {
                drawHalfLineLeft(canvas);
                if (hasContent)
                    drawHalfLineRight(canvas);
            }

            if (positionInRow == 3 && (hasContent || previousHasContent))
                drawHalfLineLeft(canvas);
        }

        private void drawFullLineTop(Canvas canvas) {
            paint.setStrokeWidth(FULL_WIDTH);
            canvas.drawLine(0, 0, getWidth(), 0, paint);
        }

        private void drawHalfLineTop(Canvas canvas) {
            paint.setStrokeWidth(HALF_WIDTH);
            canvas.drawLine(0, 0, getWidth(), 0, paint);
        }

        private void drawFullLineBottom(Canvas canvas) {
            paint.setStrokeWidth(FULL_WIDTH);
            canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
        }

        private void drawHalfLineBottom(Canvas canvas) {
            paint.setStrokeWidth(HALF_WIDTH);
            canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
        }

        private void drawHalfLineLeft(Canvas canvas) {
            paint.setStrokeWidth(HALF_WIDTH);
            canvas.drawLine(0, 0, 0, getHeight(), paint);
        }

        private void drawHalfLineRight(Canvas canvas) {
            paint.setStrokeWidth(HALF_WIDTH);
            canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), paint);
        }
    }
}
