/*
 * A CollapsingToolbarLayout that keeps its parent's touch handling and adds a debug log line for
 * each dispatched event, recording whether it or a child consumed it.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public class CustomCollapsingToolbarLayout extends CollapsingToolbarLayout {


    private static final int CUSTOM_EDGE_FLAG = 0x001ee035;

    public CustomCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public CustomCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // The parent's dispatch decides the result. Logging afterwards reports that decision
        // without changing which view receives the touch.
        boolean ret = super.dispatchTouchEvent(event);

        Log.d("CollapsingToolbarLayout", "touch, return: "+ret);

        return ret;
    }
}
