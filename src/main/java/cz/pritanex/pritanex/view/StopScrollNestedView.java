package cz.pritanex.pritanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * NestedScrollView that reports scroll start, scroll stop and small-movement taps to an
 * OnScrollStoppedListener.
 */
public class StopScrollNestedView extends NestedScrollView {
    /**
     * Scroll change per callback, in pixels, at or below which scrolling counts as stopped.
     */
    private static final int SLOW_DOWN_THRESHOLD = 2;
    private boolean currentlyScrolling = false;
    private boolean currentlyTouching = false;
    private OnScrollStoppedListener onScrollStoppedListener;
    private float clickStartX;
    private float clickStartY;
    /**
     * Maximum finger travel per axis, in pixels, for a touch to count as a click. E.g. a 150 px
     * move passes and a 201 px move does not.
     */
    private final int CLICK_ACTION_THRESHOLD = 200;

    /**
     * @param context the context
     * @param attrs   attributes set
     */
    public StopScrollNestedView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(final int x, final int y, final int oldx, final int oldy) {
        // We take the last son in the scrollview
        View view = getChildAt(getChildCount() - 1);
        // Requires at least one child. diff is the distance from the viewport's bottom edge to
        // that child's bottom, e.g. 1200 - (800 + 400) = 0 at the end.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));

        final boolean isScrolledToEnd = diff == 0;

        // if diff is zero, then the bottom has been reached
        if (Math.abs(y - oldy) > SLOW_DOWN_THRESHOLD && !isScrolledToEnd && y > 0) {
            // first check currentlyScrolling so we don't generate loads of events every time this gets called
            if (!this.currentlyScrolling) {
                if (onScrollStoppedListener != null) {
                    onScrollStoppedListener.onScrollStarted();
                }
            }

            this.currentlyScrolling = true;
        } else {
            // we have stopped scrolling
            this.currentlyScrolling = false;

            // While the finger is down, no stop is reported here. onTouchEvent reports it on
            // release instead.
            if (!currentlyTouching) {
                if (this.onScrollStoppedListener != null) {
                    this.onScrollStoppedListener.onScrollStopped();
                }
            }
        }

        super.onScrollChanged(x, y, oldx, oldy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Tracked here as well because a child can consume the touch, in which case onTouchEvent
        // may never see the DOWN.
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // finger has left the screen
                currentlyTouching = false;
                break;
            case MotionEvent.ACTION_DOWN:
                // finger has touched the screen
                this.currentlyTouching = true;
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                clickStartX = ev.getX();
                clickStartY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float clickReleaseX = ev.getX();
                float clickReleaseY = ev.getY();
                boolean isAClick = isAClick(clickStartX, clickReleaseX, clickStartY, clickReleaseY);
                if (isAClick && this.onScrollStoppedListener != null) {
                    this.onScrollStoppedListener.onScrollClicked();
                }
                // finger has left the screen
            case MotionEvent.ACTION_CANCEL:
                // ACTION_UP falls through to here on purpose, so a release also clears the
                // touching flag and may report a stop.
                currentlyTouching = false;
                if (!currentlyScrolling) {
                    if (this.onScrollStoppedListener != null) {
                        this.onScrollStoppedListener.onScrollStopped();
                    }
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
            return false;
        }
        return true;
    }

    /**
     * StopScrollNestedView constructor
     *
     * @param context the context
     */
    public StopScrollNestedView(final Context context) {
        this(context, null);
    }

    /**
     * Set the listener that receives scroll start, stop and click notifications.
     *
     * @param listener the listener
     */
    public void setOnScrollStoppedListener(
            StopScrollNestedView.OnScrollStoppedListener listener) {
        onScrollStoppedListener = listener;
    }

    /**
     * Receives notifications when scrolling starts or stops and when the view is clicked.
     */
    public interface OnScrollStoppedListener {
        void onScrollStarted();

        void onScrollStopped();

        void onScrollClicked();
    }
}
