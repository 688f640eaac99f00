/*
 * Extends DetailPhotoView so that its height always follows its measured width through a settable
 * aspect ratio, whose default is 1.5.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.util.AttributeSet;

public class DynamicDetailPhotoView extends DetailPhotoView implements IDynamicHeightNetworkImageView {

    private float mAspectRatio = 1.5F;


    public DynamicDetailPhotoView(Context context) {
        super(context);
    }

    public DynamicDetailPhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        // Requests a new layout so that onMeasure runs again with the new ratio.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int width = getMeasuredWidth();
        // For example, a width of 300 with the default ratio of 1.5 gives a height of 200. The
        // parent's measured height is replaced.
        int height = (int) (width / mAspectRatio);

            setMeasuredDimension(width, height);

    }

}
