/*
 * An ImageView that takes the width offered by its parent and, when a drawable is set, derives its
 * height from that drawable's intrinsic proportions.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class DynamicImageView extends ImageView {
    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("on measuure", "1");
        Drawable d = getDrawable();

        if(d!=null){
            Log.d("on measuure", "2");
            // height follows the drawable's aspect ratio, rounded up
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 100 with a 300 by 100 drawable gives 33.33, which is rounded
            // up to 34.
            int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        }else{
            Log.d("on measuure", "3");
            // With no drawable, normal ImageView measuring applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
