// Stand-in for swipe-reveal-layout's com.chauthai.swipereveallayout.SwipeRevealLayout: a plain working ViewGroup.
package com.chauthai.swipereveallayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import cz.pritanex.pritanex.R;

/**
 * Two children, as in the library: the first is the secondary view (the actions), the second the
 * main view laid over it. Opening slides the main view away from the drag edge
 * (app:dragEdge left, right, top or bottom; left by default) by the secondary view's size; in
 * app:mode="same_level" the secondary view slides in beside it. A drag along the edge's axis
 * past half that size opens, anything less closes; setLockDrag(true) turns dragging off. The
 * open/closed state is kept and the listener hears onOpened/onClosed once a move ends.
 */
public class SwipeRevealLayout extends ViewGroup {
    public static final int DRAG_EDGE_LEFT = 0x1;
    public static final int DRAG_EDGE_RIGHT = 0x1 << 1;
    public static final int DRAG_EDGE_TOP = 0x1 << 2;
    public static final int DRAG_EDGE_BOTTOM = 0x1 << 3;

    public static final int MODE_NORMAL = 0;
    public static final int MODE_SAME_LEVEL = 1;

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    /** A SwipeListener whose methods do nothing, to override only some. */
    public static class SimpleSwipeListener implements SwipeListener {
        @Override
        public void onClosed(SwipeRevealLayout view) {
        }

        @Override
        public void onOpened(SwipeRevealLayout view) {
        }

        @Override
        public void onSlide(SwipeRevealLayout view, float slideOffset) {
        }
    }

    private final int touchSlop;
    private int dragEdge = DRAG_EDGE_LEFT;
    private int mode = MODE_NORMAL;
    private boolean opened;
    private boolean lockDrag;
    private SwipeListener swipeListener;
    private ValueAnimator animator;
    /** How far the main view is moved, 0 (closed) to the secondary view's size (open). */
    private float offset;

    private float downX;
    private float downY;
    private float downOffset;
    private boolean dragging;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeRevealLayout, defStyleAttr, 0);
            dragEdge = a.getInteger(R.styleable.SwipeRevealLayout_dragEdge, DRAG_EDGE_LEFT);
            mode = a.getInteger(R.styleable.SwipeRevealLayout_mode, MODE_NORMAL);
            a.recycle();
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animation) {
        opened = true;
        moveTo(range(), animation);
    }

    public void close(boolean animation) {
        opened = false;
        moveTo(0, animation);
    }

    public void setLockDrag(boolean lock) {
        this.lockDrag = lock;
    }

    public void setSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    private View mainView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View secondaryView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private boolean horizontal() {
        return dragEdge == DRAG_EDGE_LEFT || dragEdge == DRAG_EDGE_RIGHT;
    }

    /** The secondary view's size along the drag axis: how far the main view moves to open. */
    private int range() {
        View secondary = secondaryView();
        if (secondary == null) {
            return 0;
        }
        return horizontal() ? secondary.getMeasuredWidth() : secondary.getMeasuredHeight();
    }

    /** +1 when opening moves the main view right or down, -1 when left or up. */
    private int sign() {
        return dragEdge == DRAG_EDGE_LEFT || dragEdge == DRAG_EDGE_TOP ? 1 : -1;
    }

    private void moveTo(final float target, boolean animation) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animation || offset == target) {
            setOffset(target);
            notifyState();
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    animator = null;
                    notifyState();
                }
            }
        });
        animator.start();
    }

    private void notifyState() {
        if (swipeListener == null) {
            return;
        }
        if (opened) {
            swipeListener.onOpened(this);
        } else {
            swipeListener.onClosed(this);
        }
    }

    private void setOffset(float value) {
        offset = value;
        applyOffset();
        int range = range();
        if (swipeListener != null && range > 0) {
            swipeListener.onSlide(this, value / range);
        }
    }

    private void applyOffset() {
        View main = mainView();
        View secondary = secondaryView();
        float move = sign() * offset;
        if (main != null) {
            // The stub moves the views by setting their translation, so their left and top stay
            // where onLayout put them. The library's drag helper moves the views' layout positions
            // instead.
            if (horizontal()) main.setTranslationX(move); else main.setTranslationY(move);
        }
        if (secondary != null && mode == MODE_SAME_LEVEL) {
            float hidden = move - sign() * range();
            if (horizontal()) secondary.setTranslationX(hidden); else secondary.setTranslationY(hidden);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = left;
            int y = top;
            if (child == secondaryView()) {
                if (dragEdge == DRAG_EDGE_RIGHT) x = right - w;
                if (dragEdge == DRAG_EDGE_BOTTOM) y = bottom - h;
            }
            child.layout(x, y, x + w, y + h);
        }
        // A layout may change the secondary view's size: keep the open or closed state.
        offset = opened && animator == null ? range() : Math.min(offset, range());
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockDrag || range() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float along = horizontal() ? ev.getX() - downX : ev.getY() - downY;
                float across = horizontal() ? ev.getY() - downY : ev.getX() - downX;
                if (Math.abs(along) > touchSlop && Math.abs(along) > Math.abs(across)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lockDrag || range() == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float along = horizontal() ? ev.getX() - downX : ev.getY() - downY;
                if (!dragging && Math.abs(along) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    setOffset(Math.max(0, Math.min(range(), downOffset + sign() * along)));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A release opens or closes only by how far the main view has moved, past half
                    // the range or not. The library also looks at the release speed and opens or
                    // closes on a fast fling in either direction, which this stub ignores.
                    if (offset > range() / 2f) open(true); else close(true);
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }
}
