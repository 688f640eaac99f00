/*
 * Relative layout that can be forced square and that turns taps into SwipeListener callbacks
 * through a GestureDetector. It works with an optional Zoomable child. While that child is zoomed,
 * events skip the detector, and on every release or cancel the child is asked to zoom out. The tap
 * callbacks dereference the listener, and the double-tap callback also dereferences the zoomable
 * child, so both must be set before a tap is confirmed.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import cz.pritanex.pritanex.R;
import cz.pritanex.pritanex.listener.SwipeListener;
import cz.pritanex.pritanex.listener.Zoomable;

public class SmartRelativeLayout extends RelativeLayout {
    private SwipeListener listener;
    private Zoomable zoomableChild;
    private GestureDetector detector;
    /**
     * Cleared once a zoomed state is seen during a gesture, so the following ACTION_UP is not
     * treated as a tap. Reset on every ACTION_UP and ACTION_CANCEL.
     */
    private boolean canSwipe = true;
    /**
     * Read from the squared attribute; the context-only constructor leaves it true.
     */
    private boolean squared = true;

    public SmartRelativeLayout(Context context) {
        super(context);

        init(context);
    }

    public SmartRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SmartRelativeLayout, 0, 0);

        try {
            squared = a.getBoolean(R.styleable.SmartRelativeLayout_squared, true);
        } finally {
            a.recycle();
        }
    }

    public SmartRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SmartRelativeLayout, 0, 0);

        try {
            squared = a.getBoolean(R.styleable.SmartRelativeLayout_squared, true);
        } finally {
            a.recycle();
        }
    }

    private void init(Context context) {
        // The plain gesture listener returns false throughout; tap handling lives in the
        // double-tap listener attached below.
        detector = new GestureDetector(context, new PhotoGestureDetector());
        detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                listener.onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                // Zoom is off only while the listener handles the double tap and is turned back on
                // before its result is returned.
                zoomableChild.setZoomEnabled(false);
                boolean doubleTap = listener.doubleTap();
                zoomableChild.setZoomEnabled(true);
                return doubleTap;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                // Claims every event of a double-tap sequence so the detector reports it as
                // handled.
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the width spec as the height spec, so a width measured exactly at 400 px also
        // yields a height of 400 px.
        super.onMeasure(widthMeasureSpec, squared ? widthMeasureSpec : heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // The release reaches the detector only if no zoomed state was seen during the
            // gesture, so lifting the fingers after a pinch does not count as a tap.
            if (canSwipe) {
                ret = detector.onTouchEvent(ev);
            }
            // Re-armed here so the next gesture starts able to tap.
            canSwipe = true;

            if (zoomableChild != null) {
                zoomableChild.zoomOut(true);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            canSwipe = true;
            if (zoomableChild != null) {
                zoomableChild.zoomOut(true);
            }
        } else if (zoomableChild != null && zoomableChild.isZoomed()) {
            // While zoomed, events go only to the default dispatch, and the gesture's release will
            // skip the detector.
            canSwipe = false;
        } else {
            ret = detector.onTouchEvent(ev);
        }

        // Falls back to the default dispatch when the detector did not consume the event.
        ret = ret || super.dispatchTouchEvent(ev);
        return ret;
    }

    public void setSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }

    public void setZoomableChild(Zoomable zoomableChild) {
        this.zoomableChild = zoomableChild;
    }

    /**
     * No-op gesture listener; taps are handled by the double-tap listener.
     */
    private class PhotoGestureDetector implements GestureDetector.OnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Returning false leaves the first ACTION_DOWN unclaimed by the detector, so the
            // default dispatch still passes it to the children.
            return false;
        }
    }
}
