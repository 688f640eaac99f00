package cz.pritanex.pritanex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose height follows its width through a fixed aspect ratio (width / height), so a
 * cell keeps its shape before the network image has arrived.
 */
public class DynamicHeightNetworkImageView extends AppCompatImageView implements IDynamicHeightNetworkImageView {

    private float mAspectRatio = 1.5F;

    public DynamicHeightNetworkImageView(Context context) {
        super(context);
    }

    public DynamicHeightNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicHeightNetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAspectRatio(float aspectRatio) {
        // A zero or negative ratio would give an infinite or negative height; it is ignored.
        if (aspectRatio <= 0 || aspectRatio == mAspectRatio) {
            return;
        }
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With the default ratio of 1.5, a width of 300 px gives a height of 200 px.
        int width = getMeasuredWidth();
        int height = (int) (width / mAspectRatio);

        setMeasuredDimension(width, height);
    }
}
