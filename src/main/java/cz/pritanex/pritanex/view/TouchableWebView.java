/*
 * WebView that turns off nested scrolling from API 21 on, so its scrolling is not shared with a
 * nested-scrolling parent. The shorter constructors chain to the three-argument one, so every
 * creation path applies the setting.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class TouchableWebView extends WebView {
    public TouchableWebView(Context context) {
        this(context, null);
    }

    public TouchableWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // setNestedScrollingEnabled exists on View only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setNestedScrollingEnabled(false);
        }
    }
}
