package cz.pritanex.pritanex.util;

import android.content.res.Resources;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that recognises swipes in four directions, pinch and unpinch, each with the
 * number of fingers used (1 to 3), and a double tap. The gesture is judged when the last finger
 * lifts and is reported to the OnFingerGestureListener. onTouch returns what the listener
 * returned for that final event and false for every other event, so a scrolling view under it
 * keeps scrolling.
 */
public class SimpleFingerGestures implements View.OnTouchListener {

    private static final String TAG = "SimpleFingerGestures";
    private static final int MAX_FINGERS = 3;

    /**
     * Movement below this many dp is no swipe; a pinch must change the finger spread by this much.
     */
    private static final float SWIPE_MIN_DP = 60f;
    /**
     * Longest finger-down time, and longest gap between two taps, of a double tap.
     */
    private static final long TAP_MAX_MS = 250;
    private static final long DOUBLE_TAP_GAP_MS = 300;
    private static final float TAP_SLOP_DP = 12f;

    private final float density = Resources.getSystem().getDisplayMetrics().density;

    private OnFingerGestureListener listener;
    private boolean debug = false;

    private final float[] startX = new float[MAX_FINGERS];
    private final float[] startY = new float[MAX_FINGERS];
    private final float[] lastX = new float[MAX_FINGERS];
    private final float[] lastY = new float[MAX_FINGERS];
    private int fingers = 0;
    private long startTime = 0;
    private boolean tracking = false;

    private long lastTapUpTime = 0;
    private int lastTapFingers = 0;

    public SimpleFingerGestures() {
    }

    public void setOnFingerGestureListener(OnFingerGestureListener listener) {
        this.listener = listener;
    }

    /**
     * With debug on, every recognised gesture is also logged.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                fingers = 1;
                startTime = event.getEventTime();
                startX[0] = lastX[0] = event.getX(0);
                startY[0] = lastY[0] = event.getY(0);
                return false;

            case MotionEvent.ACTION_POINTER_DOWN: {
                if (!tracking) {
                    return false;
                }
                // Fingers are kept in slots by pointer id, so they stay apart when one lifts; only
                // the first MAX_FINGERS are followed. A later finger restarts the positions of all
                // of them so the spread is measured from here.
                fingers = Math.min(Math.max(fingers, event.getPointerCount()), MAX_FINGERS);
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int slot = event.getPointerId(i);
                    if (slot < MAX_FINGERS) {
                        startX[slot] = lastX[slot] = event.getX(i);
                        startY[slot] = lastY[slot] = event.getY(i);
                    }
                }
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!tracking) {
                    return false;
                }
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int slot = event.getPointerId(i);
                    if (slot < MAX_FINGERS) {
                        lastX[slot] = event.getX(i);
                        lastY[slot] = event.getY(i);
                    }
                }
                return false;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                if (!tracking) {
                    return false;
                }
                // Keeps the lifting finger's last position; the gesture ends with the last finger.
                int index = event.getActionIndex();
                int slot = event.getPointerId(index);
                if (slot < MAX_FINGERS) {
                    lastX[slot] = event.getX(index);
                    lastY[slot] = event.getY(index);
                }
                return false;
            }

            case MotionEvent.ACTION_UP:
                if (!tracking) {
                    return false;
                }
                tracking = false;
                int lastSlot = event.getPointerId(0);
                if (lastSlot < MAX_FINGERS) {
                    lastX[lastSlot] = event.getX(0);
                    lastY[lastSlot] = event.getY(0);
                }
                return judge(event.getEventTime());

            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                return false;
        }
        return false;
    }

    private boolean judge(long upTime) {
        if (listener == null) {
            return false;
        }
        long duration = upTime - startTime;
        float swipeMin = SWIPE_MIN_DP * density;

        if (fingers >= 2) {
            float startSpread = spread(startX, startY);
            float endSpread = spread(lastX, lastY);
            float spreadChange = endSpread - startSpread;

            float dx = averageDelta(startX, lastX);
            float dy = averageDelta(startY, lastY);
            double moved = Math.hypot(dx, dy);

            // A spread change larger than the common movement is a pinch, otherwise a swipe.
            if (Math.abs(spreadChange) >= swipeMin && Math.abs(spreadChange) > moved) {
                lastTapUpTime = 0;
                if (spreadChange < 0) {
                    log("pinch", -spreadChange);
                    return listener.onPinch(fingers, duration, -spreadChange);
                } else {
                    log("unpinch", spreadChange);
                    return listener.onUnpinch(fingers, duration, spreadChange);
                }
            }
            return swipeOrTap(dx, dy, duration, upTime);
        }
        return swipeOrTap(lastX[0] - startX[0], lastY[0] - startY[0], duration, upTime);
    }

    private boolean swipeOrTap(float dx, float dy, long duration, long upTime) {
        float swipeMin = SWIPE_MIN_DP * density;
        double distance = Math.hypot(dx, dy);

        if (Math.abs(dx) >= swipeMin || Math.abs(dy) >= swipeMin) {
            lastTapUpTime = 0;
            if (Math.abs(dx) > Math.abs(dy)) {
                if (dx < 0) {
                    log("swipe left", distance);
                    return listener.onSwipeLeft(fingers, duration, distance);
                } else {
                    log("swipe right", distance);
                    return listener.onSwipeRight(fingers, duration, distance);
                }
            } else {
                if (dy < 0) {
                    log("swipe up", distance);
                    return listener.onSwipeUp(fingers, duration, distance);
                } else {
                    log("swipe down", distance);
                    return listener.onSwipeDown(fingers, duration, distance);
                }
            }
        }

        // A short touch that barely moved is a tap; two of them with the same finger count close
        // together make a double tap.
        if (duration <= TAP_MAX_MS && distance <= TAP_SLOP_DP * density) {
            if (lastTapUpTime != 0 && lastTapFingers == fingers
                    && upTime - lastTapUpTime <= DOUBLE_TAP_GAP_MS + TAP_MAX_MS) {
                lastTapUpTime = 0;
                log("double tap", 0);
                return listener.onDoubleTap(fingers);
            }
            lastTapUpTime = upTime;
            lastTapFingers = fingers;
        } else {
            lastTapUpTime = 0;
        }
        return false;
    }

    /**
     * Mean distance of the tracked fingers from their common centre.
     */
    private float spread(float[] xs, float[] ys) {
        float cx = 0, cy = 0;
        for (int i = 0; i < fingers; i++) {
            cx += xs[i];
            cy += ys[i];
        }
        cx /= fingers;
        cy /= fingers;
        float sum = 0;
        for (int i = 0; i < fingers; i++) {
            sum += (float) Math.hypot(xs[i] - cx, ys[i] - cy);
        }
        return sum / fingers;
    }

    private float averageDelta(float[] from, float[] to) {
        float sum = 0;
        for (int i = 0; i < fingers; i++) {
            sum += to[i] - from[i];
        }
        return sum / fingers;
    }

    private void log(String gesture, double distance) {
        if (debug) {
            Log.d(TAG, gesture + ", fingers " + fingers + ", distance " + distance);
        }
    }

    /**
     * Receives the recognised gestures. Each returns whether it handled the gesture; that value is
     * what onTouch returns for the final touch event.
     */
    public interface OnFingerGestureListener {
        boolean onSwipeUp(int fingers, long gestureDuration, double gestureDistance);

        boolean onSwipeDown(int fingers, long gestureDuration, double gestureDistance);

        boolean onSwipeLeft(int fingers, long gestureDuration, double gestureDistance);

        boolean onSwipeRight(int fingers, long gestureDuration, double gestureDistance);

        boolean onPinch(int fingers, long gestureDuration, double gestureDistance);

        boolean onUnpinch(int fingers, long gestureDuration, double gestureDistance);

        boolean onDoubleTap(int fingers);
    }
}
