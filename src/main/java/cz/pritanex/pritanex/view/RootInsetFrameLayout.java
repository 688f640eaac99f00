/*
 * Captures the left, top and right system-window insets into one shared array and consumes them,
 * so children see only the bottom inset. Two routes write the same array: the androidx insets
 * listener and the legacy fitSystemWindows override. getInsets returns that array itself, not a
 * copy, so a caller holding it sees the values from the latest inset dispatch.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class RootInsetFrameLayout extends FrameLayout {
    /**
     * Index 0 holds the left inset, 1 the top and 2 the right.
     */
    private int[] mInsets = new int[4];

    public RootInsetFrameLayout(Context context) {
        this(context, null);
    }

    public RootInsetFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RootInsetFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewCompat.setOnApplyWindowInsetsListener(this,
                new androidx.core.view.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                        if (Build.VERSION.SDK_INT >= 20) {
                            mInsets[0] = insets.getSystemWindowInsetLeft();
                            mInsets[1] = insets.getSystemWindowInsetTop();
                            mInsets[2] = insets.getSystemWindowInsetRight();
                            // Zeroes left, top and right and keeps the bottom, so insets of (0,
                            // 63, 0, 126) reach the children as (0, 0, 0, 126).
                            return insets.replaceSystemWindowInsets(0,
                                    0, 0, insets.getSystemWindowInsetBottom());
                        } else {
                            return null;
                        }
                    }
                });
    }

    public final int[] getInsets() {
        return mInsets;
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        mInsets[0] = insets.left;
        mInsets[1] = insets.top;
        mInsets[2] = insets.right;
        // Cleared only after being saved, so the base handling applies only the bottom inset.
        insets.top = insets.left = insets.right = 0;
        return super.fitSystemWindows(insets);
    }
}
