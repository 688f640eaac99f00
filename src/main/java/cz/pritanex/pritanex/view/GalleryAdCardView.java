/*
 * A CardView whose height is always one third of the width it is offered.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.cardview.widget.CardView;

public class GalleryAdCardView  extends CardView {

    public GalleryAdCardView(Context context) {
        super(context);
    }

    public GalleryAdCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryAdCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The incoming height spec is ignored entirely. Integer division drops any remainder, so a
     * width of 100 px gives a height of 33.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The height spec becomes a third of the width (900 px gives 300), measured as EXACTLY.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.getSize(widthMeasureSpec) / 3, View.MeasureSpec.EXACTLY));
    }
}
