// Stand-in for swipetohidelayout's cz.martinforejt.swipetohidelayout.SwipeToHideLayout: a plain working FrameLayout.
package cz.martinforejt.swipetohidelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A FrameLayout that the user drags out of sight in its one direction (setDirection: LEFT, TOP,
 * RIGHT or BOTTOM; none by default, when it cannot be dragged). A drag past half its size hides
 * it (it slides out and becomes GONE); a shorter one snaps back.
 */
public class SwipeToHideLayout extends FrameLayout {
    public static final int LEFT = 1;
    public static final int TOP = 2;
    public static final int RIGHT = 3;
    public static final int BOTTOM = 4;

    private final int touchSlop;
    private int direction;
    private float downX;
    private float downY;
    private boolean dragging;

    public SwipeToHideLayout(Context context) {
        this(context, null);
    }

    public SwipeToHideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToHideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    private boolean horizontal() {
        return direction == LEFT || direction == RIGHT;
    }

    /** How far a move of (dx, dy) goes in the hiding direction (negative: the other way). */
    private float along(float dx, float dy) {
        switch (direction) {
            case LEFT: return -dx;
            case RIGHT: return dx;
            case TOP: return -dy;
            case BOTTOM: return dy;
            default: return 0;
        }
    }

    private void place(float distance) {
        float d = Math.max(0, distance);
        if (horizontal()) {
            setTranslationX(direction == LEFT ? -d : d);
        } else {
            setTranslationY(direction == TOP ? -d : d);
        }
    }

    private int size() {
        return horizontal() ? getWidth() : getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (direction == 0) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && along(ev.getRawX() - downX, ev.getRawY() - downY) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (direction == 0) {
            return super.onTouchEvent(ev);
        }
        float distance = along(ev.getRawX() - downX, ev.getRawY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || distance > touchSlop) {
                    dragging = true;
                    place(distance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (distance > size() / 2f) {
                        slideOut();
                    } else {
                        animate().translationX(0).translationY(0).setDuration(150).start();
                    }
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void slideOut() {
        float tx = direction == LEFT ? -getWidth() : direction == RIGHT ? getWidth() : 0;
        float ty = direction == TOP ? -getHeight() : direction == BOTTOM ? getHeight() : 0;
        animate().translationX(tx).translationY(ty).setDuration(150).withEndAction(() -> {
            setVisibility(View.GONE);
            setTranslationX(0);
            setTranslationY(0);
        }).start();
    }
}
