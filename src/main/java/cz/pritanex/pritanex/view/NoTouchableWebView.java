/*
 * A WebView with nested scrolling turned off, so it does not pass nested scroll events to a
 * nested-scrolling parent.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class NoTouchableWebView extends WebView {

    public NoTouchableWebView(Context context) {
        this(context, null);
    }

    public NoTouchableWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoTouchableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setNestedScrollingEnabled exists on View only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setNestedScrollingEnabled(false);
        }
    }
}
