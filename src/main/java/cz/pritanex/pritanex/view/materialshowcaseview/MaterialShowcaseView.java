package cz.pritanex.pritanex.view.materialshowcaseview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.pritanex.pritanex.R;

/**
 * Help overlay in the style of a Material showcase: the whole window is dimmed with the mask
 * colour except a hole around the target view (a circle, or a rectangle with
 * withRectangleShape), and a box with a title, a text and a dismiss button sits below the hole
 * (above it when the target is in the lower half of the screen, centred when there is no
 * target). It covers the activity's decor view, takes every touch meant for the screen below, and
 * goes away with its dismiss button (or, when the content has none, with a tap anywhere).
 * With singleUse(id) it is shown once per id: a dismissed id is remembered in the preferences and
 * never shown again.
 */
public class MaterialShowcaseView extends FrameLayout {

    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final String PREFS_KEY_PREFIX = "status_";
    private static final int DEFAULT_MASK_COLOUR = Color.parseColor("#DD335075");
    private static final int DEFAULT_SHAPE_PADDING_DP = 10;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final RectF holeRect = new RectF();
    private final int[] targetLocation = new int[2];
    private final int[] ownLocation = new int[2];
    private final Handler handler = new Handler(Looper.getMainLooper());

    private View target;
    private boolean rectangleShape = false;
    private boolean fullWidth = false;
    private int shapePadding;
    private int maskColour = DEFAULT_MASK_COLOUR;
    private long delay = 0;
    private String singleUseId;
    private boolean dismissOnTouch = false;

    private final FrameLayout contentBox;
    private final View contentView;
    private TextView titleView;
    private TextView contentTextView;
    private TextView dismissView;

    private boolean shown = false;
    private boolean dismissed = false;

    /**
     * Shows the default content (layout showcase_content).
     */
    public MaterialShowcaseView(Context context) {
        this(context, 0);
    }

    /**
     * Shows the given content layout. Its views tv_title, tv_content and tv_dismiss receive the
     * texts; when the layout has none of them, the default content is added into it.
     */
    public MaterialShowcaseView(Context context, int contentLayout) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        shapePadding = dp(DEFAULT_SHAPE_PADDING_DP);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPath.setFillType(Path.FillType.EVEN_ODD);

        contentBox = new FrameLayout(context);
        addView(contentBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        LayoutInflater inflater = LayoutInflater.from(context);
        View content = contentLayout != 0 ? inflater.inflate(contentLayout, contentBox, false) : null;
        if (content != null) {
            findTextViews(content);
            if (titleView == null && contentTextView == null && dismissView == null && content instanceof ViewGroup) {
                // The given layout only frames the texts: the default content goes inside it.
                ((ViewGroup) content).addView(inflater.inflate(R.layout.showcase_content, (ViewGroup) content, false));
                findTextViews(content);
            }
        } else {
            content = inflater.inflate(R.layout.showcase_content, contentBox, false);
            findTextViews(content);
        }
        contentView = content;
        contentBox.addView(content);

        if (dismissView != null) {
            dismissView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void findTextViews(View content) {
        titleView = content.findViewById(R.id.tv_title);
        contentTextView = content.findViewById(R.id.tv_content);
        dismissView = content.findViewById(R.id.tv_dismiss);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Re-places the content box whenever the overlay or the target moves.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (updateHole()) {
                invalidate();
            }
            placeContent();
        }
    };

    /**
     * Works out the hole around the target in this view's coordinates. Returns false when there
     * is no hole (no target, or a target not laid out).
     */
    private boolean updateHole() {
        if (target == null || target.getWidth() == 0 || target.getHeight() == 0 || !target.isAttachedToWindow()) {
            holeRect.setEmpty();
            return false;
        }
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        float left = targetLocation[0] - ownLocation[0];
        float top = targetLocation[1] - ownLocation[1];
        float right = left + target.getWidth();
        float bottom = top + target.getHeight();
        if (rectangleShape) {
            holeRect.set(left - shapePadding, top - shapePadding, right + shapePadding, bottom + shapePadding);
            if (fullWidth) {
                holeRect.left = 0;
                holeRect.right = getWidth();
            }
        } else {
            float cx = (left + right) / 2f;
            float cy = (top + bottom) / 2f;
            float radius = Math.max(target.getWidth(), target.getHeight()) / 2f + shapePadding;
            holeRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        }
        return true;
    }

    /**
     * Below the hole when the target is in the upper half, above it otherwise, centred without a
     * hole.
     */
    private void placeContent() {
        LayoutParams params = (LayoutParams) contentBox.getLayoutParams();
        int gravity;
        int topMargin = 0;
        int bottomMargin = 0;
        if (holeRect.isEmpty() || getHeight() == 0) {
            gravity = Gravity.CENTER_VERTICAL;
        } else if (holeRect.centerY() < getHeight() / 2f) {
            gravity = Gravity.TOP;
            topMargin = (int) holeRect.bottom;
        } else {
            gravity = Gravity.BOTTOM;
            bottomMargin = (int) (getHeight() - holeRect.top);
        }
        if (params.gravity != gravity || params.topMargin != topMargin || params.bottomMargin != bottomMargin) {
            params.gravity = gravity;
            params.topMargin = topMargin;
            params.bottomMargin = bottomMargin;
            contentBox.setLayoutParams(params);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateHole();
        maskPath.reset();
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (!holeRect.isEmpty()) {
            if (rectangleShape) {
                maskPath.addRect(holeRect, Path.Direction.CW);
            } else {
                maskPath.addOval(holeRect, Path.Direction.CW);
            }
        }
        maskPaint.setColor(maskColour);
        // Even-odd filling leaves the hole undimmed.
        canvas.drawPath(maskPath, maskPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches never reach the screen below while the showcase is up.
        if (event.getAction() == MotionEvent.ACTION_UP && (dismissOnTouch || dismissView == null)) {
            hide();
        }
        return true;
    }

    public void setTarget(View target) {
        this.target = target;
        if (getWidth() > 0 && updateHole()) {
            placeContent();
            invalidate();
        }
    }

    public void setMaskColour(int maskColour) {
        this.maskColour = maskColour;
        invalidate();
    }

    public void setShapePadding(int shapePadding) {
        this.shapePadding = shapePadding;
    }

    public void setTitleText(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        }
    }

    public void setContentText(CharSequence text) {
        if (contentTextView != null) {
            contentTextView.setText(text);
            contentTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
    }

    public void setContentTextColor(int colour) {
        if (contentTextView != null) {
            contentTextView.setTextColor(colour);
        }
    }

    public void setDismissText(CharSequence text) {
        if (dismissView != null) {
            dismissView.setText(text);
            dismissView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
            if (TextUtils.isEmpty(text)) {
                // Without a button the showcase has to go with a tap.
                dismissOnTouch = true;
            }
        }
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void singleUse(String showcaseId) {
        this.singleUseId = showcaseId;
    }

    public void setShape(boolean rectangle, boolean fullWidth) {
        this.rectangleShape = rectangle;
        this.fullWidth = fullWidth;
    }

    /**
     * True when a single-use showcase of this id was already dismissed.
     */
    private boolean hasFired() {
        return singleUseId != null && getPrefs(getContext()).getBoolean(PREFS_KEY_PREFIX + singleUseId, false);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Adds the showcase over the activity's window after the delay. Returns false when it is not
     * shown: a single-use id already dismissed, or it is already showing.
     */
    public boolean show(final Activity activity) {
        if (shown || hasFired() || activity == null) {
            return false;
        }
        shown = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed() || dismissed) {
                    return;
                }
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                if (getParent() == null) {
                    decor.addView(MaterialShowcaseView.this, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }, delay);
        return true;
    }

    /**
     * Removes the showcase and, for a single-use id, remembers it as seen.
     */
    public void hide() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacksAndMessages(null);
        if (singleUseId != null) {
            getPrefs(getContext()).edit().putBoolean(PREFS_KEY_PREFIX + singleUseId, true).apply();
        }
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Collects the settings of one showcase; show() adds it to the activity.
     */
    public static class Builder {

        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            this.showcaseView = new MaterialShowcaseView(activity);
        }

        /**
         * Uses the given layout as the content box (see the two-argument constructor).
         */
        public Builder(Activity activity, int contentLayout) {
            this.activity = activity;
            this.showcaseView = new MaterialShowcaseView(activity, contentLayout);
        }

        public Builder setTarget(View target) {
            showcaseView.setTarget(target);
            return this;
        }

        public Builder setMaskColour(int maskColour) {
            showcaseView.setMaskColour(maskColour);
            return this;
        }

        public Builder setContentTextColor(int textColour) {
            showcaseView.setContentTextColor(textColour);
            return this;
        }

        public Builder setShapePadding(int padding) {
            showcaseView.setShapePadding(padding);
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            showcaseView.setDismissText(dismissText);
            return this;
        }

        public Builder setTitleText(CharSequence title) {
            showcaseView.setTitleText(title);
            return this;
        }

        public Builder setTitleText(int titleRes) {
            return setTitleText(activity.getString(titleRes));
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.setContentText(text);
            return this;
        }

        public Builder setContentText(int textRes) {
            return setContentText(activity.getString(textRes));
        }

        /**
         * Milliseconds between show() and the showcase appearing.
         */
        public Builder setDelay(int delayMillis) {
            showcaseView.setDelay(delayMillis);
            return this;
        }

        /**
         * Shows this showcase only until it is first dismissed; the id tells showcases apart.
         */
        public Builder singleUse(String showcaseId) {
            showcaseView.singleUse(showcaseId);
            return this;
        }

        /**
         * A rectangular hole around the target instead of a circle; fullWidth stretches it
         * across the screen.
         */
        public Builder withRectangleShape(boolean fullWidth) {
            showcaseView.setShape(true, fullWidth);
            return this;
        }

        public MaterialShowcaseView show() {
            showcaseView.show(activity);
            return showcaseView;
        }
    }
}
