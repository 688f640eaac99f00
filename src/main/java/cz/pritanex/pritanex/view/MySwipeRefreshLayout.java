/*
 * A SwipeRefreshLayout whose pull-to-refresh gesture can be switched off. active starts false, so
 * touches are ignored until setActive(true) is called.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    private boolean active;

    public MySwipeRefreshLayout(@NonNull Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns this so it can be chained after lookup or construction.
     */
    public MySwipeRefreshLayout setActive(boolean active) {
        this.active = active;
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When inactive it returns false without calling super, so the layout neither intercepts
        // nor consumes the touch and children get it.
        return active && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return active && super.onInterceptTouchEvent(ev);
    }
}
