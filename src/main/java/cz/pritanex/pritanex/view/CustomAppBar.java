/*
 * An AppBarLayout that handles touches exactly like its parent but also writes a debug log line
 * for each dispatched touch event, saying whether it was consumed.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.material.appbar.AppBarLayout;

public class CustomAppBar extends AppBarLayout {


    private static final int CUSTOM_EDGE_FLAG = 0x001ee035;

    public CustomAppBar(Context context) {
        super(context);
    }

    public CustomAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAppBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // The parent's dispatch runs first, so the logged value is the real handled result, and
        // that result is returned unchanged.
        boolean ret = super.dispatchTouchEvent(event);

        Log.d("AppBar", "touch, return: "+ret);

        return ret;
    }


}
