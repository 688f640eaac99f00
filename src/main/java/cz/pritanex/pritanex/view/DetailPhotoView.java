/*
 * A zoomable image view built on SubsamplingScaleImageView. Touch handling can be switched off,
 * and the view counts as zoomed whenever its scale is above the minimum scale. zoomOut stops
 * nested scrolling and any view animation, then returns the image to its reset scale and center,
 * either at once or through a short animation. Nothing happens until the image is ready.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import cz.pritanex.pritanex.listener.Zoomable;

public class DetailPhotoView extends SubsamplingScaleImageView implements Zoomable {


    /**
     * When false, onTouchEvent returns false without passing the event on, so pan, pinch and
     * double-tap gestures stop.
     */
    private boolean touchEnabled = true;

    public DetailPhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public DetailPhotoView(Context context) {
        super(context);
        // Only the code-created constructor sets center-crop minimum scaling and double-tap zoom
        // density. Views inflated from XML keep the library defaults.
        setMinimumScaleType(SCALE_TYPE_CENTER_CROP);
        setDoubleTapZoomDpi(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When neither spec equals MATCH_PARENT, the width spec is passed for both dimensions,
        // which gives a square measurement.
        if(widthMeasureSpec != LinearLayout.LayoutParams.MATCH_PARENT && heightMeasureSpec != LinearLayout.LayoutParams.MATCH_PARENT) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return touchEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean isZoomed() {
        // At the minimum scale this returns false. Any scale above the minimum counts as zoomed.
        return getScale()>getMinScale();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @Override
    public void zoomOut(boolean animate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // View.stopNestedScroll exists only from API 21, so older devices skip it.
            stopNestedScroll();
        }
        clearAnimation();
        // Before the image is ready, both branches are skipped and the call has no effect.
        if(isReady()) {
            if (animate) {
                // Runs over 100 ms and is not interruptible, so touches during that time do not
                // stop it.
                animateScaleAndCenter(0f, new PointF(0,0))
                        .withDuration(100)
                        .withInterruptible(false)
                        .start();
            } else {
                resetScaleAndCenter();
            }
        }
    }
}
