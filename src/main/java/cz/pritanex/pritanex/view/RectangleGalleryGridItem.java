/*
 * A non-square gallery grid item that turns taps into SwipeListener calls and controls zooming of
 * a Zoomable child. dispatchTouchEvent enables the child's zoom only for two-pointer events and
 * resets and disables it for all others. Single and double taps are detected unless a zoomed child
 * owns the gesture. Events that are not handled here go to the normal dispatch.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cz.pritanex.pritanex.listener.SwipeListener;
import cz.pritanex.pritanex.listener.Zoomable;

public class RectangleGalleryGridItem extends GalleryGridItem {

    private SwipeListener listener;
    private GestureDetector detector;
    private boolean canSwipe = true;
    private Zoomable zoomableChild;

    public RectangleGalleryGridItem(Context context) {
        super(context);
        // Each constructor sets the same inherited flags, false for square and true for
        // dividerAtTop, and then calls init.
        square = false;
        dividerAtTop = true;
        init(context);
    }

    public RectangleGalleryGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        square = false;
        dividerAtTop = true;
        init(context);
    }

    public RectangleGalleryGridItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        square = false;
        dividerAtTop = true;
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(Context context) {
        // The base gesture listener consumes nothing, so only the double-tap callbacks below make
        // the detector report an event as handled.
        detector = new GestureDetector(context, new PhotoGestureDetector());
        detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.d("timeGrid", "singleTap");
                if (listener != null) {
                    listener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.d("timeGrid", "doubleTap");
                if (listener != null) {
                    if (zoomableChild != null) {
                        zoomableChild.setZoomEnabled(false);
                    }
                    boolean ret = listener.doubleTap();
                    if (zoomableChild != null) {
                        zoomableChild.setZoomEnabled(true);
                    }
                    return ret;
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    protected void addDivider() {
    }

    @Override
    public void setPosition(int position, boolean left, boolean right, boolean top, boolean bottom) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() == 2) {
            if (zoomableChild != null) {
                zoomableChild.setZoomEnabled(true);
            }
        } else {
            if (zoomableChild != null) {
                zoomableChild.zoomOut(false);
                zoomableChild.setZoomEnabled(false);
                if (zoomableChild instanceof DetailPhotoView) {
                }
            }
        }

        boolean handled = false;
        // canSwipe is reset on every up and cancel, so one zoomed gesture does not block the next.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            handled = !canSwipe ? false : detector.onTouchEvent(ev);
            canSwipe = true;
            if (zoomableChild != null) {
                zoomableChild.zoomOut(false);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            handled = false;
            canSwipe = true;
            if (zoomableChild != null) {
                zoomableChild.zoomOut(false);
            }
        } else if (zoomableChild != null && zoomableChild.isZoomed()) {
            // a zoomed child owns the gesture, so no swipe until the finger is lifted
            canSwipe = false;
        } else {
            handled = detector.onTouchEvent(ev);
        }
        // Handled events stop here, and child views never see them.
        return handled ? true : super.dispatchTouchEvent(ev);
    }

    public void setSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }

    public void setZoomableChild(Zoomable zoomableChild) {
        this.zoomableChild = zoomableChild;
    }

    /**
     * Every callback reports not handled, so scrolls, flings and long presses are left to the
     * normal dispatch.
     */
    private class PhotoGestureDetector implements GestureDetector.OnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
